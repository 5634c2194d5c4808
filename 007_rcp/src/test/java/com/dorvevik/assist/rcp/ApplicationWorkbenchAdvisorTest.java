package com.dorvevik.assist.rcp;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

class ApplicationWorkbenchAdvisorTest
{
   /**
    * Without boot files on the command line nothing is opened: an option's value (here the
    * workspace folder) is no boot file. Opening one would need the workbench, which a plain test lacks.
    */
   @Test
   void optionValuesAreNoBootFiles()
   {
      try (MockedStatic<Platform> platform = Mockito.mockStatic(Platform.class))
      {
         platform.when(Platform::getCommandLineArgs).thenReturn(new String[] {"-data", "/tmp/workspace"});
         assertDoesNotThrow(new ApplicationWorkbenchAdvisor()::postStartup);
      }
   }
}
