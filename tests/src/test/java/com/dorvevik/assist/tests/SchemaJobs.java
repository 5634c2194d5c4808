/*
 * Drives the schema editors, wizards and context-menu actions end to end. Each test queues its
 * answer to the coming dialog through onDialog, then runs an action delegate, a wizard or an
 * editor widget on nodes looked up by name. It checks the proposed state, then commits and checks
 * the state read back and the federation file. Later jobs expect the classes, namespaces and
 * members (Customer, Item, Address, newMember0 to newMember4) that earlier jobs created and
 * committed, so the jobs need to run in the order of their numbers. The rule tests undo their own
 * changes with abort.
 */
package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.JobSupport.*;
import static com.dorvevik.assist.tests.SchemaSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.core.wizards.CommitChangesWizard;
import com.dorvevik.assist.core.wizards.SchemaIssuesWizardPage;
import com.dorvevik.assist.rcp.ICommandIds;
import com.dorvevik.assist.schema.EvolveUtil;
import com.dorvevik.assist.schema.actions.*;
import com.dorvevik.assist.schema.commands.AddClassCommand;
import com.dorvevik.assist.schema.editors.ClassEditor;
import com.dorvevik.assist.schema.editors.SchemaEditor;
import com.dorvevik.assist.schema.wizards.AddClassWizard;
import com.dorvevik.assist.schema.wizards.AddModuleWizard;
import com.dorvevik.assist.schema.wizards.AddNameSpaceWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The schema as the schema editors, wizards and context-menu actions show and change it; the changes
 * stay proposals of the engine until committed (then read back from the federation) or aborted.
 */
public class SchemaJobs
{
   /** Adds a class to a namespace of the Default module the way the add-class wizard does. */
   static IDomComponent addClass(String nameSpace, String name) throws Exception
   {
      // Going through CommandProcessor leaves no wizard to answer. The class is read from the
      // command afterwards, so the caller gets it without a lookup by name.
      AddClassCommand command = new AddClassCommand((DomComponent) nameSpace(nameSpace), name, true);
      CommandProcessor.execute(command);
      return command.getCreatedClass();
   }

   /** Adds members with the add-member wizard: the entries of these labels, added and finished. */
   static void addMembers(IDomComponent clazz, String... labels) throws Exception
   {
      // The step is queued before the action runs because the add-member wizard is modal: the
      // delegate's run returns only after the step has pressed Finish.
      onDialog(shell -> {
         Tree tree = widget(shell, Tree.class, 0);
         for (String label : labels)
         {
            // The tree is searched at every depth, so labels nested under group items are found
            // too. On a miss, the assertion message prints the whole tree.
            TreeItem item = item(tree.getItems(), label);
            assertNotNull(item, label + " not in " + labels(tree.getItems()));
            tree.setSelection(item);
            // setSelection on an SWT widget sends no Selection event, so the event is sent by hand
            // with item set, as a real click would set it.
            Event click = new Event();
            click.item = item;
            tree.notifyListeners(SWT.Selection, click);
            // Each label pressed Add once gives one member, named newMember0, newMember1 and so
            // on, in label order, as job64 checks.
            press(shell, "Add");
         }
         finish(shell);
      });
      // Index 1 is the members section of the class's latest shape, the node the add-member action
      // is selected on.
      run(new AddMemberActionDelegate(), section(clazz, 1));
   }

   /**
    * Depth-first search that tests an item before its descendants; returns the first item whose
    * text equals label, or null when none does.
    */
   private static TreeItem item(TreeItem[] items, String label)
   {
      for (TreeItem item : items)
      {
         TreeItem found = item.getText().equals(label) ? item : item(item.getItems(), label);
         if (found != null)
         {
            return found;
         }
      }
      return null;
   }

   /**
    * Only builds a failure message. Items A (with child B) and C give "A (B () ) C () ", since
    * each item is followed by its children's labels in parentheses.
    */
   private static String labels(TreeItem[] items)
   {
      StringBuilder labels = new StringBuilder();
      for (TreeItem item : items)
      {
         labels.append(item.getText()).append(" (").append(labels(item.getItems())).append(") ");
      }
      return labels.toString();
   }

