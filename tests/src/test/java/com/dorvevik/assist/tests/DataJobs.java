/*
 * End-to-end tests of the data plug-in. Each test builds its own database, container and object
 * through DataSupport, then drives the workbench as a user would: it runs context-menu action
 * delegates on model nodes, answers the wizard or error dialog an action opens, and types into the
 * value cells of the object page. Most tests then call reconnect, so the nodes are rebuilt from
 * the federation, and look the changed node up again by oid before asserting. The helpers at the
 * end share the workbench's active page. A test opens a node's editor before reading that node's
 * viewer, and wraps each action that opens a dialog in answer together with the steps for that
 * dialog.
 */
package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.DataSupport.answer;
import static com.dorvevik.assist.tests.DataSupport.container;
import static com.dorvevik.assist.tests.DataSupport.data;
import static com.dorvevik.assist.tests.DataSupport.db;
import static com.dorvevik.assist.tests.DataSupport.object;
import static com.dorvevik.assist.tests.DataSupport.run;
import static com.dorvevik.assist.tests.DataSupport.viewer;
import static com.dorvevik.assist.tests.JobSupport.find;
import static com.dorvevik.assist.tests.JobSupport.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.editors.IModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.data.actions.AddContainerActionDelegate;
import com.dorvevik.assist.data.actions.AddNameScopeActionDelegate;
import com.dorvevik.assist.data.actions.AddObjectActionDelegate;
import com.dorvevik.assist.data.actions.AddRefsActionDelegate;
import com.dorvevik.assist.data.actions.ClearRefActionDelegate;
import com.dorvevik.assist.data.actions.DeleteContainersActionDelegate;
import com.dorvevik.assist.data.actions.DeleteDbsActionDelegate;
import com.dorvevik.assist.data.actions.DeleteObjectsActionDelegate;
import com.dorvevik.assist.data.actions.RemoveNameScopesActionDelegate;
import com.dorvevik.assist.data.actions.RemoveNamedObjectsActionDelegate;
import com.dorvevik.assist.data.actions.RemoveRelElementsActionDelegate;
import com.dorvevik.assist.data.actions.RemoveVArrayElementsActionDelegate;
import com.dorvevik.assist.data.actions.SetReadOnlyActionDelegate;
import com.dorvevik.assist.data.actions.SetReadWriteActionDelegate;
import com.dorvevik.assist.data.actions.SetRefActionDelegate;
import com.dorvevik.assist.data.editors.ContainerDataEditor;
import com.dorvevik.assist.data.editors.DataEditor;
import com.dorvevik.assist.data.editors.DbDataEditor;
import com.dorvevik.assist.data.editors.ObjectEditor;
import com.dorvevik.assist.data.presentation.IAttributePresentation;
import com.dorvevik.assist.query.editors.EditableQuerySection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.junit.jupiter.api.Test;

/**
 * Browsing and editing the data of a federation (databases, containers, objects, their member values,
 * references, names and name scopes) through the data plug-in's editors, context-menu actions and wizards.
 */
public class DataJobs
{
   /** The tree shows Data > database > container > object, and each opens in its editor. */
   @Test
   public void c26BrowseDataInTheTreeAndEditors() throws Exception
   {
      // Fresh fixtures under a database named for this test, so the other tests' data does not
      // change the rows counted here.
      IDomComponent db = db("browse");
      IDomComponent container = container(db, "browsed");
      IDomComponent object = object(container, "ooObj");

      // The walk starts at the tree's first root item and goes one level down per node. Each level
      // is expanded through StartJobs and its child is matched by identity, so the fixture nodes
      // must be the same instances the explorer shows.
      TreeViewer explorer = JobSupport.explorer();
      TreeItem item = explorer.getTree().getItem(0);
      for (Object node : new Object[] {JobSupport.fd(), data(), db, container, object})
      {
         item = item(StartJobs.expand(item), node);
      }

      // Each open returns the active editor. Its table must then list the child made one level
      // down, which ties the editor kind to the data the page reads.
      assertTrue(open(data()) instanceof DataEditor);
      assertTrue(rows(viewer(TableViewer.class, data())).contains(db));
      assertTrue(open(db) instanceof DbDataEditor);
      assertTrue(rows(viewer(TableViewer.class, db)).contains(container));
      assertTrue(open(container) instanceof ContainerDataEditor);
      assertTrue(rows(viewer(TableViewer.class, container)).contains(object));
      assertTrue(open(object) instanceof ObjectEditor);
      viewer(TableTreeViewer.class, object);
   }

   /** Set Read-Only / Set Read-Write on a database of the data side, offered by its state, kept. */
   @Test
   public void c27SetDatabaseReadOnlyAndReadWrite() throws Exception
   {
      IDomComponent db = db("guarded");
      // The database node is also the filter that decides by its isReadOnly attribute whether Set
      // Read-Only or Set Read-Write is offered. A true value for "false" means Set Read-Only is
      // offered now.
      IActionFilter filter = (IActionFilter) db;
      assertTrue(filter.testAttribute(db, "isReadOnly", "false"));

      run(new SetReadOnlyActionDelegate(), db);
      // The filter reflects the change at once, before any reconnect.
      assertTrue(filter.testAttribute(db, "isReadOnly", "true"));
      reconnect();
      // After the reconnect the old node is not reused; the database is looked up again by name.
      db = db("guarded");
      assertEquals("true", db.getAttribute("isReadOnly"));
      // The catalog's entry for the same oid agrees with the data side.
      assertEquals("true", find(dbs(), "oid", db.getAttribute("oid")).getAttribute("isReadOnly"));

      // Runs on the node read after the reconnect, then reconnects again so the false value is
      // read back from the federation.
      run(new SetReadWriteActionDelegate(), db);
      reconnect();
      assertEquals("false", db("guarded").getAttribute("isReadOnly"));
   }

