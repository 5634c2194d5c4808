package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.JobSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.objectivity.ObjectivityModel;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.model.project.FdProjectRemovePerformer;
import com.dorvevik.assist.core.wizards.MessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * What the connection jobs share: the explorer's tree, the File menu, the widgets of wizard pages and
 * a user who answers the modal dialogs a job opens.
 */
public class ConnectionSupport
{
   /**
    * Answers the modal dialogs a job opens, in the given order, from the event loop that shows
    * them; done() then tells whether every one came (one awaited 15 s in vain closes the open ones).
    */
   public static class Dialogs implements Runnable
   {
      private final List<Predicate<Shell>> mWhich = new ArrayList<>();
      private final List<Consumer<Shell>> mAnswers = new ArrayList<>();
      private final StringBuilder mShown = new StringBuilder();
      private Throwable mFailure;
      private int mNext;
      private int mTicks;

      public Dialogs then(Predicate<Shell> which, Consumer<Shell> answer)
      {
         if (mWhich.isEmpty())
         {
            Display.getCurrent().timerExec(100, this);
         }
         mWhich.add(which);
         mAnswers.add(answer);
         return this;
      }

      /** Closes the next error dialog with OK, keeping its text for shown(). */
      public Dialogs thenError()
      {
         return then(shell -> shell.getData() instanceof ErrorDialog, shell -> press(shell, "OK"));
      }

      public void run()
      {
         if (mNext == mWhich.size())
         {
            return;
         }
         if (++mTicks > 150)
         {
            // The awaited dialog did not come: close what is open instead, so the job goes on and fails.
            mFailure = new AssertionError("dialog " + (mNext + 1) + " did not open");
            mNext = mWhich.size();
            for (Shell shell : Display.getCurrent().getShells())
            {
               if (shell.isVisible() && shell.getData() instanceof Dialog)
               {
                  shell.close();
               }
            }
            return;
         }
         // Scheduled first, so the dialogs an answer opens in turn are answered too.
         Display.getCurrent().timerExec(100, this);
         for (Shell shell : Display.getCurrent().getShells())
         {
            if (shell.isVisible() && mWhich.get(mNext).test(shell))
            {
               mShown.append(text(shell)).append('\n');
               mTicks = 0;
               try
               {
                  mAnswers.get(mNext++).accept(shell);
               }
               catch (Throwable e)
               {
                  mFailure = e;
                  mNext = mWhich.size();
               }
               return;
            }
         }
      }

      /** The texts of the dialogs answered so far. */
      public String shown()
      {
         return mShown.toString();
      }

      public void done()
      {
         if (mFailure != null)
         {
            throw new AssertionError("answering a dialog; shown:\n" + mShown, mFailure);
         }
         assertEquals(mWhich.size(), mNext, "dialogs answered; shown:\n" + mShown);
      }
   }

   /** Runs a tool of the stand-in engine; returns its output. */
   public static String tool(String name, String... arguments) throws Exception
   {
      List<String> command = new ArrayList<>(List.of(JobSupport.installDir().resolve("bin/" + name).toString()));
      command.addAll(Arrays.asList(arguments));
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes());
      assertEquals(0, process.waitFor(), output);
      return output;
   }

   /** A wizard dialog showing a wizard of the given type. */
   public static Predicate<Shell> wizard(Class<?> type)
   {
      return shell -> shell.getData() instanceof WizardDialog
            && type.isInstance(((WizardDialog) shell.getData()).getCurrentPage().getWizard());
   }

   /** Selects a radio button the way a click does. */
   public static void choose(Button radio)
   {
      for (Control sibling : radio.getParent().getChildren())
      {
         if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0)
         {
            ((Button) sibling).setSelection(sibling == radio);
         }
      }
      radio.notifyListeners(SWT.Selection, new Event());
   }

   /** The text field following the label of the given key of the core wizards' texts. */
   public static Text field(Control root, String labelKey)
   {
      Label label = find(root, Label.class, l -> l.getText().equals(MessageUtil.getString(labelKey)));
      List<Control> siblings = Arrays.asList(label.getParent().getChildren());
      return (Text) siblings.get(siblings.indexOf(label) + 1);
   }

   /** The first control of the given type (depth first) that passes the test. */
   public static <T extends Control> T find(Control root, Class<T> type, Predicate<T> test)
   {
      return widgets(root, type).stream().filter(test).findFirst()
            .orElseThrow(() -> new AssertionError("no such " + type.getSimpleName() + " among:\n" + text(root)));
   }

   /** The texts of the labels and text fields below a control, one a line. */
   public static String text(Control root)
   {
      StringBuilder text = new StringBuilder();
      if (root instanceof Label)
      {
         text.append(((Label) root).getText()).append('\n');
      }
      else if (root instanceof Text)
      {
         text.append(((Text) root).getText()).append('\n');
      }
      else if (root instanceof Composite)
      {
         for (Control child : ((Composite) root).getChildren())
         {
            text.append(text(child));
         }
      }
      return text.toString();
   }

   /** The item of the File menu whose text starts as given, after the menu was shown. */
   public static MenuItem fileMenu(String text)
   {
      for (MenuItem top : shell().getMenuBar().getItems())
      {
         if (top.getText().replace("&", "").equals("File"))
         {
            Menu menu = top.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            menu.notifyListeners(SWT.Hide, new Event());
            for (MenuItem item : menu.getItems())
            {
               if (item.getText().replace("&", "").startsWith(text))
               {
                  return item;
               }
            }
         }
      }
      throw new AssertionError("no " + text + " in the File menu");
   }

   /** The explorer's item showing the given node (its ancestors expanded as need be). */
   public static TreeItem item(IModelComponent node) throws Exception
   {
      TreeViewer viewer = explorer();
      viewer.reveal(node);
      JobSupport.spin();
      TreeItem item = (TreeItem) viewer.testFindItem(node);
      if (item == null)
      {
         throw new AssertionError(node + " not in the explorer");
      }
      return item;
   }

   /** Double-clicks a node in the explorer. */
   public static void doubleClick(IModelComponent node) throws Exception
   {
      TreeItem item = item(node);
      item.getParent().setSelection(item);
      Event event = new Event();
      event.item = item;
      item.getParent().notifyListeners(SWT.DefaultSelection, event);
      JobSupport.spin();
   }

   /** The project of the given boot file, or null. */
   public static FdProject project(String bootFile) throws Exception
   {
      for (IModelComponent project : ObjectivityModel.getInstance().getChildren(false))
      {
         if (bootFile.equals(((FdProject) project).getBootFile()))
         {
            return (FdProject) project;
         }
      }
      return null;
   }

   /** Removes a project a job made, the way Delete FD project does (disconnect, then delete). */
   public static void remove(FdProject project) throws Exception
   {
      new FdProjectRemovePerformer().performRemove(project);
      JobSupport.spin();
   }
}