   /** Chooses a class in a select-class wizard by typing its name, then finishes. */
   static void chooseClass(String name)
   {
      // Only queues the answer; the caller must run the action that opens the select-class wizard
      // right after, as job66 does.
      onDialog(shell -> {
         type(shell, 0, name);
         finish(shell);
      });
   }

   // ------------------------------------------------------------------------------------------ jobs ----

   @Test
   public void job53BrowseTheSchemaAndAClass() throws Exception
   {
      CorePlugin.openEditor(schema(), true);
      SchemaEditor editor = assertInstanceOf(SchemaEditor.class, activeEditor());
      // The editor's viewers are reached through private fields by name, so renaming those fields
      // breaks this test.
      Object nameSpaces = field(field(editor, "mNameSpacesSection"), "mNameSpacesTable");
      assertEquals(nameSpace("Default"), ((com.dorvevik.assist.core.ui.TableViewer) nameSpaces).getElementAt(0));

      // ooContObj is expected to exist in the Default namespace, with ooObj as its first base.
      CorePlugin.openEditor(clazz("Default", "ooContObj"), true);
      ClassEditor classEditor = assertInstanceOf(ClassEditor.class, activeEditor());
      TableTreeViewer bases = (TableTreeViewer) field(field(classEditor, "mBaseSection"), "mTable");
      IDomComponent base = (IDomComponent) bases.getElementAt(0);
      assertEquals("ooObj", base.getAttribute("baseShapeName"));
      // closeAllEditors(false) closes without asking to save, so no dialog is left open for the
      // next job.
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
   }

   @Test
   public void job54AddAModule() throws Exception
   {
      // The show-modules preference is switched on here and back off in job55, once the module is
      // deleted again.
      showModules(true);
      onDialog(shell -> {
         type(shell, 0, "sales");
         finish(shell);
      });
      run(new AddModuleActionDelegate(), schema());
      // Before commit, the new module is already a node of the schema and holds one child named
      // Default.
      assertEquals(list("Default"), names(named(schema(), "sales")));
      commit();
      assertNotNull(named(schema(), "sales"));
      // After commit, the module is written to the federation file as a Module element.
      assertTrue(federationFile().contains("<Module name=\"sales\">"));
   }

   @Test
   public void job55DeleteModules() throws Exception
   {
      // The delete confirmation wizard is answered with Finish.
      onDialog(SchemaSupport::finish);
      run(new DeleteModulesActionDelegate(), named(schema(), "sales"));
      commit();
      showModules(false);
      assertEquals(list("Default"), names(schema()));
      assertFalse(federationFile().contains("sales"));
   }

   @Test
   public void job56AddANameSpace() throws Exception
   {
      onDialog(shell -> {
         // The typed dotted name "com.acme" becomes the node named com_acme, as the lookup below
         // shows.
         type(shell, 0, "com.acme");
         finish(shell);
      });
      run(new AddNameSpaceActionDelegate(), schema());
      assertNotNull(named(schema().getChildren(true)[0], "com_acme"));
      commit();
      assertNotNull(nameSpace("com_acme"));
   }

   @Test
   public void job57RenameANameSpace() throws Exception
   {
      CorePlugin.openEditor(nameSpace("com_acme"), true);
      Object section = field(activeEditor(), "mNameSpacesSection");
      ColumnViewer table = (ColumnViewer) field(section, "mNameSpacesTable");
      // Column 1 of the namespaces table holds the dotted name, which the cell editor starts from.
      table.editElement(nameSpace("com_acme"), 1);
      Text text = (Text) table.getCellEditors()[1].getControl();
      assertEquals("com.acme", text.getText());
      text.append("2");
      // DefaultSelection on the cell editor's Text is the Enter key applying the edit. The row
      // then shows the new name in braces, {com.acme2}.
      text.notifyListeners(SWT.DefaultSelection, new Event());
      assertEquals("{com.acme2}", ((Table) table.getControl()).getItem(0).getText(1));
      // A second rename, through edit() and the name column, leaves no com_acme node; the class
      // below goes into the namespace now called com_shop.
      edit(table, nameSpace("com_acme2"), "name", "com.shop");
      assertNull(named(schema().getChildren(true)[0], "com_acme"));
      addClass("com_shop", "Cart");
      commit();
      // The class's namespace attribute carries the underscored form, com_shop, not com.shop.
      assertEquals("com_shop", clazz("com_shop", "Cart").getAttribute("namespace"));
   }