   /** Delete Database(s) on the data side removes the database from Data and from the catalog. */
   @Test
   public void c28DeleteDatabasesFromTheDataSide() throws Exception
   {
      IDomComponent db = db("doomed");
      // The oid is kept now because the node is gone after the delete.
      String oid = db.getAttribute("oid");
      // with the database's page open, which closes
      IEditorPart page = open(db);
      // The delete asks for confirmation in a wizard, which is finished.
      answer(WizardDialog.class, DataSupport::finish, () -> run(new DeleteDbsActionDelegate(), db));
      // The database's open editor must have been closed by the delete.
      assertFalse(List.of(CorePlugin.getActivePage().getEditors()).contains(page));

      // Checked both before and after the reconnect, so neither the in-memory tree nor the stored
      // catalog keeps the database.
      assertNull(find(data(), "oid", oid));
      assertNull(find(dbs(), "oid", oid));
      reconnect();
      assertNull(find(data(), "oid", oid));
      assertNull(find(dbs(), "oid", oid));
   }

   /** Add Container with a count and a system name makes numbered containers with the sizes given. */
   @Test
   public void c29AddContainers() throws Exception
   {
      IDomComponent containers = db("containers");
      // The count before the change, to check that exactly two containers are added.
      int count = Integer.parseInt(containers.getAttribute("numberOfContainers"));
      // By the indexes the rules test below uses for the same page, field 2 holds the pages and
      // field 5 the number to add. So "pair" with 3 pages and 2 to add should yield containers
      // pair_0 and pair_1 of 3 pages each.
      answer(WizardDialog.class, d -> {
         List<Text> texts = widgets(d.getShell(), Text.class);
         texts.get(0).setText("pair");
         texts.get(2).setText("3");
         texts.get(5).setText("2");
         DataSupport.finish(d);
      }, () -> run(new AddContainerActionDelegate(), containers));

      reconnect();
      IDomComponent db = db("containers");
      for (String name : new String[] {"pair_0", "pair_1"})
      {
         IDomComponent container = find(db, "systemName", name);
         assertNotNull(container, name);
         assertEquals("ooContObj", container.getAttribute("class"));
         assertEquals("3", container.getAttribute("numberOfPhysicalPages"));
      }
      // Two containers added: with count 4 before, the database reports 6.
      assertEquals(Integer.toString(count + 2), db.getAttribute("numberOfContainers"));
   }

   /** Delete Container(s) removes the container with its objects. */
   @Test
   public void c30DeleteContainers() throws Exception
   {
      IDomComponent db = db("containers");
      IDomComponent container = container(db, "gone");
      String oid = container.getAttribute("oid");
      // The container holds an object, so the delete is tested on a container that is not empty.
      object(container, "ooObj");
      IEditorPart page = open(container);
      answer(WizardDialog.class, DataSupport::finish, () -> run(new DeleteContainersActionDelegate(), container));
      assertFalse(List.of(CorePlugin.getActivePage().getEditors()).contains(page));

      // Checked without a reconnect first, then on the database read again.
      assertNull(find(db, "oid", oid));
      reconnect();
      assertNull(find(db("containers"), "oid", oid));
   }

   /** Add Object adds an object of the chosen class and opens it. */
   @Test
   public void c31AddObjects() throws Exception
   {
      IDomComponent container = container(db("objects"), "things");
      // The oids present before, to single out the object the wizard adds.
      List<String> before = DataSupport.oids(container);
      answer(WizardDialog.class, d -> {
         // The first text field takes the class name.
         widgets(d.getShell(), Text.class).get(0).setText("ooObj");
         DataSupport.finish(d);
      }, () -> run(new AddObjectActionDelegate(), container));

      // Finishing Add Object leaves the new object open as the active editor, so its oid is read
      // from there.
      IEditorPart editor = CorePlugin.getActivePage().getActiveEditor();
      assertTrue(editor instanceof ObjectEditor);
      String oid = ((IDomComponent) ((IModelComponentEditor) editor).getModelComponent()).getAttribute("oid");
      assertTrue(!before.contains(oid), oid);
      reconnect();
      // The new object must still be in its container after the reconnect, with the class typed in
      // the wizard.
      IDomComponent object = find(container(db("objects"), "things"), "oid", oid);
      assertEquals("ooObj", object.getAttribute("class"));
   }

   /** Delete Object(s) removes the selected objects. */
   @Test
   public void c32DeleteObjects() throws Exception
   {
      IDomComponent container = container(db("objects"), "things");
      IDomComponent first = object(container, "ooObj");
      IDomComponent second = object(container, "ooObj");
      List<String> oids = List.of(first.getAttribute("oid"), second.getAttribute("oid"));
      // listed as hits of a query first, they are still removed from their container
      EditableQuerySection query = QuerySupport.section(QuerySupport.openQuery(container));
      QuerySupport.chooseClass(query, "ooObj");
      QuerySupport.press(query, "mExecuteQueryButton");
      List<String> hits = new ArrayList<>();
      // Each hit row's data is the object node, read here for its oid.
      for (TableItem hit : query.getQueryResultTable().getTable().getItems())
      {
         hits.add(((IDomComponent) hit.getData()).getAttribute("oid"));
      }
      assertTrue(hits.containsAll(oids), hits.toString());
      IEditorPart page = open(first);
      // Both objects are passed in one run, as a multiple selection.
      answer(WizardDialog.class, DataSupport::finish, () -> run(new DeleteObjectsActionDelegate(), first, second));
      assertFalse(List.of(CorePlugin.getActivePage().getEditors()).contains(page));

      reconnect();
      List<String> left = DataSupport.oids(container(db("objects"), "things"));
      // Neither deleted oid may remain, while other objects of the container may.
      assertTrue(left.stream().noneMatch(oids::contains), left.toString());
   }

