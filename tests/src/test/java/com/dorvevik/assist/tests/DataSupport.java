package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.JobSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.dorvevik.assist.administration.wizards.NewDbWizard;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.InsertChildCommand;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.wizards.CommitChangesWizard;
import com.dorvevik.assist.data.actions.AddContainerActionDelegate;
import com.dorvevik.assist.data.actions.AddObjectActionDelegate;
import com.dorvevik.assist.schema.EvolveUtil;
import com.dorvevik.assist.schema.commands.AddClassCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * What the data job tests share: databases, containers and objects made the way a user makes them, the data
 * plug-in's action delegates run on a selection, and the modal dialogs they open answered as a user would.
 */
public class DataSupport
{
   /** Key under which JFace hangs a viewer's column on its table or tree (or their columns). */
   private static final String VIEWER_KEY = "org.eclipse.jface.columnViewer";

   /** How many answer calls are in progress: stray dialogs are the innermost one's business. */
   private static int smDepth;

   /** Something a job does that may open a modal dialog. */
   interface Step
   {
      void run() throws Exception;
   }

   /** The Fd's Data node. */
   static IModelComponent data() throws Exception
   {
      return JobSupport.child(JobSupport.fd(), "Data");
   }

   /** The database of that name, made first through New Database on the Data node if need be. */
   static IDomComponent db(String name) throws Exception
   {
      IModelComponent data = data();
      if (find(data, "systemName", name) == null)
      {
         NewDbWizard wizard = new NewDbWizard();
         wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(data));
         WizardDialog dialog = new WizardDialog(shell(), wizard);
         dialog.setBlockOnOpen(false);
         dialog.open();
         widgets(dialog.getShell(), Text.class).get(0).setText(name);
         answer(null, null, () -> finish(dialog));
      }
      return assertFound(data, "systemName", name);
   }

   /** The container of that system name in db, added first through Add Container if need be. */
   static IDomComponent container(IDomComponent db, String name) throws Exception
   {
      if (find(db, "systemName", name) == null)
      {
         answer(WizardDialog.class, d -> {
            widgets(d.getShell(), Text.class).get(0).setText(name);
            uncheck(d.getShell());
            finish(d);
         }, () -> run(new AddContainerActionDelegate(), db));
      }
      return assertFound(db, "systemName", name);
   }

   /** Adds an object of the class to container through Add Object and returns it. */
   static IDomComponent object(IDomComponent container, String className) throws Exception
   {
      List<String> before = oids(container);
      answer(WizardDialog.class, d -> {
         Text classPrefix = widgets(d.getShell(), Text.class).get(0);
         classPrefix.setText(className);
         uncheck(d.getShell());
         finish(d);
      }, () -> run(new AddObjectActionDelegate(), container));
      List<String> after = oids(container);
      after.removeAll(before);
      assertEquals(1, after.size(), "new objects");
      return find(container, "oid", after.get(0));
   }

   /**
    * The classes the value jobs fill, made once with the schema plug-in's commands and committed: Part (weight:
    * int32), Spot (x: int16, not persistent) and Gadget, derived from Part, with a member of every kind the schema
    * allows.
    */
   static void gadgetClasses() throws Exception
   {
      IDomComponent nameSpace = (IDomComponent) JobSupport.child(JobSupport.child(schema(), "Module"), "NameSpace");
      if (find(nameSpace, "name", "Gadget") != null)
      {
         return;
      }
      IDomComponent part = newClass(nameSpace, "Part", null);
      member(part, "BasicMember", "weight", "type", "int32");
      IDomComponent spot = newClass(nameSpace, "Spot", "");
      member(spot, "BasicMember", "x", "type", "int16");
      commit();
      String partShape = shape(find(nameSpace, "name", "Part")).getAttribute("shapeNumber");
      String spotShape = shape(find(nameSpace, "name", "Spot")).getAttribute("shapeNumber");
      IDomComponent gadget = newClass(nameSpace, "Gadget", partShape);
      member(gadget, "BasicMember", "count", "type", "int32");
      member(gadget, "BasicMember", "ratio", "type", "float64");
      member(gadget, "BasicMember", "flag", "type", "boolean");
      member(gadget, "BasicMember", "letter", "type", "char");
      member(gadget, "BasicMember", "codes", "type", "int16", "isVariableArray", "true");
      member(gadget, "BasicMember", "triple", "type", "int32", "arraySize", "3");
      member(gadget, "StringMember", "label", "type", "vString");
      member(gadget, "DateMember", "made", "type", "standardDate");
      member(gadget, "TimeMember", "at", "type", "standardTime");
      member(gadget, "DateTimeMember", "stamp", "type", "standardDateTime");
      member(gadget, "IntervalMember", "span", "type", "standardInterval");
      member(gadget, "RefMember", "part", "isShort", "false", "referencedShapeNumber", partShape);
      member(gadget, "RefMember", "spares", "isShort", "false", "isVariableArray", "true", "referencedShapeNumber",
            partShape);
      member(gadget, "RelationshipMember", "holder", "isToMany", "false", "referencedShapeNumber", partShape);
      member(gadget, "RelationshipMember", "parts", "isToMany", "true", "referencedShapeNumber", partShape);
      member(gadget, "JArrayMember", "numbers", "type", "int32");
      member(gadget, "EmbeddedMember", "spot", "embeddedShapeNumber", spotShape);
      commit();
   }

   private static SchemaDomComponent schema() throws Exception
   {
      return (SchemaDomComponent) JobSupport.child(JobSupport.fd(), "Schema");
   }

   private static IDomComponent shape(IDomComponent clazz) throws Exception
   {
      return (IDomComponent) clazz.getChildren(true)[0];
   }

   /**
    * A new class as Add Class makes it: derived from ooObj (baseShape null), from no class (""), or from the class
    * of that shape number.
    */
   private static IDomComponent newClass(IDomComponent nameSpace, String name, String baseShape) throws Exception
   {
      AddClassCommand command = new AddClassCommand((DomComponent) nameSpace, name, baseShape == null);
      CommandProcessor.execute(command);
      IDomComponent clazz = command.getCreatedClass();
      if (baseShape != null && baseShape.length() > 0)
      {
         IDomComponent bases = (IDomComponent) EvolveUtil.getProposedShape(shape(clazz)).getChildren(true)[0];
         ooDomElement base = bases.getDocument().createElement("BaseShape");
         base.setAttribute("baseShapeNumber", baseShape);
         base.setAttribute("visibility", "public");
         CommandProcessor.execute(new InsertChildCommand(bases, DomComponentFactory.create(base, bases.getFdProject()),
               null, true, false));
      }
      return clazz;
   }

   /**
    * Adds a member as the Add Member wizard does (element with its type attributes, named, appended to the proposed
    * shape), then sets the rest as the member's property pages do.
    */
   private static void member(IDomComponent clazz, String tag, String name, String... attributes) throws Exception
   {
      IDomComponent members = (IDomComponent) EvolveUtil.getProposedShape(shape(clazz)).getChildren(true)[1];
      IDomComponent member = DomComponentFactory.create(members.getDocument().createElement(tag),
            members.getFdProject());
      CommandProcessor.execute(new SetAttributeValueCommand(member, attributes[0], attributes[1], true, false, false));
      CommandProcessor.execute(new SetAttributeValueCommand(member, "name", name, true, false, false));
      CommandProcessor.execute(new AppendChildCommand(members, member, false, false));
      for (int i = 2; i < attributes.length; i += 2)
      {
         CommandProcessor.execute(new SetAttributeValueCommand(member, attributes[i], attributes[i + 1], true, false,
               false));
      }
   }

   /** Activates the schema changes with the Commit Changes wizard. */
   private static void commit() throws Exception
   {
      WizardDialog dialog = new WizardDialog(shell(), new CommitChangesWizard(schema()));
      dialog.setBlockOnOpen(false);
      dialog.open();
      answer(null, null, () -> finish(dialog));
   }

   static List<String> oids(IModelComponent parent) throws Exception
   {
      List<String> oids = new ArrayList<>();
      for (IModelComponent child : parent.getChildren(true))
      {
         if (child.toString().equals("Object"))
         {
            oids.add(((IDomComponent) child).getAttribute("oid"));
         }
      }
      return oids;
   }

   private static IDomComponent assertFound(IModelComponent parent, String attribute, String value) throws Exception
   {
      IDomComponent found = find(parent, attribute, value);
      assertNotNull(found, parent + " has no child with " + attribute + "=" + value);
      return found;
   }

   /** Runs an action delegate of the data plug-in on the selection, from the explorer. */
   static void run(IActionDelegate delegate, Object... selection) throws Exception
   {
      if (delegate instanceof IObjectActionDelegate)
      {
         ((IObjectActionDelegate) delegate).setActivePart(null, explorerPart());
      }
      delegate.selectionChanged(null, new StructuredSelection(selection));
      delegate.run(null);
   }

   /**
    * Does step, answering the first dialog of the type that shows meanwhile (none expected when type is null); fails
    * when none shows, and when an error or message dialog of another type shows (closing it, with its text in the
    * failure).
    */
   static <T extends Window> void answer(Class<T> type, Consumer<T> answer, Step step) throws Exception
   {
      Display display = Display.getCurrent();
      boolean[] state = {false, false};
      List<String> unexpected = new ArrayList<>();
      List<Throwable> failure = new ArrayList<>();
      long deadline = System.currentTimeMillis() + 60000;
      int depth = smDepth + 1;
      Runnable poll = new Runnable()
      {
         public void run()
         {
            if (state[1])
            {
               return;
            }
            display.timerExec(50, this);
            boolean late = System.currentTimeMillis() > deadline;
            for (Shell shell : display.getShells())
            {
               if (late && shell.getData() instanceof Window && shell.isVisible())
               {
                  unexpected.add("left open: " + labels(shell));
                  ((Window) shell.getData()).close();
                  continue;
               }
               Object window = shell.getData();
               if (!shell.isDisposed() && shell.isVisible() && !state[0] && type != null && type.isInstance(window))
               {
                  state[0] = true;
                  try
                  {
                     answer.accept(type.cast(window));
                  }
                  catch (Throwable e)
                  {
                     failure.add(e);
                     ((Window) window).close();
                  }
               }
               else if (!shell.isDisposed() && shell.isVisible() && depth == smDepth
                     && (window instanceof ErrorDialog || window instanceof MessageDialog))
               {
                  unexpected.add(labels(shell));
                  ((Window) window).close();
               }
            }
         }
      };
      smDepth = depth;
      display.timerExec(50, poll);
      try
      {
         step.run();
      }
      finally
      {
         state[1] = true;
         smDepth--;
      }
      if (!failure.isEmpty())
      {
         throw new AssertionError("answering the " + type.getSimpleName(), failure.get(0));
      }
      if (!unexpected.isEmpty())
      {
         fail("dialog shown: " + unexpected);
      }
      assertTrue(type == null || state[0], () -> "no " + type.getSimpleName() + " shown");
   }

   /** Presses a wizard's Finish button, which must be enabled. */
   static void finish(WizardDialog dialog)
   {
      press(dialog.getShell(), IDialogConstants.FINISH_ID);
   }

   /** Presses the dialog button of that id (IDialogConstants). */
   static void press(Shell shell, int id)
   {
      Button button = button(shell, id);
      assertTrue(button.isEnabled(), "button " + button.getText() + " is disabled: " + labels(shell));
      button.notifyListeners(SWT.Selection, new Event());
   }

   /** Clicks a push button or toggles a check box as a user does. */
   static void click(Button button)
   {
      if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
      {
         button.setSelection(!button.getSelection());
      }
      button.notifyListeners(SWT.Selection, new Event());
   }

   /** Unticks the check boxes of a wizard page (e.g. "open an editor on it"). */
   static void uncheck(Shell shell)
   {
      for (Button button : widgets(shell, Button.class))
      {
         if ((button.getStyle() & SWT.CHECK) != 0 && button.getSelection())
         {
            click(button);
         }
      }
   }

   /** The column viewer of a type in the program's windows whose input is the given one. */
   static <V extends ColumnViewer> V viewer(Class<V> type, Object input)
   {
      for (Shell shell : Display.getCurrent().getShells())
      {
         for (Control control : widgets(shell, Control.class))
         {
            ColumnViewer viewer = viewerOf(control);
            if (type.isInstance(viewer) && viewer.getInput() == input)
            {
               return type.cast(viewer);
            }
         }
      }
      throw new AssertionError("no " + type.getSimpleName() + " shows " + input);
   }

   /** The column viewer of a table or tree (found through its columns), or null. */
   static ColumnViewer viewerOf(Control control)
   {
      List<Widget> columns = new ArrayList<>(List.of(control));
      if (control instanceof Table)
      {
         columns.addAll(List.of(((Table) control).getColumns()));
      }
      else if (control instanceof Tree)
      {
         columns.addAll(List.of(((Tree) control).getColumns()));
      }
      for (Widget column : columns)
      {
         if (column.getData(VIEWER_KEY) instanceof ViewerColumn)
         {
            return ((ViewerColumn) column.getData(VIEWER_KEY)).getViewer();
         }
      }
      return null;
   }
}