   @Test
   public void job58DeleteNameSpaces() throws Exception
   {
      onDialog(SchemaSupport::finish);
      // Deleting the namespace takes its class Cart with it, so Cart is gone from the federation
      // file after commit.
      run(new DeleteNameSpacesActionDelegate(), nameSpace("com_shop"));
      commit();
      assertNull(named(schema().getChildren(true)[0], "com_shop"));
      assertFalse(federationFile().contains("Cart"));
   }

   @Test
   public void job59ExtractNameSpaces() throws Exception
   {
      // Extracting splits the prefix before the underscore off the class name: shop_Order in
      // Default becomes Order in a new namespace shop.
      addClass("Default", "shop_Order");
      commit();
      // Extraction runs on the whole schema and opens no dialog, so no onDialog step is queued.
      run(new ExtractNameSpaceActionDelegate(), schema());
      commit();
      assertEquals("Order", clazz("shop", "Order").getAttribute("name"));
      assertNull(named(nameSpace("Default"), "shop_Order"));
   }

   @Test
   public void job60MoveClassesToAnotherNameSpace() throws Exception
   {
      onDialog(shell -> {
         org.eclipse.swt.widgets.Table table = widget(shell, org.eclipse.swt.widgets.Table.class, 0);
         for (int i = 0; i < table.getItemCount(); i++)
         {
            // Only the row whose data prints as NameSpace and whose second column reads Default is
            // selected; the Selection event is sent by hand, since setSelection sends none.
            if (((IDomComponent) table.getItem(i).getData()).toString().equals("NameSpace")
                  && table.getItem(i).getText(1).equals("Default"))
            {
               table.setSelection(i);
               table.notifyListeners(SWT.Selection, new Event());
            }
         }
         finish(shell);
      });
      // Moves Order from shop back to Default, where job63 deletes it.
      run(new ChangeNameSpaceActionDelegate(), clazz("shop", "Order"));
      commit();
      assertEquals("Default", clazz("Default", "Order").getAttribute("namespace"));
   }

   @Test
   public void job61AddAClass() throws Exception
   {
      onDialog(shell -> {
         type(shell, 0, "Person");
         finish(shell);
      });
      run(new AddClassActionDelegate(), nameSpace("Default"));
      IDomComponent person = clazz("Default", "Person");
      // Before commit, the new class's shape is a proposal and persistent-capable.
      assertEquals("true", shape(person).getAttribute("isProposed"));
      assertEquals("true", shape(person).getAttribute("persistentCapable"));
      commit();
      person = clazz("Default", "Person");
      // After commit, the class is looked up again for its committed state: a type number below
      // 950000, a shape no longer proposed, and ooObj as its first base.
      assertTrue(Integer.parseInt(person.getAttribute("typeNumber")) < 950000);
      assertEquals("false", shape(person).getAttribute("isProposed"));
      assertEquals("ooObj", ((IDomComponent) section(person, 0).getChildren(true)[0]).getAttribute("baseShapeName"));
   }

   @Test
   public void job62RenameAClass() throws Exception
   {
      CorePlugin.openEditor(clazz("Default", "Person"), true);
      // The class name field is reached through private editor fields by name.
      Text name = (Text) field(field(activeEditor(), "mClassSection"), "mClassNameEdit");
      // on screen the class's refresh as it evolves takes the focus from the name field
      IDomComponent person = clazz("Default", "Person");
      // The listener sends FocusOut on every event of the class. It is removed right after Enter
      // so that later jobs' events do not touch this editor's field.
      IEventListener focusLost = event -> name.notifyListeners(SWT.FocusOut, new Event());
      person.addEventListener(focusLost);
      name.setText("Customer");
      Event enter = new Event();
      // A KeyDown with character '\r' is the Enter key, which applies the typed name.
      enter.character = '\r';
      // The guard closes and records any dialog the rename opens, so noStrayDialog fails the job
      // instead of leaving it hanging.
      guard();
      name.notifyListeners(SWT.KeyDown, enter);
      person.removeEventListener(focusLost);
      noStrayDialog();
      IDomComponent customer = clazz("Default", "Customer");
      // The renamed class holds two shapes, the latest first. That shape carries the new name and
      // keeps ooObj as its base.
      assertEquals(2, customer.getChildren(true).length);
      assertEquals("Customer", shape(customer).getAttribute("name"));
      assertEquals(list("ooObj"), bases(customer));
      commit();
      assertTrue(federationFile().contains("name=\"Customer\""));
      assertNotNull(named(nameSpace("Default"), "Customer"));
      assertNull(named(nameSpace("Default"), "Person"));
   }