   /**
    * Numbers typed into the value cells of the object page are stored (a quoted char as its code), also those
    * of inherited and embedded members and of array elements.
    */
   @Test
   public void c33EditNumbersInTheObjectPage() throws Exception
   {
      // A new Gadget, open in its editor, whose members start at their initial values.
      IDomComponent gadget = gadget();
      TableTreeViewer table = viewer(TableTreeViewer.class, gadget);
      type(table, member(gadget, "count"), "42");
      type(table, member(gadget, "ratio"), "2.5");
      // A quoted character is stored as its code: 'A' is read back below as 65.
      type(table, member(gadget, "letter"), "'A'");
      type(table, member(gadget, "weight"), "-7");
      // The flag member is edited in a combo. Index 1 is chosen and committed with
      // DefaultSelection, and it reads back as "true".
      CCombo flag = (CCombo) edit(table, member(gadget, "flag")).getControl();
      flag.select(1);
      flag.notifyListeners(SWT.DefaultSelection, new Event());
      // Expanding the embedded member one level creates the row of its child x, which is needed
      // before that cell can be edited.
      table.expandToLevel(member(gadget, "spot"), 1);
      type(table, member(member(gadget, "spot"), "x"), "12");
      table.expandToLevel(member(gadget, "triple"), 1);
      // Only the array element at index 1 is set, so the assert below expects 0, 5, 0.
      type(table, (IDomComponent) member(gadget, "triple").getChildren(true)[1], "5");

      // Reconnects and reopens the object, so every assertion below reads stored values.
      gadget = reread(gadget);
      assertEquals(List.of("42", "2.5", "65", "-7", "true"), values(gadget, "count", "ratio", "letter", "weight", "flag"));
      assertEquals(List.of("12"), values(member(gadget, "spot"), "x"));
      assertEquals(List.of("BasicElement 0", "BasicElement 5", "BasicElement 0"),
            describe(member(gadget, "triple"), "intValue"));
      // The page shows the code and the character in braces. The read-only rule test sees a bare
      // "0" where an editable database shows "{0}".
      assertEquals("{65 'A'}", label(viewer(TableTreeViewer.class, gadget), member(gadget, "letter")));
   }

   /** Strings are edited in the string wizard, also as hex digits, which are shown decoded. */
   @Test
   public void c33EditStringsAlsoInHex() throws Exception
   {
      IDomComponent gadget = gadget();
      TableTreeViewer table = viewer(TableTreeViewer.class, gadget);
      answer(WizardDialog.class, d -> {
         widgets(d.getShell(), Text.class).get(0).setText("plain text");
         DataSupport.finish(d);
      }, () -> press(edit(table, member(gadget, "label"))));
      IDomComponent again = reread(gadget);
      assertEquals("plain text", value(member(again, "label")));

      // A new viewer is fetched because reread opened the object again in a fresh editor.
      TableTreeViewer shown = viewer(TableTreeViewer.class, again);
      answer(WizardDialog.class, d -> {
         DataSupport.click(JobSupport.button(d.getShell(), "Edit as HEX"));
         Text text = widgets(d.getShell(), Text.class).get(0);
         // The hex field shows the stored text. Whitespace is removed and the digits are
         // uppercased so the display's spacing and case do not matter.
         assertEquals("706C61696E2074657874", text.getText().replaceAll("\\s", "").toUpperCase());
         // Entered in hex form. The assertions below expect hexRepresentation to be set and the
         // value returned as the decoded text.
         text.setText("414243");
         DataSupport.finish(d);
      }, () -> press(edit(shown, member(again, "label"))));
      IDomComponent label = member(reread(gadget), "label");
      assertEquals("true", label.getAttribute("hexRepresentation"));
      assertEquals("ABC", value(label));
   }

   /** Dates, times and date-times are picked in the date/time wizard; intervals are typed. */
   @Test
   public void c33EditDatesAndTimes() throws Exception
   {
      IDomComponent gadget = gadget();
      TableTreeViewer table = viewer(TableTreeViewer.class, gadget);
      answer(WizardDialog.class, d -> {
         // SWT DateTime months count from 0, so month 1 is February: the date reads back as
         // 2/29/2024.
         widgets(d.getShell(), DateTime.class).get(0).setDate(2024, 1, 29);
         DataSupport.finish(d);
      }, () -> press(edit(table, member(gadget, "made"))));
      answer(WizardDialog.class, d -> {
         // 13:05:09 reads back as " 1:5:9 pm": 12-hour clock, fields not zero-padded, with a
         // leading space.
         widgets(d.getShell(), DateTime.class).get(0).setTime(13, 5, 9);
         DataSupport.finish(d);
      }, () -> press(edit(table, member(gadget, "at"))));
      answer(WizardDialog.class, d -> {
         List<DateTime> fields = widgets(d.getShell(), DateTime.class);
         // In the date-time wizard the first DateTime is the time and the second the date. Month
         // 11 is December, so the stamp reads back as "12/31/1999 0:30:0 am".
         fields.get(0).setTime(0, 30, 0);
         fields.get(1).setDate(1999, 11, 31);
         DataSupport.finish(d);
      }, () -> press(edit(table, member(gadget, "stamp"))));
      answer(WizardDialog.class, d -> {
         // Intervals have no picker; the text is typed and stored as given.
         widgets(d.getShell(), Text.class).get(0).setText("3 days");
         DataSupport.finish(d);
      }, () -> press(edit(table, member(gadget, "span"))));

      assertEquals(List.of("2/29/2024", " 1:5:9 pm", "12/31/1999 0:30:0 am", "3 days"),
            values(reread(gadget), "made", "at", "stamp", "span"));
   }

