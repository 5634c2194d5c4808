package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.JobSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.editors.IModelComponentEditorInput;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.wizards.AbortChangesDialog;
import com.dorvevik.assist.core.wizards.CommitChangesWizard;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * What the schema job tests share: the schema nodes by name, the context-menu actions run as a click runs them,
 * the dialogs they open answered as a user answers them, and the federation file read back.
 */
public class SchemaSupport
{
   /** Messages of dialogs that were still open when they should not be (closed by the guard). */
   static final List<String> STRAY = new ArrayList<>();

   /** Closes the dialogs still open, noting their texts. */
   private static final Runnable sGuard = () -> {
      for (Shell shell : Display.getCurrent().getShells())
      {
         if (!shell.isDisposed() && shell.isVisible() && shell.getParent() != null && shell.getData() instanceof Window)
         {
            STRAY.add(shell.getText() + ": " + texts(shell));
            ((Window) shell.getData()).close();
         }
      }
   };

   static SchemaDomComponent schema() throws Exception
   {
      return (SchemaDomComponent) JobSupport.child(JobSupport.fd(), "Schema");
   }

   /** The child of parent whose name attribute is name, or null. */
   static IDomComponent named(IModelComponent parent, String name) throws Exception
   {
      return find(parent, "name", name);
   }

   static List<String> names(IModelComponent parent) throws Exception
   {
      List<String> names = new ArrayList<>();
      for (IModelComponent child : parent.getChildren(true))
      {
         names.add(((IDomComponent) child).getAttribute("name"));
      }
      return names;
   }

   /** The namespace of that name in the first (Default) module. */
   static IDomComponent nameSpace(String name) throws Exception
   {
      IDomComponent nameSpace = named(schema().getChildren(true)[0], name);
      assertNotNull(nameSpace, "namespace " + name);
      return nameSpace;
   }

   static IDomComponent clazz(String nameSpace, String name) throws Exception
   {
      IDomComponent clazz = named(nameSpace(nameSpace), name);
      assertNotNull(clazz, "class " + name);
      return clazz;
   }

   /** The latest shape of a class, its [0] bases or [1] members. */
   static IDomComponent shape(IDomComponent clazz) throws Exception
   {
      return (IDomComponent) clazz.getChildren(true)[0];
   }

   static IDomComponent section(IDomComponent clazz, int index) throws Exception
   {
      return (IDomComponent) shape(clazz).getChildren(true)[index];
   }

   /** Runs a context-menu action (plugin.xml's delegate) on the selected nodes, as a click on it does. */
   static void run(IObjectActionDelegate delegate, Object... selected) throws Exception
   {
      IAction action = select(delegate, selected);
      guard();
      delegate.run(action);
      JobSupport.spin();
      noStrayDialog();
   }

   /** Does step, once the caller has opened it, on the dialog opened last (a modal one blocks the caller). */
   static void onDialog(Consumer<Shell> step)
   {
      Display.getCurrent().asyncExec(() -> {
         Shell dialog = dialog();
         try
         {
            step.accept(dialog);
         }
         catch (Throwable e)
         {
            STRAY.add(dialog.getText() + ": " + e);
            ((Window) dialog.getData()).close();
         }
      });
   }

   static Shell dialog()
   {
      Shell dialog = null;
      for (Shell shell : Display.getCurrent().getShells())
      {
         if (shell.isVisible() && shell.getData() instanceof Window && shell.getParent() != null)
         {
            dialog = shell;
         }
      }
      assertNotNull(dialog, "no dialog open");
      return dialog;
   }

   /** Closes, after a while, dialogs nobody answers, noting their texts: a failing job shows its error, not hangs. */
   static void guard()
   {
      Display display = Display.getCurrent();
      display.timerExec(-1, sGuard);
      display.timerExec(20000, sGuard);
   }

   static String texts(Composite composite)
   {
      StringBuilder texts = new StringBuilder();
      for (Control control : composite.getChildren())
      {
         if (control instanceof org.eclipse.swt.widgets.Label)
         {
            texts.append(((org.eclipse.swt.widgets.Label) control).getText()).append(' ');
         }
         else if (control instanceof org.eclipse.swt.widgets.Table)
         {
            for (org.eclipse.swt.widgets.TableItem item : ((org.eclipse.swt.widgets.Table) control).getItems())
            {
               texts.append('[').append(item.getText(0)).append(item.getText(1)).append("] ");
            }
         }
         else if (control instanceof Composite)
         {
            texts.append(texts((Composite) control));
         }
      }
      return texts.toString();
   }