   @Test
   public void job63DeleteAClass() throws Exception
   {
      onDialog(SchemaSupport::finish);
      run(new DeleteClassActionDelegate(), clazz("Default", "Order"));
      // Either result passes: the class gone at once, or still present with markedDeleted true
      // until the commit removes it.
      assertEquals("true", named(nameSpace("Default"), "Order") == null ? "true"
            : named(nameSpace("Default"), "Order").getAttribute("markedDeleted"));
      commit();
      assertNull(named(nameSpace("Default"), "Order"));
   }

   @Test
   public void job64AddMembers() throws Exception
   {
      addMembers(clazz("Default", "Customer"), "int32", "String");
      IDomComponent customer = clazz("Default", "Customer");
      assertEquals(list("newMember0", "newMember1"), members(customer));
      // Before commit, the first added member is marked new.
      assertEquals("true", ((IDomComponent) section(customer, 1).getChildren(true)[0]).getAttribute("isNew"));
      commit();
      assertEquals(list("newMember0", "newMember1"), members(clazz("Default", "Customer")));
   }

   @Test
   public void job65EditAMember() throws Exception
   {
      IDomComponent customer = clazz("Default", "Customer");
      IDomComponent member = named(section(customer, 1), "newMember0");
      CorePlugin.openEditor(member, true);
      Object section = field(activeEditor(), "mMembersSection");
      ColumnViewer table = (ColumnViewer) field(section, "mTable");
      // Renaming through the cell editor replaces the member node, so it is looked up again by its
      // new name.
      edit(table, member, "name", "age");
      member = named(section(customer, 1), "age");
      assertEquals("true", member.getAttribute("isProposed"));
      table.setSelection(new StructuredSelection(member), true);
      // The Selection event is sent by hand so that the member properties panel follows the
      // selection; setSelection alone sends none.
      table.getControl().notifyListeners(SWT.Selection, new Event());
      Combo type = (Combo) field(field(section, "mBasicMemberProperties"), "mBasicTypeCombo");
      // The combo is set by the index of "int64" among its items; indexOf gives -1 if that entry
      // is missing.
      type.select(List.of(type.getItems()).indexOf("int64"));
      type.notifyListeners(SWT.Selection, new Event());
      assertEquals("int64", named(section(customer, 1), "age").getAttribute("type"));
      commit();
      assertEquals("int64", named(section(clazz("Default", "Customer"), 1), "age").getAttribute("type"));
   }

   @Test
   public void job66SetAndClearAReferencedClass() throws Exception
   {
      addClass("Default", "Item");
      addMembers(clazz("Default", "Customer"), "ref");
      // Members added in earlier jobs took newMember0 and newMember1, so this one is newMember2;
      // later jobs go on to 3 and 4.
      IDomComponent ref = named(section(clazz("Default", "Customer"), 1), "newMember2");
      chooseClass("Item");
      run(new SetReferencedClassActionDelegate(), ref);
      assertEquals("Item", ref.getAttribute("referencedShapeName"));
      run(new ClearReferencedClassActionDelegate(), ref);
      // Clearing the reference sets the referenced shape number to 0.
      assertEquals("0", ref.getAttribute("referencedShapeNumber"));
      chooseClass("Item");
      // The reference is set again before commit because job72 navigates through it.
      run(new SetReferencedClassActionDelegate(), ref);
      commit();
      ref = named(section(clazz("Default", "Customer"), 1), "newMember2");
      // After commit, the member's referenced shape number equals Item's current shape number, and
      // referencedClass names the class.
      assertEquals(shape(clazz("Default", "Item")).getAttribute("shapeNumber"),
         ref.getAttribute("referencedShapeNumber"));
      assertEquals("Item", ref.getAttribute("referencedClass"));
   }