   /** Set Reference picks an object of the specified class from a query; Clear Reference nulls it. */
   @Test
   public void c34SetAndClearAReference() throws Exception
   {
      IDomComponent gadget = gadget();
      // The object the reference will point to, of class Part, in the same container as the
      // gadget.
      IDomComponent part = object(container(db("values"), "gadgets"), "Part");
      // The same steps for two reference members, both expected to accept a Part.
      for (String name : new String[] {"part", "holder"})
      {
         IDomComponent reference = member(gadget, name);
         // pick runs the wizard's query and selects the Part in its results before finishing.
         answer(WizardDialog.class, d -> pick(d, part), () -> run(new SetRefActionDelegate(), reference));
         IDomComponent again = reread(gadget);
         IDomComponent set = member(again, name);
         // The reference now carries the target's oid and class.
         assertEquals(List.of(part.getAttribute("oid"), "Part"), List.of(set.getAttribute("oid"), set.getAttribute("class")));

         // a double-click on the reference opens the object it refers to
         TableTreeViewer table = viewer(TableTreeViewer.class, again);
         // The double-click acts on the viewer's selection, so the reference is selected first.
         table.setSelection(new StructuredSelection(set));
         table.getTree().notifyListeners(SWT.MouseDoubleClick, new Event());
         assertEquals(part.getAttribute("oid"), ((IDomComponent) shown()).getAttribute("oid"));

         run(new ClearRefActionDelegate(), set);
         // A cleared reference reads back with the oid 0-0-0-0.
         assertEquals("0-0-0-0", member(reread(gadget), name).getAttribute("oid"));
      }
   }

   /** Add References appends the picked objects to a to-many relationship and to a variable array of refs. */
   @Test
   public void c35AddReferencesToManyAndToAnArray() throws Exception
   {
      IDomComponent gadget = gadget();
      IDomComponent container = container(db("values"), "gadgets");
      IDomComponent first = object(container, "Part");
      IDomComponent second = object(container, "Part");
      // One to-many relationship and one variable array of references, filled by the same action.
      for (String name : new String[] {"parts", "spares"})
      {
         IDomComponent owner = member(gadget, name);
         // Both Parts are picked at once.
         answer(WizardDialog.class, d -> pick(d, first, second), () -> run(new AddRefsActionDelegate(), owner));
         IDomComponent added = member(reread(gadget), name);
         assertEquals("2", added.getAttribute("size"));
         // The elements are indexed from 0 in the order the objects were picked.
         assertEquals(List.of("RefElement 0 " + first.getAttribute("oid"), "RefElement 1 " + second.getAttribute("oid")),
               describe(added, "index", "oid"));
      }
   }

   /** Relationship elements and variable-array elements are removed; a variable array is resized by its value. */
   @Test
   public void c36RemoveRelationshipAndArrayElements() throws Exception
   {
      IDomComponent gadget = gadget();
      IDomComponent container = container(db("values"), "gadgets");
      IDomComponent first = object(container, "Part");
      IDomComponent second = object(container, "Part");
      IDomComponent parts = member(gadget, "parts");
      answer(WizardDialog.class, d -> pick(d, first, second), () -> run(new AddRefsActionDelegate(), parts));
      // Typing 3 into a variable array's value cell resizes it to three elements.
      type(viewer(TableTreeViewer.class, gadget), member(gadget, "codes"), "3");
      gadget = reread(gadget);
      assertEquals("3", member(gadget, "codes").getAttribute("size"));

      // Removes the first relationship element, which refers to the first Part.
      IModelComponent relElement = member(gadget, "parts").getChildren(true)[0];
      answer(WizardDialog.class, DataSupport::finish, () -> run(new RemoveRelElementsActionDelegate(), relElement));
      // Removes the middle element of the three-element array.
      IModelComponent arrayElement = member(gadget, "codes").getChildren(true)[1];
      answer(WizardDialog.class, DataSupport::finish, () -> run(new RemoveVArrayElementsActionDelegate(), arrayElement));

      gadget = reread(gadget);
      // The second Part remains and is renumbered to index 0.
      assertEquals(List.of("RefElement 0 " + second.getAttribute("oid")), describe(member(gadget, "parts"), "index", "oid"));
      assertEquals("2", member(gadget, "codes").getAttribute("size"));
      // The array shrinks to 2 and its indexes are contiguous again, 0 and 1.
      assertEquals(List.of("BasicElement 0", "BasicElement 1"), describe(member(gadget, "codes"), "index"));
   }

   /** Add Scope Name names the object in the chosen scope; its Name Scopes and the scope's names show it. */
   @Test
   public void c37NameAnObjectInAScope() throws Exception
   {
      IDomComponent db = db("names");
      IDomComponent object = object(container(db, "named"), "ooObj");
      // One name in the database's scope and one in the federation's scope, the Data node.
      name(object, "byDb", db);
      name(object, "byFd", data());

      reconnect();
      db = db("names");
      // The object is found again by oid in the container read after the reconnect.
      object = find(container(db, "named"), "oid", object.getAttribute("oid"));
      IDomComponent scopes = (IDomComponent) JobSupport.child(object, "NameScopes");
      // The database scope carries the database's oid. The federation scope carries no database
      // oid, hence the trailing space after its name.
      assertEquals(List.of("DbNameScope byDb " + db.getAttribute("oid"), "FdNameScope byFd "),
            describe(scopes, "name", "dbOid"));
      // The database's Named Objects list shows the same name from the scope side.
      assertTrue(describe(JobSupport.child(db, "NamedObjects"), "name", "oid")
            .contains("NamedObject byDb " + object.getAttribute("oid")));
      ObjectEditor editor = (ObjectEditor) open(object);
      // The object page lists both scope names in the NameScopes table.
      assertEquals(2, rows(viewer(TableViewer.class, scopes)).size());

      // a double-click on a scope name opens its scope
      IModelComponent dbScope = JobSupport.child(scopes, "DbNameScope");
      // Selecting the scope row through the editor and spinning the event loop lets the table show
      // it before its row bounds are read.
      editor.selectSubComponent(dbScope);
      JobSupport.spin();
      Table table = viewer(TableViewer.class, scopes).getTable();
      Rectangle bounds = table.getItem(rows(viewer(TableViewer.class, scopes)).indexOf(dbScope)).getBounds();
      // The double-click carries a point one pixel inside that row's bounds.
      Event click = new Event();
      click.x = bounds.x + 1;
      click.y = bounds.y + 1;
      table.notifyListeners(SWT.MouseDoubleClick, click);
      // The editor opened by the double-click shows the database that owns the scope.
      assertEquals(db.getAttribute("oid"), ((IDomComponent) shown()).getAttribute("oid"));
   }

