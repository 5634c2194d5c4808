package com.dorvevik.assist.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.administration.AdministrationPlugin;
import com.dorvevik.assist.administration.actions.AddApActionDelegate;
import com.dorvevik.assist.administration.actions.AddDbActionDelegate;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * What the administration job tests share: the catalog nodes with the APs shown, the context-menu actions run the
 * way the menu runs them (with the dialogs they open filled in and finished), and what the editors show.
 */
public class AdminSupport
{
   /** The connected Fd's Catalog, with the preference that shows APs and images on. */
   public static IModelComponent catalog() throws Exception
   {
      AdministrationPlugin.getDefault().getPreferenceStore().setValue(AdministrationPlugin.SHOW_APS_PREFERENCE, true);
      return JobSupport.child(JobSupport.fd(), "Catalog");
   }

   /** The Catalog after disconnecting and connecting again, i.e. as the federation has it on disk. */
   public static IModelComponent reconnected() throws Exception
   {
      JobSupport.project().reconnect();
      return catalog();
   }

   /** The folder of the federation's boot file. */
   public static Path fdDir() throws Exception
   {
      return Path.of(JobSupport.project().getBootFile()).getParent();
   }

   /** The system names of a node's children. */
   public static List<String> names(IModelComponent parent) throws Exception
   {
      List<String> names = new ArrayList<String>();
      for (IModelComponent child : parent.getChildren(true))
      {
         names.add(((IDomComponent) child).getAttribute("systemName"));
      }
      return names;
   }

   /** The APs of a database's images. */
   public static List<String> imageAps(IModelComponent db) throws Exception
   {
      List<String> aps = new ArrayList<String>();
      for (IModelComponent image : db.getChildren(true))
      {
         aps.add(((IDomComponent) image).getAttribute("apSystemName"));
      }
      return aps;
   }

   /** Adds an AP the way "Add AP..." on the Aps node does, in the federation's folder. */
   public static IDomComponent addAp(String name) throws Exception
   {
      IModelComponent aps = JobSupport.child(catalog(), "Aps");
      run(new AddApActionDelegate(), aps, page -> texts(page).get(0).setText(name));
      return JobSupport.find(aps, "systemName", name);
   }

   /** Adds a database the way "Add Database..." on the node (Dbs or Data) does, its image in the boot AP. */
   public static IDomComponent addDb(IModelComponent node, String name) throws Exception
   {
      run(new AddDbActionDelegate(), node, page -> texts(page).get(0).setText(name));
      return JobSupport.find(JobSupport.child(catalog(), "Dbs"), "systemName", name);
   }

   /**
    * Runs a context-menu action on the nodes as the explorer's menu does. The wizard it opens gets filled by fill
    * (if any) and finished; error dialogs it opens are closed and fail the test with their text.
    */
   public static void run(IObjectActionDelegate delegate, Object nodes, Consumer<IWizardPage> fill) throws Exception
   {
      IAction action = JobSupport.select(delegate, nodes instanceof Object[] ? (Object[]) nodes : new Object[] {nodes});
      Display display = Display.getCurrent();
      List<String> problems = new ArrayList<String>();
      Set<Shell> seen = new HashSet<Shell>();
      boolean[] running = {true};
      display.timerExec(50, new Runnable()
      {
         public void run()
         {
            if (!running[0])
            {
               return;
            }
            display.timerExec(50, this);
            for (Shell shell : display.getShells())
            {
               if (shell.getParent() != null && shell.isVisible() && shell.getData() instanceof Window && seen.add(shell))
               {
                  if (shell.getData() instanceof WizardDialog)
                  {
                     finish((WizardDialog) shell.getData(), fill, problems);
                  }
                  else
                  {
                     problems.add(shell.getText() + ": " + shown(shell));
                     ((Window) shell.getData()).close();
                  }
               }
            }
         }
      });
      try
      {
         delegate.run(action);
      }
      finally
      {
         running[0] = false;
      }
      assertEquals(List.of(), problems);
   }

   private static void finish(WizardDialog dialog, Consumer<IWizardPage> fill, List<String> problems)
   {
      IWizardPage page = dialog.getCurrentPage();
      try
      {
         if (fill != null)
         {
            fill.accept(page);
         }
         Button button = JobSupport.button(dialog.getShell(), IDialogConstants.FINISH_ID);
         if (button.isEnabled())
         {
            button.notifyListeners(SWT.Selection, new Event());
         }
      }
      catch (Throwable e)
      {
         problems.add(e.toString());
      }
      if (dialog.getShell() != null && !dialog.getShell().isDisposed())
      {
         problems.add("The wizard stayed open: " + page.getErrorMessage() + " " + ((DialogPage) page).getMessage());
         dialog.close();
      }
   }

   /** The text fields of a wizard page, top to bottom. */
   public static List<Text> texts(IWizardPage page)
   {
      return JobSupport.widgets((Composite) page.getControl(), Text.class);
   }

   /** Chooses an entry of the page's AP combo as a user does. */
   public static void chooseAp(IWizardPage page, String ap)
   {
      Combo combo = JobSupport.widgets((Composite) page.getControl(), Combo.class).get(0);
      combo.select(Arrays.asList(combo.getItems()).indexOf(ap));
      combo.notifyListeners(SWT.Modify, new Event());
   }

   /** Opens the node's editor as a double-click does; returns it. */
   public static ModelComponentEditor open(IModelComponent node) throws Exception
   {
      CorePlugin.openEditor(node, true);
      JobSupport.spin();
      return (ModelComponentEditor) JobSupport.activeEditor();
   }

   public static IWorkbenchPage page()
   {
      return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
   }

   /** The cells of the first table row (of any table in the editor) that has a cell equal to key. */
   public static List<String> row(ModelComponentEditor editor, String key)
   {
      List<List<String>> rows = new ArrayList<List<String>>();
      for (Table table : JobSupport.widgets(editor.getEditorArea(), Table.class))
      {
         for (TableItem item : table.getItems())
         {
            List<String> cells = new ArrayList<String>();
            for (int i = 0; i < table.getColumnCount(); i++)
            {
               cells.add(item.getText(i));
            }
            if (cells.contains(key))
            {
               return cells;
            }
            rows.add(cells);
         }
      }
      throw new AssertionError("No row shows " + key + " in " + rows);
   }

   /** The texts of the labels and text fields below a composite. */
   public static List<String> shown(Composite parent)
   {
      List<String> texts = new ArrayList<String>();
      for (Control control : JobSupport.widgets(parent, Control.class))
      {
         if (control instanceof Label)
         {
            texts.add(((Label) control).getText());
         }
         else if (control instanceof Text)
         {
            texts.add(((Text) control).getText());
         }
      }
      return texts;
   }

   /** Spins the UI until the condition holds (the editors' checks run on threads of their own). */
   public static void await(java.util.function.BooleanSupplier condition) throws Exception
   {
      Display display = Display.getCurrent();
      long deadline = System.currentTimeMillis() + 30000;
      while (!condition.getAsBoolean())
      {
         assertTrue(System.currentTimeMillis() < deadline, "timed out");
         if (!display.readAndDispatch())
         {
            Thread.sleep(20);
         }
      }
   }
}
