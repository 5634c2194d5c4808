/*
 * Hooked in as a workbench startup extension, earlyStartup collects one result per test into a
 * list of lines while handing each test to the UI thread with syncExec, then writes the whole list
 * in one file write and queues the workbench's closing. The test class is reached by reflection,
 * so it needs a public no-argument constructor, and a fresh instance is made for each method.
 */
package com.dorvevik.assist.tests;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Runs inside the started program: each @Test method of the class named by -Dassist.jobs runs on
 * the UI thread, in name order; one line per method goes to the file -Dassist.jobs.out
 * ("PASS name" or "FAIL name" followed by the trace), then the workbench closes.
 */
public class JobRunner implements IStartup
{
   public void earlyStartup()
   {
      String className = System.getProperty("assist.jobs");
      // Without the property the runner returns at once and the workbench stays open.
      if (className == null)
      {
         return;
      }
      Display display = PlatformUI.getWorkbench().getDisplay();
      List<String> lines = new ArrayList<>();
      try
      {
         Class<?> jobs = Class.forName(className);
         // getMethods yields public methods, inherited ones included, in no fixed order; sorting
         // by name makes the run order repeatable.
         Method[] methods = jobs.getMethods();
         Arrays.sort(methods, Comparator.comparing(Method::getName));
         for (Method method : methods)
         {
            if (method.isAnnotationPresent(Test.class))
            {
               Object instance = jobs.getDeclaredConstructor().newInstance();
               // A one-element array lets the lambda hand its failure back, since a captured local
               // must be effectively final.
               Throwable[] failure = new Throwable[1];
               // syncExec blocks until the test has run on the UI thread, so its result is known
               // before the next method starts.
               display.syncExec(() -> {
                  try
                  {
                     method.invoke(instance);
                  }
                  catch (InvocationTargetException e)
                  {
                     // invoke wraps what the test threw; unwrapping reports the assertion error
                     // itself rather than the reflection wrapper.
                     failure[0] = e.getTargetException();
                  }
                  catch (Throwable e)
                  {
                     failure[0] = e;
                  }
               });
               lines.add((failure[0] == null ? "PASS " : "FAIL ") + method.getName());
               if (failure[0] != null)
               {
                  StringWriter trace = new StringWriter();
                  failure[0].printStackTrace(new PrintWriter(trace));
                  // Each trace line after the first is indented with a tab, so only result lines
                  // start at the margin.
                  lines.add(trace.toString().replace("\n", "\n\t"));
               }
            }
         }
      }
      catch (Throwable e)
      {
         // A failure outside a test body, such as an unknown class or a throwing constructor, adds
         // one FAIL line naming the class; the remaining methods are not run, but earlier lines
         // are kept.
         lines.add("FAIL " + className + "\n\t" + e);
      }
      try
      {
         Files.write(Path.of(System.getProperty("assist.jobs.out")), lines);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      // Closing is queued with asyncExec, so it runs on the UI thread after earlyStartup has
      // returned.
      display.asyncExec(() -> PlatformUI.getWorkbench().close());
   }
}