   /** Remove Scope Name(s) unnames the object in that scope. */
   @Test
   public void c38RemoveScopeNames() throws Exception
   {
      IDomComponent db = db("names");
      IDomComponent object = object(container(db, "named"), "ooObj");
      name(object, "dropped", db);
      String oid = object.getAttribute("oid");
      // The database scope entry under the object's NameScopes is the node the remove action runs
      // on.
      IModelComponent scopeName = JobSupport.child(JobSupport.child(object, "NameScopes"), "DbNameScope");
      answer(WizardDialog.class, DataSupport::finish, () -> run(new RemoveNameScopesActionDelegate(), scopeName));

      reconnect();
      assertNull(find(JobSupport.child(db("names"), "NamedObjects"), "name", "dropped"));
      // After the reconnect the object has no scope names left.
      assertEquals(List.of(), scopeNames(oid));
   }

   /** The Named Objects page lists the names of a scope; Remove Named Object(s) unnames the object. */
   @Test
   public void c39ListAndRemoveNamedObjects() throws Exception
   {
      IDomComponent object = object(container(db("names"), "named"), "ooObj");
      // Named in the federation scope, so the name shows under the Data node's NamedObjects.
      name(object, "root", data());
      // The Data editor is opened so the Named Objects viewer exists for rows to read.
      open(data());
      IModelComponent roots = JobSupport.child(data(), "NamedObjects");
      IDomComponent root = find(roots, "name", "root");
      assertTrue(rows(viewer(TableViewer.class, roots)).contains(root));
      assertEquals(object.getAttribute("oid"), root.getAttribute("oid"));

      String oid = object.getAttribute("oid");
      answer(WizardDialog.class, DataSupport::finish, () -> run(new RemoveNamedObjectsActionDelegate(), root));
      reconnect();
      assertNull(find(JobSupport.child(data(), "NamedObjects"), "name", "root"));
      // Removing the named object also clears the name from the object's own scopes.
      assertEquals(List.of(), scopeNames(oid));
   }

   /** Show Class on the object page opens the object's class. */
   @Test
   public void c40ShowAnObjectsClass() throws Exception
   {
      IDomComponent object = object(container(db("objects"), "things"), "ooObj");
      // also for an object the Set Reference picker's query has listed
      IDomComponent reference = member(gadget(), "part");
      IDomComponent part = object(container(db("values"), "gadgets"), "Part");
      // The Part is first listed by the Set Reference picker's query before it is opened.
      answer(WizardDialog.class, d -> pick(d, part), () -> run(new SetRefActionDelegate(), reference));
      for (IDomComponent shownObject : List.of(object, part))
      {
         open(shownObject);
         showClass(shownObject);
      }
      // and for a hit whose object the explorer has not loaded: the 21st of a container, past its first 20
      IDomComponent many = container(db("objects"), "many");
      // Adds Part objects to the container. The second field is the number to add, as the rules
      // test shows for this wizard; with 21 objects the 21st lies past the first 20 the explorer
      // loads.
      answer(WizardDialog.class, d -> {
         List<Text> texts = widgets(d.getShell(), Text.class);
         texts.get(0).setText("Part");
         texts.get(1).setText("21");
         DataSupport.uncheck(d.getShell());
         DataSupport.finish(d);
      }, () -> run(new AddObjectActionDelegate(), many));
      // false closes all editors without asking to save, so the query editor opens on a clean
      // page.
      CorePlugin.getActivePage().closeAllEditors(false);
      EditableQuerySection query = QuerySupport.section(QuerySupport.openQuery(many));
      QuerySupport.chooseClass(query, "Part");
      QuerySupport.press(query, "mExecuteQueryButton");
      Table hits = query.getQueryResultTable().getTable();
      // Row index 20 is the 21st row. At first it is the next-page row, and double-clicking it
      // adds the 21st object in its place.
      hits.setSelection(20);
      QuerySupport.doubleClick(hits); // the next-page row adds the 21st
      hits.setSelection(20);
      // The same row now holds the 21st object, and the double-click opens it.
      QuerySupport.doubleClick(hits);
      showClass((IDomComponent) shown());
   }

   /** Presses Show Class on the open page of object and checks that its class is shown. */
   private static void showClass(IDomComponent object) throws Exception
   {
      TableTreeViewer attributes = viewer(TableTreeViewer.class, object);
      // The Show Class button sits three composites above the attribute tree. It is pressed with
      // MouseDown, the event this test drives it by.
      JobSupport.button(attributes.getControl().getParent().getParent().getParent(), "Show Class")
            .notifyListeners(SWT.MouseDown, new Event());
      // The active editor now shows the node named Class whose name attribute is the object's
      // class.
      assertEquals("Class", shown().toString());
      assertEquals(object.getAttribute("class"), ((IDomComponent) shown()).getAttribute("name"));
   }