   @Test
   public void job67SetAndClearAnEmbeddedClass() throws Exception
   {
      // Address is added directly with the third argument false, unlike addClass, which passes
      // true.
      CommandProcessor.execute(new AddClassCommand((DomComponent) nameSpace("Default"), "Address", false));
      addMembers(clazz("Default", "Customer"), "Embedded (non-Java)");
      IDomComponent embedded = named(section(clazz("Default", "Customer"), 1), "newMember3");
      chooseClass("Address");
      run(new SetEmbeddedClassActionDelegate(), embedded);
      assertEquals("Address", embedded.getAttribute("embeddedShapeName"));
      run(new ClearEmbeddedClassActionDelegate(), embedded);
      assertEquals("0", embedded.getAttribute("embeddedShapeNumber"));
      chooseClass("Address");
      run(new SetEmbeddedClassActionDelegate(), embedded);
      commit();
      IDomComponent address = clazz("Default", "Address");
      // Section 3 of Address's latest shape lists its users; the first entry carries Customer's
      // shape number once the embedded member is committed.
      IDomComponent usedBy = (IDomComponent) section(address, 3).getChildren(true)[0];
      assertEquals(shape(clazz("Default", "Customer")).getAttribute("shapeNumber"),
         usedBy.getAttribute("shapeNumber"));
   }

   @Test
   public void job68SetAndClearAnInverseMember() throws Exception
   {
      addMembers(clazz("Default", "Customer"), "To-Many");
      IDomComponent orders = named(section(clazz("Default", "Customer"), 1), "newMember4");
      chooseClass("Item");
      run(new SetReferencedClassActionDelegate(), orders);
      // Setting the inverse member asks for the name of the member to create on the other end;
      // "owner" is typed.
      onDialog(shell -> {
         type(shell, 0, "owner");
         finish(shell);
      });
      run(new SetInverseMemberActionDelegate(), orders);
      IDomComponent owner = named(section(clazz("Default", "Item"), 1), "owner");
      assertEquals(list("owner", "true"), list(orders.getAttribute("inverseMemberName"),
         orders.getAttribute("isBidirectional")));
      // Both ends point at each other, and owner records that its inverse, newMember4, is to-many.
      assertEquals(list("newMember4", "true"), list(owner.getAttribute("inverseMemberName"),
         owner.getAttribute("inverseIsToMany")));
      commit();
      // The clear runs on a node looked up after the commit, not on the one held from before it.
      run(new ClearInverseMemberActionDelegate(), named(section(clazz("Default", "Customer"), 1), "newMember4"));
      orders = named(section(clazz("Default", "Customer"), 1), "newMember4");
      assertEquals(list("", "false"), list(orders.getAttribute("inverseMemberName"),
         orders.getAttribute("isBidirectional")));
      // the other end lets go too
      assertEquals("0", named(section(clazz("Default", "Item"), 1), "owner").getAttribute("inverseMemberId"));
      commit();
   }

   @Test
   public void job69RemoveMembers() throws Exception
   {
      onDialog(SchemaSupport::finish);
      // The confirmation is answered with Finish, and the member is gone at once, before any
      // commit.
      run(new RemoveMemberActionDelegate(), named(section(clazz("Default", "Customer"), 1), "newMember4"));
      assertNull(named(section(clazz("Default", "Customer"), 1), "newMember4"));
      commit();
      // The order left is age, newMember1, newMember2, newMember3, which job70 starts from.
      assertEquals(list("age", "newMember1", "newMember2", "newMember3"), members(clazz("Default", "Customer")));
   }