   /** The index-th widget of a kind under composite, in creation order. */
   static <T extends Control> T widget(Composite composite, Class<T> kind, int index)
   {
      List<T> found = widgets(composite, kind);
      assertTrue(found.size() > index, "no " + kind.getSimpleName() + " " + index + " in " + texts(composite));
      return found.get(index);
   }

   /** Types text into the index-th text field of a dialog. */
   static void type(Composite composite, int index, String text)
   {
      widget(composite, Text.class, index).setText(text);
   }

   static void finish(Shell wizard)
   {
      press(wizard, IDialogConstants.FINISH_LABEL);
   }

   /** Activates the schema changes with the commit wizard, the way its Finish button does. */
   static void commit() throws Exception
   {
      CommitChangesWizard wizard = new CommitChangesWizard(schema());
      WizardDialog dialog = new WizardDialog(shell(), wizard);
      dialog.setBlockOnOpen(false);
      guard();
      dialog.open();
      finish(dialog.getShell());
      JobSupport.spin();
      noStrayDialog();
   }

   /** Drops the schema changes with the abort dialog, the way its Yes button does. */
   static void abort() throws Exception
   {
      AbortChangesDialog dialog = new AbortChangesDialog(schema(), "");
      dialog.setBlockOnOpen(false);
      guard();
      dialog.open();
      press(dialog.getShell(), IDialogConstants.YES_LABEL);
      JobSupport.spin();
      noStrayDialog();
   }

   /** Fails if a dialog had to be closed (the list starts empty again). */
   static void noStrayDialog()
   {
      Display.getCurrent().timerExec(-1, sGuard);
      List<String> stray = new ArrayList<>(STRAY);
      STRAY.clear();
      assertEquals(List.of(), stray);
   }

   /** The federation file of the project, as written (its XML text). */
   static String federationFile() throws Exception
   {
      Properties boot = new Properties();
      boot.load(Files.newInputStream(Path.of(JobSupport.project().getBootFile())));
      return Files.readString(Path.of(boot.getProperty("ooFDDBFileName")));
   }

   static void showModules(boolean show)
   {
      CorePlugin.getDefault().getPreferenceStore().setValue(CorePlugin.SHOW_MODULES_PREFERENCE, show);
   }

   static List<String> list(String... values)
   {
      return Arrays.asList(values);
   }

   /** Edits a table cell in place: the cell editor opened, the text typed and Enter pressed. */
   static void edit(ColumnViewer viewer, Object element, String property, String value)
   {
      int column = List.of(viewer.getColumnProperties()).indexOf(property);
      viewer.editElement(element, column);
      assertTrue(viewer.isCellEditorActive(), "no cell editor on " + element + " in " + viewer.getControl());
      Text text = (Text) viewer.getCellEditors()[column].getControl();
      text.setText(value);
      text.notifyListeners(SWT.DefaultSelection, new Event());
      JobSupport.spin();
   }

   static List<String> members(IDomComponent clazz) throws Exception
   {
      return names(section(clazz, 1));
   }

   static List<String> bases(IDomComponent clazz) throws Exception
   {
      List<String> bases = new ArrayList<>();
      for (IModelComponent base : section(clazz, 0).getChildren(true))
      {
         bases.add(((IDomComponent) base).getAttribute("baseShapeName"));
      }
      return bases;
   }

   /** Runs a go-to action and returns the class of the editor it opened. */
   static IModelComponent navigate(IObjectActionDelegate delegate, IModelComponent from) throws Exception
   {
      run(delegate, from);
      return ((IModelComponentEditorInput) activeEditor().getEditorInput()).getModelComponent();
   }

   /** The action of an entry of the application's Schema menu. */
   static IAction schemaMenuAction(String id)
   {
      IMenuManager menu = ((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow()).getMenuBarManager()
            .findMenuUsingPath("com.dorvevik.assist.schema.schemaMenu");
      return ((ActionContributionItem) menu.find(id)).getAction();
   }
}