   /** Rules: the Add Container and Add Object pages refuse bad numbers, each with its message, and offer no Finish. */
   @Test
   public void rulesWizardPagesRefuseBadNumbers() throws Exception
   {
      IDomComponent db = db("containers");
      answer(WizardDialog.class, d -> {
         List<Text> texts = widgets(d.getShell(), Text.class);
         // Each row is a text-field index, a bad input and a part of the expected message. Field 2
         // is pages, 3 percent growth, 4 hash value, and 5 number to add.
         String[][] bad = {{"2", "0", "between 1 and 65535"}, {"2", "65536", "between 1 and 65535"},
               {"2", "two", "pages must be a whole number"}, {"3", "0", "percent growth"}, {"4", "-1", "hash value"},
               {"5", "0", "number to add"}};
         for (String[] field : bad)
         {
            Text text = texts.get(Integer.parseInt(field[0]));
            // The field's previous text is restored after each check, so only one error is present
            // when the next field is tested.
            String good = text.getText();
            text.setText(field[1]);
            assertRefused(d, field[2]);
            text.setText(good);
         }
         // The page cannot finish with bad values, so the wizard is cancelled.
         DataSupport.press(d.getShell(), IDialogConstants.CANCEL_ID);
      }, () -> run(new AddContainerActionDelegate(), db));
      answer(WizardDialog.class, d -> {
         List<Text> texts = widgets(d.getShell(), Text.class);
         texts.get(0).setText("ooObj");
         // A negative number to add on the Add Object page is refused with the same wording as the
         // containers' number to add.
         texts.get(1).setText("-3");
         assertRefused(d, "number to add");
         DataSupport.press(d.getShell(), IDialogConstants.CANCEL_ID);
      }, () -> run(new AddObjectActionDelegate(), container(db, "pair_0")));
   }

   /** Rules: in hex form the string wizard takes only hex digits; cancelling keeps the value. */
   @Test
   public void rulesStringWizardTakesOnlyHexDigitsInHex() throws Exception
   {
      IDomComponent gadget = gadget();
      answer(WizardDialog.class, d -> {
         DataSupport.click(JobSupport.button(d.getShell(), "Edit as HEX"));
         // G is not a hex digit, so the page refuses the input.
         widgets(d.getShell(), Text.class).get(0).setText("4G");
         assertRefused(d, "Invalid character");
         DataSupport.press(d.getShell(), IDialogConstants.CANCEL_ID);
      }, () -> press(edit(viewer(TableTreeViewer.class, gadget), member(gadget, "label"))));
      IDomComponent label = member(reread(gadget), "label");
      // A new gadget's label is empty and not in hex; cancelling leaves both unchanged.
      assertEquals(List.of("", "false"), List.of(value(label), label.getAttribute("hexRepresentation")));
   }

   /** Rules: a value the engine refuses is reported once per element and message, and nothing is stored. */
   @Test
   public void rulesRefusedValuesAreReportedAndNotStored() throws Exception
   {
      IDomComponent gadget = gadget();
      TableTreeViewer table = viewer(TableTreeViewer.class, gadget);
      List<String> shown = new ArrayList<>();
      // The engine, not the page, refuses these: 4000000000 is out of range for count, and "many"
      // is no float64 for ratio.
      for (String[] bad : new String[][] {{"count", "4000000000"}, {"ratio", "many"}})
      {
         // Each refusal opens one error dialog; its label texts are kept and the dialog is closed.
         answer(ErrorDialog.class, e -> {
            shown.add(JobSupport.labels(e.getShell()));
            e.close();
         }, () -> type(table, member(gadget, bad[0]), bad[1]));
      }
      // The same bad value is typed again into ratio with no dialog type and no answer given, so
      // shown keeps its two entries for the asserts below.
      answer(null, null, () -> type(table, member(gadget, "ratio"), "many"));
      assertTrue(shown.get(0).contains("out of range") && shown.get(1).contains("not a valid float64"), shown.toString());
      // Neither refused value was stored: both members still read 0.
      assertEquals(List.of("0", "0"), values(reread(gadget), "count", "ratio"));
   }

   /** Rules: a read-only database shows its values as not editable and refuses new containers. */
   @Test
   public void rulesReadOnlyDatabaseRefusesChanges() throws Exception
   {
      DataSupport.gadgetClasses();
      IDomComponent db = db("frozen");
      IDomComponent gadget = object(container(db, "kept"), "Gadget");
      // The database is made read-only after the object exists, so the object page opens on values
      // that are already stored.
      run(new SetReadOnlyActionDelegate(), db);
      open(gadget);
      TableTreeViewer table = viewer(TableTreeViewer.class, gadget);
      // No braces around the value: the page shows it as not editable.
      assertEquals("0", label(table, member(gadget, "count")));
      table.editElement(member(gadget, "count"), 2);
      // Asking to edit the cell activates no cell editor.
      assertTrue(!table.isCellEditorActive());
      // The Add Container wizard is finished and must fail with an error dialog whose text
      // contains "read-only".
      answer(WizardDialog.class, d -> refused(d, "read-only"), () -> run(new AddContainerActionDelegate(), db));
      run(new SetReadWriteActionDelegate(), db);
      // Once the database is read-write again, the same label shows the value in braces as
      // editable.
      assertEquals("{0}", label(table, member(gadget, "count")));
   }