   @Test
   public void job70ReorderMembers() throws Exception
   {
      IDomComponent customer = clazz("Default", "Customer");
      CorePlugin.openEditor(customer, true);
      Object section = field(activeEditor(), "mMembersSection");
      ColumnViewer table = (ColumnViewer) field(section, "mTable");
      table.setSelection(new StructuredSelection(named(section(customer, 1), "newMember2")), true);
      table.getControl().notifyListeners(SWT.Selection, new Event());
      // Guarded because the move buttons work through the editor, where a dialog could appear.
      guard();
      ((Button) field(section, "mMoveUpButton")).notifyListeners(SWT.Selection, new Event());
      // Move up swaps newMember2 with the member above it: [age, newMember1, newMember2,
      // newMember3] becomes [age, newMember2, newMember1, newMember3].
      assertEquals(list("age", "newMember2", "newMember1", "newMember3"), members(customer));
      table.setSelection(new StructuredSelection(named(section(customer, 1), "age")), true);
      table.getControl().notifyListeners(SWT.Selection, new Event());
      ((Button) field(section, "mMoveDownButton")).notifyListeners(SWT.Selection, new Event());
      // Move down swaps age with newMember2 below it, giving [newMember2, age, newMember1,
      // newMember3].
      assertEquals(list("newMember2", "age", "newMember1", "newMember3"), members(customer));
      // Two adjacent members move down as a block: age and newMember1 pass newMember3, giving
      // [newMember2, newMember3, age, newMember1].
      table.setSelection(new StructuredSelection(List.of(named(section(customer, 1), "age"),
            named(section(customer, 1), "newMember1"))), true);
      table.getControl().notifyListeners(SWT.Selection, new Event());
      ((Button) field(section, "mMoveDownButton")).notifyListeners(SWT.Selection, new Event());
      assertEquals(list("newMember2", "newMember3", "age", "newMember1"), members(customer));
      commit();
      assertEquals(list("newMember2", "newMember3", "age", "newMember1"), members(clazz("Default", "Customer")));
   }

   @Test
   public void job71AddMoveAndRemoveBaseClasses() throws Exception
   {
      IDomComponent item = clazz("Default", "Item");
      chooseClass("Address");
      // A new base is added after the existing ones, so Address comes second, after ooObj.
      run(new AddBaseClassActionDelegate(), section(item, 0));
      assertEquals(list("ooObj", "Address"), bases(item));
      IDomComponent address = (IDomComponent) section(item, 0).getChildren(true)[1];
      // Moving Address up puts it first, so index 0 of the bases section is Address from here on.
      run(new MoveUpActionDelegate(), address);
      assertEquals(list("Address", "ooObj"), bases(item));
      CorePlugin.openEditor(item, true);
      ColumnViewer table = (ColumnViewer) field(field(activeEditor(), "mBaseSection"), "mTable");
      // The cell modifier is called with value 1, which the visibility column turns into
      // "protected".
      table.getCellModifier().modify(address, "visibility", 1);
      assertEquals("protected", address.getAttribute("visibility"));
      commit();
      item = clazz("Default", "Item");
      assertEquals("protected", ((IDomComponent) section(item, 0).getChildren(true)[0]).getAttribute("visibility"));
      onDialog(SchemaSupport::finish);
      // After the commit, the first base is Address again; removing it leaves only ooObj.
      run(new RemoveBaseClassActionDelegate(), section(item, 0).getChildren(true)[0]);
      commit();
      assertEquals(list("ooObj"), bases(clazz("Default", "Item")));
   }

   @Test
   public void job72NavigateTheSchema() throws Exception
   {
      IDomComponent customer = clazz("Default", "Customer");
      IDomComponent item = clazz("Default", "Item");
      IDomComponent ooObj = clazz("Default", "ooObj");
      IModelComponent[] itemShapes = item.getChildren(true);
      assertEquals(ooObj, navigate(new BaseNavActionDelegate(), section(item, 0).getChildren(true)[0]));
      assertEquals(item, navigate(new RefNavActionDelegate(), named(section(customer, 1), "newMember2")));
      assertEquals(clazz("Default", "Address"), navigate(new EmbeddedNavActionDelegate(),
         named(section(customer, 1), "newMember3")));
      // The used-by entry is read from Item's last shape, not from shape(), which is its first
      // child.
      IModelComponent usedBy = ((IDomComponent) itemShapes[itemShapes.length - 1]).getChildren(true)[3];
      assertEquals(customer, navigate(new UsedByNavActionDelegate(), usedBy.getChildren(true)[0]));
      // Only the derived entry of ooObj whose derivedShapeNumber matches Item's current shape is
      // navigated; if none matches, this loop asserts nothing.
      for (IModelComponent derived : section(ooObj, 2).getChildren(true))
      {
         String number = ((IDomComponent) derived).getAttribute("derivedShapeNumber");
         if (number.equals(shape(item).getAttribute("shapeNumber")))
         {
            assertEquals(item, navigate(new DerivedNavActionDelegate(), derived));
         }
      }
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
   }

