package com.dorvevik.assist.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.objectivity.ObjectivityModel;
import com.dorvevik.assist.core.model.project.FdProject;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * What the job tests share: federations made with the stand-in's objy CreateFd, the project the program
 * opened from the boot file on its command line, and the nodes and views it shows.
 */
public class JobSupport
{
   /** The id of the explorer view. */
   public static final String EXPLORER = "com.dorvevik.assist.core.views.FdExplorer";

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

   /** The explorer view. */
   public static IViewPart explorerPart() throws Exception
   {
      return view(EXPLORER);
   }

   /** The explorer's tree viewer. */
   public static TreeViewer explorer() throws Exception
   {
      return (TreeViewer) explorerPart().getSite().getSelectionProvider();
   }

   /** Hands the nodes to a context-menu action delegate as the explorer's menu does; returns the action to run. */
   public static IAction select(IObjectActionDelegate delegate, Object... nodes) throws Exception
   {
      IAction action = new Action()
      {
      };
      delegate.setActivePart(action, explorerPart());
      delegate.selectionChanged(action, new StructuredSelection(nodes));
      return action;
   }

   /** Lets the UI thread handle what is queued. */
   public static void spin()
   {
      Display display = Display.getCurrent();
      while (display.readAndDispatch())
      {
      }
   }

   /** The shell of the active workbench window. */
   public static Shell shell()
   {
      return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
   }

   /** The active editor of the active page. */
   public static IEditorPart activeEditor()
   {
      return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
   }

   /** The child of parent whose attribute has the value, or null. */
   public static IDomComponent find(IModelComponent parent, String attribute, String value) throws Exception
   {
      for (IModelComponent child : parent.getChildren(true))
      {
         if (child instanceof IDomComponent && ((IDomComponent) child).getAttribute(attribute).equals(value))
         {
            return (IDomComponent) child;
         }
      }
      return null;
   }

   /** The widgets of a type in and under root, in the order of the widget tree. */
   public static <T> List<T> widgets(Control root, Class<T> type)
   {
      List<T> found = new ArrayList<>();
      if (type.isInstance(root))
      {
         found.add(type.cast(root));
      }
      if (root instanceof Composite)
      {
         for (Control child : ((Composite) root).getChildren())
         {
            found.addAll(widgets(child, type));
         }
      }
      return found;
   }

   /** The title (of a shell) and the label texts under root, to tell what a dialog says. */
   public static String labels(Control root)
   {
      List<String> texts = new ArrayList<>();
      if (root instanceof Shell)
      {
         texts.add(((Shell) root).getText());
      }
      for (Label label : widgets(root, Label.class))
      {
         texts.add(label.getText());
      }
      texts.removeIf(String::isEmpty);
      return String.join(" | ", texts);
   }

   /** The dialog button of that id (IDialogConstants.FINISH_ID, OK_ID, CANCEL_ID ...) under root. */
   public static Button button(Control root, int id)
   {
      for (Button button : widgets(root, Button.class))
      {
         if (Integer.valueOf(id).equals(button.getData()))
         {
            return button;
         }
      }
      throw new AssertionError("no button " + id + " in " + labels(root));
   }

   /** The button under root whose label, mnemonics aside, is text. */
   public static Button button(Control root, String text)
   {
      for (Button button : widgets(root, Button.class))
      {
         if (button.getText().replace("&", "").equals(text.replace("&", "")))
         {
            return button;
         }
      }
      throw new AssertionError("no button " + text + " in " + labels(root));
   }

   /** Presses the enabled button with the given label (mnemonics aside), as a click does. */
   public static void press(Control root, String label)
   {
      Button button = button(root, label);
      assertTrue(button.isEnabled(), label + " is disabled: " + labels(root));
      button.notifyListeners(SWT.Selection, new Event());
   }

   /** A field of target, declared in its class or a superclass. */
   @SuppressWarnings("unchecked")
   public static <T> T field(Object target, String name)
   {
      for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
      {
         try
         {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
         }
         catch (NoSuchFieldException e)
         {
            // look in the superclass
         }
         catch (IllegalAccessException e)
         {
            throw new AssertionError(e);
         }
      }
      throw new AssertionError("no field " + name + " in " + target.getClass());
   }
}