   /** Rules: a scope name needs a name and a scope, and is unique in its scope. */
   @Test
   public void rulesScopeNameIsUniqueInItsScope() throws Exception
   {
      IDomComponent container = container(db("names"), "named");
      // The name "twice" is taken in the federation scope by another object first.
      name(object(container, "ooObj"), "twice", data());
      IDomComponent other = object(container, "ooObj");
      IModelComponent data = data();
      answer(WizardDialog.class, d -> {
         // Finish is disabled until a name and a scope are given.
         assertTrue(!JobSupport.button(d.getShell(), IDialogConstants.FINISH_ID).isEnabled());
         fill(d, "twice", data);
         refused(d, "already used");
      }, () -> run(new AddNameScopeActionDelegate(), other));
      String oid = other.getAttribute("oid");
      reconnect();
      // The refused name was not added to the second object.
      assertEquals(List.of(), scopeNames(oid));
   }

   // ----------------------------------------------------------------------------------------------- helpers ----

   /** The wizard's page shows an error containing message and offers no Finish. */
   private static void assertRefused(WizardDialog dialog, String message)
   {
      // getErrorMessage is null when the page shows no error, which fails the check with the
      // message shown.
      String error = dialog.getCurrentPage().getErrorMessage();
      assertTrue(error != null && error.contains(message), error + " should tell: " + message);
      assertTrue(!JobSupport.button(dialog.getShell(), IDialogConstants.FINISH_ID).isEnabled(), message);
   }

   /** Finishes the wizard, expects the engine's refusal with reason in an error dialog, then cancels. */
   private static void refused(WizardDialog dialog, String reason)
   {
      // Collects the text of the error dialogs that open while the wizard finishes.
      List<String> shown = new ArrayList<>();
      try
      {
         // Checked exceptions are wrapped as AssertionError because this helper is called from
         // answer's consumer lambdas.
         answer(ErrorDialog.class, e -> {
            shown.add(JobSupport.labels(e.getShell()));
            e.close();
         }, () -> DataSupport.finish(dialog));
      }
      catch (Exception e)
      {
         throw new AssertionError(e);
      }
      // The first error dialog's text must contain the reason.
      assertTrue(shown.get(0).contains(reason), shown.toString());
      // After a refused finish the wizard stays open, so it is cancelled.
      DataSupport.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
   }

   /** A new object of class Gadget (a member of every kind), open in its editor. */
   private static IDomComponent gadget() throws Exception
   {
      // Makes sure the Gadget and Part classes exist before an object of them is made.
      DataSupport.gadgetClasses();
      IDomComponent gadget = object(container(db("values"), "gadgets"), "Gadget");
      // Opened so the object's TableTreeViewer exists for edit and type.
      open(gadget);
      return gadget;
   }

   /** The object of the same oid read back after a reconnect, open in its editor. */
   private static IDomComponent reread(IDomComponent object) throws Exception
   {
      // The oid is taken first because reconnect rebuilds the nodes and the old instance is not
      // read again.
      String oid = object.getAttribute("oid");
      reconnect();
      // The fresh node is looked up by oid in the rebuilt model.
      IDomComponent again = (IDomComponent) DomComponentFactory.getNodeForOid(oid);
      open(again);
      return again;
   }

   /** The value element of an object's member (own or inherited). */
   private static IDomComponent member(IModelComponent object, String name) throws Exception
   {
      // Scans children in order and returns the first match. Nodes whose tag starts with Name are
      // skipped, because a name attribute there is a scope name and not a member. An Inherited
      // node is searched recursively, so inherited members are found too. null when there is no
      // match.
      for (IModelComponent child : object.getChildren(true))
      {
         IDomComponent value = (IDomComponent) child;
         if (!value.getNodeName().startsWith("Name") && value.getAttribute("name").equals(name)
               && !value.getNodeName().equals("Inherited"))
         {
            return value;
         }
         if (value.getNodeName().equals("Inherited") && member(value, name) != null)
         {
            return member(value, name);
         }
      }
      return null;
   }

   private static String value(IDomComponent member)
   {
      // The text comes from the presentation of the member's definition, the same object the page
      // uses to show it.
      return ((IAttributePresentation) member.getDefinition().getPresentation()).getValue(member, true);
   }

   private static List<String> values(IDomComponent object, String... names) throws Exception
   {
      // Values in the order of names, to compare against one expected list.
      List<String> values = new ArrayList<>();
      for (String name : names)
      {
         values.add(value(member(object, name)));
      }
      return values;
   }

   /** The value column as the object page shows it. */
   private static String label(TableTreeViewer table, IDomComponent member)
   {
      // Column 2 is the value column; edit uses the same index.
      return ((ITableLabelProvider) table.getLabelProvider()).getColumnText(member, 2);
   }

   /** Starts editing the value cell of a member in the object page, as a click on it does. */
   private static CellEditor edit(TableTreeViewer table, IDomComponent member)
   {
      // editElement starts editing as a click does; the cell editor at index 2 must then be
      // active.
      table.editElement(member, 2);
      CellEditor editor = table.getCellEditors()[2];
      assertTrue(editor != null && editor.isActivated(), "no cell editor for " + member.getNodeName());
      return editor;
   }

   /** Types a value into the value cell of a member and presses Enter. */
   private static void type(TableTreeViewer table, IDomComponent member, String value)
   {
      // The value cell's control is a Text for the members typed into; DefaultSelection stands for
      // pressing Enter, which commits the value.
      Text text = (Text) edit(table, member).getControl();
      text.setText(value);
      text.notifyListeners(SWT.DefaultSelection, new Event());
   }

   /** Presses the "..." button of a dialog cell editor. */
   private static void press(CellEditor editor)
   {
      // The first Button under the cell editor's control is its "..." button.
      DataSupport.click(widgets(editor.getControl(), Button.class).get(0));
   }