   @Test
   public void job73CommitFromTheSchemaMenu() throws Exception
   {
      IAction commit = schemaMenuAction(ICommandIds.CMD_SCHEMA_COMMIT);
      // The Schema menu's commit entry is enabled only while changes are pending: it is off before
      // the new class and after the commit.
      assertFalse(commit.isEnabled());
      addClass("Default", "Invoice");
      assertTrue(commit.isEnabled());
      onDialog(SchemaSupport::finish);
      guard();
      // Running the menu action opens the commit wizard, which the queued step finishes; the guard
      // closes any other dialog.
      commit.run();
      noStrayDialog();
      assertFalse(commit.isEnabled());
      assertEquals("false", shape(clazz("Default", "Invoice")).getAttribute("isProposed"));
      assertTrue(federationFile().contains("name=\"Invoice\""));
   }

   @Test
   public void job74AbortFromTheContextMenu() throws Exception
   {
      IAction abort = schemaMenuAction(ICommandIds.CMD_SCHEMA_ABORT);
      addMembers(clazz("Default", "Invoice"), "float64");
      assertTrue(abort.isEnabled());
      // The abort dialog asks a yes/no question and is answered with Yes.
      onDialog(shell -> press(shell, IDialogConstants.YES_LABEL));
      run(new AbortSchemaChangesActionDelegate(), schema());
      noStrayDialog();
      assertFalse(abort.isEnabled());
      IDomComponent invoice = clazz("Default", "Invoice");
      // Abort drops the members added since the last commit: Invoice is back to a single shape
      // with no members.
      assertEquals(1, invoice.getChildren(true).length);
      assertEquals(List.of(), members(invoice));
   }

   // ----------------------------------------------------------------------------------------- rules ----

   @Test
   public void ruleAbortRestoresTheSchema() throws Exception
   {
      IDomComponent customer = clazz("Default", "Customer");
      // The shape and member names are captured so the state after abort can be compared with
      // them.
      IDomComponent shape = shape(customer);
      List<String> members = members(customer);
      addClass("Default", "tmp_Draft");
      run(new ExtractNameSpaceActionDelegate(), schema());
      onDialog(SchemaSupport::finish);
      run(new DeleteClassActionDelegate(), clazz("Default", "Item"));
      // The renaming command is applied to the proposed copy of age, which getProposedMember
      // returns, not to the activated member.
      IDomComponent age = EvolveUtil.getProposedMember(named(section(customer, 1), "age"));
      CommandProcessor.execute(new SetAttributeValueCommand(age, "name", "years"));
      assertEquals("Draft", clazz("tmp", "Draft").getAttribute("name"));
      // None of these proposals reaches the federation file before a commit.
      assertFalse(federationFile().contains("Draft"));

      // Abort undoes each kind of change: the extracted namespace, the deletion mark, the evolved
      // shape and the member rename.
      abort();
      assertNull(named(schema().getChildren(true)[0], "tmp"));
      assertEquals("false", clazz("Default", "Item").getAttribute("markedDeleted"));
      assertEquals(shape, shape(customer));
      assertEquals("false", shape.getAttribute("isProposed"));
      assertEquals(members, members(customer));
   }

