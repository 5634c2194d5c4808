package com.dorvevik.assist.rcp;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The entry point of the client: creates the display and runs the workbench until it closes.
 */
public class Application implements IApplication
{
   public Object start(IApplicationContext context) throws Exception
   {
      // A workspace chosen in SelectWorkspaceDialog is used unless one was given on the command
      // line (-data), which has already set the instance location.
      Location instanceLocation = Platform.getInstanceLocation();
      String workspace = SelectWorkspaceDialog.getLastWorkspace();
      if (workspace != null && !instanceLocation.isSet())
         instanceLocation.set(new File(workspace).toURI().toURL(), false);

      Display display = PlatformUI.createDisplay();
      try
      {
         int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
         // The workbench asks for a restart after a workspace switch (SelectWorkspaceAction).
         if (returnCode == PlatformUI.RETURN_RESTART)
            return IApplication.EXIT_RESTART;
         return IApplication.EXIT_OK;
      }
      finally
      {
         display.dispose();
      }
   }

   public void stop()
   {
      if (!PlatformUI.isWorkbenchRunning())
         return;
      final IWorkbench workbench = PlatformUI.getWorkbench();
      final Display display = workbench.getDisplay();
      display.syncExec(new Runnable()
      {
         public void run()
         {
            if (!display.isDisposed())
               workbench.close();
         }
      });
   }
}