   /** Runs the reference wizard's query and picks these objects in its results. */
   private static void pick(WizardDialog dialog, IDomComponent... objects)
   {
      try
      {
         // Execute fills the wizard's result tables before any row can be picked.
         DataSupport.click(JobSupport.button(dialog.getShell(), "Execute"));
         List<String> oids = new ArrayList<>();
         for (IDomComponent object : objects)
         {
            oids.add(object.getAttribute("oid"));
         }
         // Every table in the dialog is scanned; the first that holds any wanted oid must hold all
         // of them.
         for (Table table : widgets(dialog.getShell(), Table.class))
         {
            List<TableItem> picked = new ArrayList<>();
            for (TableItem item : table.getItems())
            {
               if (item.getData() instanceof IDomComponent && oids.contains(((IDomComponent) item.getData()).getAttribute("oid")))
               {
                  picked.add(item);
               }
            }
            if (!picked.isEmpty())
            {
               assertEquals(oids.size(), picked.size());
               // setSelection fires no SWT event, so Selection is sent for the wizard to take the
               // picked rows.
               table.setSelection(picked.toArray(new TableItem[0]));
               table.notifyListeners(SWT.Selection, new Event());
               DataSupport.finish(dialog);
               return;
            }
         }
         // No table listed any of the wanted objects.
         throw new AssertionError("the query did not find " + oids);
      }
      catch (CoreException e)
      {
         // Wrapped because pick is called from answer's consumer lambdas.
         throw new AssertionError(e);
      }
   }

   /** Names object in scope through the object's Add Scope Name action and its wizard. */
   private static void name(IDomComponent object, String name, IModelComponent scope) throws Exception
   {
      answer(WizardDialog.class, d -> {
         // The Finish step is left to the caller of fill, so the rules test can expect a refusal
         // instead.
         fill(d, name, scope);
         DataSupport.finish(d);
      }, () -> run(new AddNameScopeActionDelegate(), object));
   }

   /** Types the name and picks the scope in the Add Scope Name wizard. */
   private static void fill(WizardDialog dialog, String name, IModelComponent scope)
   {
      // The first text field is the name and the first tree lists the scopes.
      widgets(dialog.getShell(), Text.class).get(0).setText(name);
      Tree tree = widgets(dialog.getShell(), Tree.class).get(0);
      ((TreeViewer) DataSupport.viewerOf(tree)).setSelection(new StructuredSelection(scope), true);
      // A programmatic selection fires no SWT event, so Selection is sent for the page to see the
      // chosen scope.
      tree.notifyListeners(SWT.Selection, new Event());
   }

   /** The names the object of that oid has in its scopes, as read now. */
   private static List<String> scopeNames(String oid) throws Exception
   {
      List<String> names = new ArrayList<>();
      // Read from the node the factory returns for the oid now, so a reconnect just before makes
      // this the stored state. The list is empty when there is no NameScopes child or it holds no
      // entries.
      for (IModelComponent child : DomComponentFactory.getNodeForOid(oid).getChildren(true))
      {
         if (child.toString().equals("NameScopes"))
         {
            for (IModelComponent scopeName : child.getChildren(true))
            {
               names.add(((IDomComponent) scopeName).getAttribute("name"));
            }
         }
      }
      return names;
   }

   /** Tag name and the given attributes of each child, e.g. "DbNameScope byDb 3-0-0-0". */
   private static List<String> describe(IModelComponent parent, String... attributes) throws Exception
   {
      List<String> lines = new ArrayList<>();
      for (IModelComponent child : parent.getChildren(true))
      {
         // toString of a child gives its tag name, which starts each line.
         StringBuilder line = new StringBuilder(child.toString());
         for (String attribute : attributes)
         {
            // Each attribute is appended after a space, in the order given.
            line.append(' ').append(((IDomComponent) child).getAttribute(attribute));
         }
         lines.add(line.toString());
      }
      return lines;
   }

   /** What the active editor shows. */
   private static IModelComponent shown()
   {
      // The component of the active editor; the tests read it after a double-click or Show Class
      // has opened an editor.
      return ((IModelComponentEditor) CorePlugin.getActivePage().getActiveEditor()).getModelComponent();
   }

   /** Opens the editor of node as a double-click in the explorer does (the welcome page closed, as a user does). */
   private static IEditorPart open(IModelComponent node) throws Exception
   {
      // The welcome page is closed first, as a user would, before the editor opens.
      IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
      if (intro.getIntro() != null)
      {
         intro.closeIntro(intro.getIntro());
      }
      CorePlugin.openEditor(node, true);
      // Spinning the event loop lets the editor finish opening before the active editor is read.
      JobSupport.spin();
      return CorePlugin.getActivePage().getActiveEditor();
   }

   private static List<Object> rows(TableViewer viewer)
   {
      List<Object> rows = new ArrayList<>();
      // The data of each table row is its model node, so tests compare rows with nodes by content
      // checks such as contains.
      for (Item item : viewer.getTable().getItems())
      {
         rows.add(item.getData());
      }
      return rows;
   }

   private static TreeItem item(TreeItem[] items, Object node)
   {
      for (TreeItem item : items)
      {
         // Compared by identity, so the node must be the instance the tree was given.
         if (item.getData() == node)
         {
            return item;
         }
      }
      // Fails the browse test when the expanded level does not show the node.
      throw new AssertionError("the tree does not show " + node);
   }

   /** The catalog's Dbs node. */
   private static IModelComponent dbs() throws Exception
   {
      // Under the federation node: Catalog, then Dbs.
      return JobSupport.child(JobSupport.child(JobSupport.fd(), "Catalog"), "Dbs");
   }

   /** Disconnects and connects again, so what is shown next is read back from the federation. */
   private static void reconnect() throws Exception
   {
      // The project rebuilds its nodes, so callers look up again any node they still need, by name
      // or oid.
      JobSupport.project().reconnect();
   }
}