   @Test
   public void ruleCommitIsRefusedWhileTheEngineReportsAnIssue() throws Exception
   {
      // A ref member with no referenced class set is a change the engine reports as an issue,
      // which blocks the commit.
      addMembers(clazz("Default", "Invoice"), "ref");
      CommitChangesWizard wizard = new CommitChangesWizard(schema());
      WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
      dialog.setBlockOnOpen(false);
      dialog.open();
      // With an issue reported, the wizard opens on the issues page and cannot finish.
      assertInstanceOf(SchemaIssuesWizardPage.class, wizard.getPages()[0]);
      assertFalse(wizard.canFinish());
      List<String> errors = new ArrayList<>();
      // performFinish opens an error dialog. The step records its title and closes it, so the
      // blocked call can return false.
      onDialog(shell -> {
         errors.add(shell.getText());
         shell.close();
      });
      assertFalse(wizard.performFinish());
      dialog.close();
      assertEquals(list("Activate Schema Changes Error"), errors);
      assertEquals("true", shape(clazz("Default", "Invoice")).getAttribute("isProposed"));
      // The refused change is aborted so that later tests start from the committed schema.
      abort();
   }

   @Test
   public void ruleEvolvingAClassCopiesItsMembers() throws Exception
   {
      IDomComponent customer = clazz("Default", "Customer");
      IModelComponent[] activated = section(customer, 1).getChildren(true);
      // Asking for the proposed shape evolves the class: the proposal becomes its first child, and
      // the activated shape moves to index 1 with another shape number.
      IDomComponent proposed = EvolveUtil.getProposedShape(shape(customer));
      assertEquals(proposed, shape(customer));
      assertNotEquals(((IDomComponent) customer.getChildren(true)[1]).getAttribute("shapeNumber"),
         proposed.getAttribute("shapeNumber"));
      IModelComponent[] copies = ((IDomComponent) proposed.getChildren(true)[1]).getChildren(true);
      assertEquals(activated.length, copies.length);
      // Each copied member matches its activated original on id, name, type and position, and is a
      // proposal without being new.
      for (int i = 0; i < copies.length; i++)
      {
         for (String attribute : new String[] {"id", "name", "type", "position"})
         {
            assertEquals(((IDomComponent) activated[i]).getAttribute(attribute),
               ((IDomComponent) copies[i]).getAttribute(attribute), attribute);
         }
         assertEquals(list("false", "true"), list(((IDomComponent) copies[i]).getAttribute("isNew"),
            ((IDomComponent) copies[i]).getAttribute("isProposed")));
      }
      abort();
   }

   @Test
   public void ruleWizardsRefuseBadNames() throws Exception
   {
      // Each row holds a wizard, the node it is opened on, the name typed, and the expected
      // message, or null when the name is accepted.
      Object[][] cases = {{new AddModuleWizard(), schema(), "9sales",
            com.dorvevik.assist.schema.MessageUtil.getString("InvalidModuleName")},
            {new AddNameSpaceWizard(), schema().getChildren(true)[0], "objy.util",
                  com.dorvevik.assist.schema.wizards.MessageUtil.getString("CannotCreateInternalNameSpace")},
            {new AddClassWizard(), nameSpace("Default"), " ",
                  com.dorvevik.assist.schema.MessageUtil.getString("ClassNameEmpty")},
            {new AddClassWizard(), nameSpace("Default"), "Receipt", null}};
      for (Object[] test : cases)
      {
         Wizard wizard = (Wizard) test[0];
         // init is looked up by reflection because Wizard itself does not declare it; each wizard
         // here has init(IWorkbench, IStructuredSelection).
         wizard.getClass().getMethod("init", IWorkbench.class, IStructuredSelection.class).invoke(wizard,
            PlatformUI.getWorkbench(), new StructuredSelection(test[1]));
         WizardDialog dialog = new WizardDialog(explorerPart().getSite().getShell(), wizard);
         dialog.setBlockOnOpen(false);
         dialog.open();
         type(dialog.getShell(), 0, (String) test[2]);
         WizardPage page = (WizardPage) wizard.getPages()[0];
         // The page is complete exactly when no message is expected.
         assertEquals(test[3] == null, page.isPageComplete(), (String) test[2]);
         // The error message is compared when there is one, else the plain message, which must be
         // null for an accepted name.
         assertEquals(test[3], page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage());
         dialog.close();
      }
   }
}
