package com.dorvevik.assist.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.objectivity.ObjectivityModel;
import com.dorvevik.assist.core.model.project.FdProject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * What the job tests share: federations made with the stand-in's objy CreateFd, the project the program
 * opened from the boot file on its command line, and the nodes and views it shows.
 */
public class JobSupport
{
   /** The engine's install folder: set by backend.sh inside the program, found in the product outside it. */
   public static Path installDir()
   {
      String dir = System.getProperty("assist.installDir");
      return dir != null ? Path.of(dir) : Path.of(System.getProperty("assist.product"), "engine");
   }

   /** Runs objy CreateFd with the given extra options; returns the new boot file. */
   public static Path createFd(Path dir, String name, String... options) throws Exception
   {
      Files.createDirectories(dir);
      List<String> command = new ArrayList<>(List.of(installDir().resolve("bin/objy").toString(), "CreateFd",
            "-fdname", name, "-fddirpath", dir.toString()));
      command.addAll(Arrays.asList(options));
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes());
      assertEquals(0, process.waitFor(), output);
      return dir.resolve(name + ".boot");
   }

   /** The project the program opened at start. */
   public static FdProject project() throws Exception
   {
      IModelComponent[] projects = ObjectivityModel.getInstance().getChildren(false);
      assertEquals(1, projects.length);
      return (FdProject) projects[0];
   }

   /** The project's Fd node, connected. */
   public static IModelComponent fd() throws Exception
   {
      FdProject project = project();
      project.ensureConnected(false);
      return project.getChildren(true)[0];
   }

   /** The first child of the given type name. */
   public static IModelComponent child(IModelComponent parent, String typeName) throws Exception
   {
      for (IModelComponent child : parent.getChildren(true))
      {
         if (child.toString().equals(typeName))
         {
            return child;
         }
      }
      throw new AssertionError(parent + " has no " + typeName + " in " + Arrays.toString(parent.getChildren(false)));
   }

   /** The view of the given id in the active page, shown if need be. */
   public static IViewPart view(String id) throws Exception
   {
      IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
      assertNotNull(view, id);
      return view;
   }

   /** Lets the UI thread handle what is queued. */
   public static void spin()
   {
      Display display = Display.getCurrent();
      while (display.readAndDispatch())
      {
      }
   }
}
