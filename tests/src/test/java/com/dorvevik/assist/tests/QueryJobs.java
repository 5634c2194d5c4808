/*
 * Drives the query editor of the running workbench through its widgets and wizards as a user
 * would, then checks what the editor and its query hold and which stored objects were found,
 * compared as lists of names. Each test opens its own query, mostly with querySection on a class,
 * and leans on QuerySupport: dialog takes an action that opens a modal window plus a driver that
 * works the window, and run and hits yield the names in the result table. Private helpers here
 * fill QBE and bind tables cell by cell, feed a single literal wizard and set date and time
 * widgets. The d tests follow user tasks; the r tests check the predicate text and the engine's
 * reading of it.
 */
package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.JobSupport.activeEditor;
import static com.dorvevik.assist.tests.JobSupport.button;
import static com.dorvevik.assist.tests.JobSupport.field;
import static com.dorvevik.assist.tests.JobSupport.labels;
import static com.dorvevik.assist.tests.JobSupport.widgets;
import static com.dorvevik.assist.tests.QuerySupport.chooseClass;
import static com.dorvevik.assist.tests.QuerySupport.dialog;
import static com.dorvevik.assist.tests.QuerySupport.doubleClick;
import static com.dorvevik.assist.tests.QuerySupport.finish;
import static com.dorvevik.assist.tests.QuerySupport.hits;
import static com.dorvevik.assist.tests.QuerySupport.objects;
import static com.dorvevik.assist.tests.QuerySupport.oid;
import static com.dorvevik.assist.tests.QuerySupport.predicate;
import static com.dorvevik.assist.tests.QuerySupport.press;
import static com.dorvevik.assist.tests.QuerySupport.query;
import static com.dorvevik.assist.tests.QuerySupport.querySection;
import static com.dorvevik.assist.tests.QuerySupport.run;
import static com.dorvevik.assist.tests.QuerySupport.section;
import static com.dorvevik.assist.tests.QuerySupport.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.editors.IModelComponentEditorInput;
import com.dorvevik.assist.core.editors.WorkspaceUtil;
import com.dorvevik.assist.core.model.NextMarker;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.query.actions.LookupByOIDActionDelegate;
import com.dorvevik.assist.query.editors.EditableQuerySection;
import com.dorvevik.assist.query.editors.PqlQueryEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.operators.Operator;
import com.dorvevik.assist.query.predicate.operators.OperatorsList;
import com.dorvevik.assist.query.wizards.BooleanLiteralWizard;
import com.dorvevik.assist.query.wizards.ClassLiteralWizard;
import com.dorvevik.assist.query.wizards.DateTimeLiteralWizard;
import com.dorvevik.assist.query.wizards.FloatLiteralWizard;
import com.dorvevik.assist.query.wizards.IntegerLiteralWizard;
import com.dorvevik.assist.query.wizards.IntervalLiteralWizard;
import com.dorvevik.assist.query.wizards.ObjectLiteralWizard;
import com.dorvevik.assist.query.wizards.OrderedCollectionLiteralWizard;
import com.dorvevik.assist.query.wizards.ReferenceLiteralWizard;
import com.dorvevik.assist.query.wizards.RegExLiteralWizard;
import com.dorvevik.assist.query.wizards.StringLiteralWizard;
import com.dorvevik.assist.query.wizards.VariableElementWizard;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;

/**
 * Queries over the stored objects with the query editor and its wizards (objects: see
 * QuerySupport.objects), then the rules they rest on: the predicate text each literal wizard builds and the engine
 * reads, operator precedence and grouping, and the error paths.
 */
public class QueryJobs
{
   /**
    * Id of the Query FD action, looked up both under the File menu path and in the main toolbar.
    */
   private static final String QUERY_FD = "com.dorvevik.assist.rcp.query";

   /**
    * File > Query FD (the toolbar holds the same action) on the explorer's selection, Query... in the context
    * menu of a container and the Query page of the Data editor each open a query on their scope.
    */
   @Test
   public void d41OpenAQuery() throws Exception
   {
      Map<String, IDomComponent> objects = objects();
      // The cast to the internal WorkbenchWindow reaches the menu bar and cool bar managers, which
      // the public window interface does not offer.
      WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      IAction queryFd = ((ActionContributionItem) window.getMenuBarManager().findUsingPath("file/" + QUERY_FD))
            .getAction();
      ToolBarContributionItem toolbar = (ToolBarContributionItem) window.getCoolBarManager2().find("main");
      // assertSame, not assertEquals: the menu item and the toolbar item must hold the very same
      // action instance.
      assertSame(queryFd, ((ActionContributionItem) toolbar.getToolBarManager().find(QUERY_FD)).getAction());
      TreeViewer explorer = JobSupport.explorer();
      explorer.setSelection(new StructuredSelection(objects.get("qdb")), true);
      // setSelection sends no SWT Selection event, so one is sent by hand for listeners on the
      // tree widget itself before the action runs.
      explorer.getTree().notifyListeners(SWT.Selection, new Event());
      queryFd.run();
      // The scope is the database node's OID, and all three persons are found in it.
      assertScope(oid("qdb"), List.of("Bob", "Alice", "Carl"), (PqlQueryEditor) activeEditor());

      // On the items container the same class finds no Person, so the scope alone limits the
      // search.
      assertScope(oid("items"), List.of(), QuerySupport.openQuery(objects.get("items")));

      CorePlugin.openEditor(JobSupport.child(JobSupport.fd(), "Data"), true);
      // The Data editor's query page is read from its private mPqlEditor field; its scope covers
      // all three persons.
      assertScope("0-0-0-0", List.of("Bob", "Alice", "Carl"), field(activeEditor(), "mPqlEditor"));
   }

   /**
    * Checks the query's scope attribute, then chooses Person and runs with an empty predicate, so
    * only the scope decides which persons come back.
    */
   private static void assertScope(String scope, List<String> persons, PqlQueryEditor editor) throws Exception
   {
      EditableQuerySection section = section(editor);
      assertEquals(scope, query(section).getAttribute("scope"));
      chooseClass(section, "Person");
      assertEquals(persons, run(section, ""));
   }

   /** The class chosen with "..." is what the query reads, objects of its subclasses included. */
   @Test
   public void d42ChooseTheClass() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      // After querySection, the class label and the query's class attribute must agree.
      assertEquals("Person", ((Label) field(section, "mCurrentClass")).getText());
      assertEquals("Person", query(section).getAttribute("class"));
      assertEquals(List.of("Bob", "Alice", "Carl"), run(section, ""));
      // Person's run already held Carl, and Emp finds only Carl, so an object of a subclass is
      // counted under its superclass too.
      chooseClass(section, "Emp");
      assertEquals(List.of("Carl"), run(section, ""));
   }

   /** Advanced... builds a predicate from an attribute, an operator and a literal from its own wizard. */
   @Test
   public void d43BuildAPredicateWithTheWizard() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      // mBuildPredicateButton is the field behind Advanced...; in the builder the first tree lists
      // attributes and the second operators.
      dialog(() -> press(section, "mBuildPredicateButton"), shell -> {
         List<Tree> trees = widgets(shell, Tree.class);
         select(trees.get(0), "age");
         press(button(shell, "Add"));
         select(trees.get(1), ">");
         press(button(shell, "Add"));
         // The literal kind is picked in the table, and Add opens that kind's wizard as a nested
         // dialog, finished inside the outer driver before the builder finishes.
         select(widgets(shell, Table.class).get(0), "Integer");
         dialog(() -> press(button(shell, "Add")), literal -> {
            widgets(literal, Text.class).get(0).setText("26");
            finish(literal);
         });
         finish(shell);
      });
      // The builder parenthesises each operand, hence (age) > (26) rather than age > 26.
      assertEquals("(age) > (26)", predicate(section).getDocument().get());
      press(section, "mExecuteQueryButton");
      // Bob and Alice are older than 26, Carl is not.
      assertEquals(List.of("Bob", "Alice"), hits(section));
   }

   /** Simple... writes a clause per attribute given an operator and a value, set operators as calls. */
   @Test
   public void d44QueryByExample() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      dialog(() -> press(section, "mQBEButton"), shell -> {
         // A JFace window keeps itself as its shell's data, which gives the current page and its
         // private attribute table.
         TableTreeViewer attributes = field(((WizardDialog) shell.getData()).getCurrentPage(), "mAttributesTable");
         example(attributes, "name", "!=", "Bob");
         // active takes an index into its value combo rather than text; index 2 is the entry that
         // becomes true in the clause asserted below.
         example(attributes, "active", "==", 2);
         // any_equal is a set operator, so it comes out as a call, any_equal(scores, 31), not as
         // an infix clause.
         example(attributes, "scores", "any_equal", "31");
         finish(shell);
      });
      // The test does not fix the order of the clauses joined by &&, so they are split and checked
      // as a set.
      List<String> clauses = Arrays.asList(predicate(section).getDocument().get().split(" && "));
      assertTrue(clauses.containsAll(List.of("(name != 'Bob')", "(active == true)", "any_equal(scores, 31)")),
            clauses.toString());
      press(section, "mExecuteQueryButton");
      // Carl alone meets all three clauses.
      assertEquals(List.of("Carl"), hits(section));
   }

   /** Gives an attribute of the QBE page an operator and a value (typed, or the index chosen) in its cells. */
   private static void example(TableTreeViewer attributes, String name, String operator, Object value)
         throws Exception
   {
      // select returns the row picked in the table tree, whose data is the Attribute of that row.
      Attribute attribute = (Attribute) select(attributes.getTableTree(), name).getData();
      // Column 2 holds the operator combo, so the operator becomes its index among the attribute's
      // offered options; an operator not offered gives -1.
      edit(attributes, attribute, 2, Arrays.asList(attribute.getOperatorComboOptions()).indexOf(operator));
      // Column 3 holds the value: text for a text cell, an Integer index for a combo cell such as
      // active's.
      edit(attributes, attribute, 3, value);
   }

   /** Opens the cell editor of a row's column as a click does, types the text or chooses the index, and applies it. */
   private static void edit(TableTreeViewer viewer, Object element, int column, Object value)
   {
      // editElement activates the cell editor as a click would; its control is then taken from the
      // viewer's editors at the same column.
      viewer.editElement(element, column);
      Control control = viewer.getCellEditors()[column].getControl();
      if (control instanceof Text)
      {
         ((Text) control).setText((String) value);
      }
      else
      {
         ((CCombo) control).select((Integer) value);
         // CCombo.select sends no event, so a Selection event is sent as a user's pick would.
         control.notifyListeners(SWT.Selection, new Event());
      }
      // The edit is committed so the row holds the new value before the next cell is opened.
      viewer.applyEditorValue();
   }

   /** With content assist on, F6 offers the attribute names and F5 the operators at the caret. */
   @Test
   public void d45TypeAPredicateWithContentAssist() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      // On the core plugin's preference page, the first button whose text starts with Yes turns
      // content assist on.
      dialog(() -> PreferencesUtil.createPreferenceDialogOn(JobSupport.shell(), "com.dorvevik.assist.core.preferences",
            null, null).open(), shell -> {
               Button yes = widgets(shell, Button.class).stream().filter(button -> button.getText().startsWith("Yes"))
                     .findFirst().orElseThrow();
               yes.setSelection(true);
               // setSelection alone sends no event; press makes the page take the choice before OK
               // stores it.
               press(yes);
               press(button(shell, IDialogConstants.OK_ID));
            });
      // The finally block writes the autocomplete preference back whether or not completion
      // succeeds, so a failure here does not leave it set for later tests.
      try
      {
         StyledText text = predicate(section).getTextWidget();
         // F6 at the end of the empty predicate offers attribute names, and age is picked.
         complete(text, SWT.F6, "age");
         text.append(" ");
         // After the space, F5 offers operators; >= is picked and the literal is typed by hand.
         complete(text, SWT.F5, ">=");
         text.append(" 30");
      }
      finally
      {
         CorePlugin.getDefault().getPreferenceStore().setValue("autocomplete", "");
      }
      // with assist off again, typing still enables Save... and Clear
      press(section, "mClearPredicateButton");
      predicate(section).getTextWidget().append("age >= 30");
      assertTrue(((Button) field(section, "mSavePredicateButton")).isEnabled()
            && ((Button) field(section, "mClearPredicateButton")).isEnabled());
      assertEquals("age >= 30", predicate(section).getDocument().get());
      press(section, "mExecuteQueryButton");
      // Bob and Alice are 30 or older.
      assertEquals(List.of("Bob", "Alice"), hits(section));
   }

   /** Presses key at the end of the text and picks proposal from the completion popup. */
   private static void complete(StyledText text, int key, String proposal) throws Exception
   {
      // Focus and a caret at the end place the proposal at the text's end; the key goes as a
      // KeyDown event, which opens the popup the driver works.
      text.setFocus();
      text.setCaretOffset(text.getCharCount());
      Event event = new Event();
      event.keyCode = key;
      dialog(() -> text.notifyListeners(SWT.KeyDown, event), popup -> {
         Table proposals = widgets(popup, Table.class).get(0);
         select(proposals, proposal);
         // DefaultSelection on the proposal table is what Enter or a double-click sends, inserting
         // the chosen proposal.
         proposals.notifyListeners(SWT.DefaultSelection, new Event());
      });
   }

   /** Execute asks for the values of the $name:type variables and runs the predicate with them. */
   @Test
   public void d46BindVariables() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      // A variable is written $name:type; Execute opens a bind dialog for it before running.
      predicate(section).getDocument().set("(age) > ($min:integer)");
      dialog(() -> press(section, "mExecuteQueryButton"), shell -> {
         bind(shell, "26");
         finish(shell);
      });
      assertEquals(List.of("Bob", "Alice"), hits(section));
      // The query receives the predicate with the value put in, while the editor keeps the
      // variable form for another run.
      assertEquals("(age) > (26)", query(section).getAttribute("predicate"));
      assertEquals("(age) > ($min:integer)", predicate(section).getDocument().get());
      // a variable's type ends at the space after it, not at a later parenthesis
      predicate(section).getDocument().set("age > $min:integer && (name == 'Bob')");
      dialog(() -> press(section, "mExecuteQueryButton"), shell -> {
         bind(shell, "26");
         finish(shell);
      });
      // age > 26 together with the name clause leaves Bob alone.
      assertEquals(List.of("Bob"), hits(section));
   }

   /** Gives the first variable of the bind dialog a value, as its cell editor does. */
   private static void bind(Shell shell, String value)
   {
      // The bind table has a row per variable; column 2 of row 0 takes the first variable's value.
      TableTreeViewer variables = field(((WizardDialog) shell.getData()).getCurrentPage(), "mBindVariablesTable");
      edit(variables, variables.getTableTree().getItem(0).getData(), 2, value);
   }

   /**
    * Execute lists the hits 20 at a time, the next-page row adds the rest (the container's own object 1-1
    * among them, not 1-10 again, with the objects shown in the explorer), a double-click opens one.
    */
   @Test
   public void d47ExecutePageAndOpenAResult() throws Exception
   {
      // Expanding items one level first puts its objects in the explorer, the case the test's
      // comment names.
      JobSupport.explorer().expandToLevel(objects().get("items"), 1);
      EditableQuerySection section = section(QuerySupport.openQuery(objects().get("items")));
      Table table = section.getQueryResultTable().getTable();
      // The first page holds 20 rows, and row 20, one past them, carries the NextMarker for the
      // rest.
      assertEquals(20, run(section, "").size());
      assertInstanceOf(NextMarker.class, table.getItem(20).getData());
      table.setSelection(20);
      // Double-clicking the marker row fetches the rest: 26 rows in all, the container itself
      // among them.
      doubleClick(table);
      assertEquals(26, hits(section).size());
      assertTrue(hits(section).contains("items"), hits(section).toString());
      table.setSelection(3);
      // Double-clicking an ordinary row opens that object; the editor's node and the row are
      // compared by their oid attribute.
      doubleClick(table);
      assertEquals(((IDomComponent) table.getItem(3).getData()).getAttribute("oid"), ((IDomComponent)
            ((IModelComponentEditorInput) activeEditor().getEditorInput()).getModelComponent()).getAttribute("oid"));
   }

   /** Select Attributes... sets the result columns: OID and class shown or not, and the checked members. */
   @Test
   public void d48ChooseTheResultColumns() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      assertEquals(List.of("Bob"), run(section, "name == 'Bob'"));
      dialog(() -> press(section, "mSelectAttributesButton"), shell -> {
         Object page = ((WizardDialog) shell.getData()).getCurrentPage();
         CheckboxTableViewer attributes = field(page, "mAttributesTable");
         for (TableItem item : attributes.getTable().getItems())
         {
            // Column 1 of the attributes table holds the member name; only age and name stay
            // checked.
            attributes.setChecked(item.getData(), List.of("age", "name").contains(item.getText(1)));
         }
         press((Button) field(page, "mShowOid"));
         finish(shell);
      });
      Table table = section.getQueryResultTable().getTable();
      // Expected columns in order: an untitled one, Class, then the checked members.
      assertEquals(List.of("", "Class", "age", "name"), Arrays.stream(table.getColumns()).map(TableColumn::getText)
            .toList());
      assertEquals("Person", table.getItem(0).getText(1));
      // contains rather than equals, so the cells may hold more than the bare value.
      assertTrue(table.getItem(0).getText(2).contains("30") && table.getItem(0).getText(3).contains("Bob"));
   }

   /** Save... keeps the predicate under a name for the class, asking before it replaces another. */
   @Test
   public void d49SaveAPredicate() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      predicate(section).getDocument().set("(age) > (26)");
      dialog(() -> press(section, "mSavePredicateButton"), shell -> {
         // The name goes into the dialog's first styled text.
         widgets(shell, StyledText.class).get(0).setText("older");
         finish(shell);
      });
      // Saved predicates are workspace attributes keyed by class and name, read back through
      // saved.
      assertEquals("(age) > (26)", saved("older"));
      assertEquals("older", ((Label) field(section, "mCurrentNamedPredicate")).getText());

      predicate(section).getDocument().set("(age) > (40)");
      // Saving under a taken name asks for confirmation while the save dialog finishes, so a
      // nested dialog answers Yes.
      dialog(() -> press(section, "mSavePredicateButton"), shell -> dialog(() -> finish(shell),
            confirm -> press(button(confirm, IDialogConstants.YES_ID))));
      assertEquals("(age) > (40)", saved("older"));
   }

   /**
    * Reads a saved Person predicate from the core plugin's workspace attributes, under the key
    * predicatePerson: followed by its name.
    */
   private static String saved(String name)
   {
      return WorkspaceUtil.getAttributeValueFromWorkspace("com.dorvevik.assist.core", "predicatePerson:" + name);
   }

   /** "..." beside the predicate name brings a saved predicate back. */
   @Test
   public void d50ReuseASavedPredicate() throws Exception
   {
      // Writing the attribute directly under the same key form keeps this test independent of d49.
      WorkspaceUtil.setAttributeValueToWorkspace("com.dorvevik.assist.core", "predicatePerson:young", "(age) < (26)");
      EditableQuerySection section = querySection("Person");
      dialog(() -> press(section, "mSelectNamedPredicateButton"), shell -> {
         select(widgets(shell, Table.class).get(0), "young");
         finish(shell);
      });
      assertEquals("young", ((Label) field(section, "mCurrentNamedPredicate")).getText());
      assertEquals("(age) < (26)", predicate(section).getDocument().get());
      press(section, "mExecuteQueryButton");
      // Only Carl is younger than 26.
      assertEquals(List.of("Carl"), hits(section));
   }

   /** Clear empties the predicate of the editor and of the query. */
   @Test
   public void d51ClearThePredicate() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      // A run first gives the query a predicate to clear.
      assertEquals(List.of("Bob"), run(section, "name == 'Bob'"));
      press(section, "mClearPredicateButton");
      assertEquals("", predicate(section).getDocument().get());
      // Both the editor text and the query's predicate attribute are emptied, so Execute then
      // finds all three persons.
      assertEquals("", query(section).getAttribute("predicate"));
      press(section, "mExecuteQueryButton");
      assertEquals(List.of("Bob", "Alice", "Carl"), hits(section));
   }

   /**
    * Lookup by OID on a container opens the object of the page and slot given (here the container's own,
    * 1-1, not 1-10 after it); an unknown one is reported.
    */
   @Test
   public void d52LookUpAnObjectByOid() throws Exception
   {
      // The container's OID, split at dashes into four parts, fills and checks the four dialog
      // fields.
      String[] target = oid("items").split("-");
      JobSupport.explorer().expandToLevel(objects().get("items"), 1);
      LookupByOIDActionDelegate lookup = new LookupByOIDActionDelegate();
      // Part and selection are handed over as the explorer's context menu does, with null for the
      // action.
      lookup.setActivePart(null, JobSupport.explorerPart());
      lookup.selectionChanged(null, new StructuredSelection(objects().get("items")));
      dialog(() -> lookup.run(null), shell -> {
         List<Text> fields = widgets(shell, Text.class);
         // On a container the first two fields come filled with its first two OID parts, and the
         // second field is locked.
         assertEquals(List.of(target[0], target[1], false), List.of(fields.get(0).getText(), fields.get(1).getText(),
               fields.get(1).isEnabled()));
         fields.get(2).setText(target[2]);
         // A slot with no object: finishing shows an error naming the whole OID, and the dialog
         // stays open for the right slot.
         fields.get(3).setText("60");
         dialog(() -> finish(shell), error -> assertTrue(labels(error).contains("Object " + target[0] + "-"
               + target[1] + "-" + target[2] + "-60 does not exist"), labels(error)));
         fields.get(3).setText(target[3]);
         finish(shell);
      });
      assertEquals(oid("items"), ((IDomComponent) ((IModelComponentEditorInput) activeEditor().getEditorInput())
            .getModelComponent()).getAttribute("oid"));
      // on Data, an object the explorer shows opens as that node, which keeps its container as parent
      IDomComponent shown = (IDomComponent) Arrays.stream(objects().get("items").getChildren(true))
            .filter(child -> child.toString().equals("Object")).findFirst().orElseThrow();
      // On Data all four fields are typed from the shown object's OID.
      String[] parts = shown.getAttribute("oid").split("-");
      lookup.selectionChanged(null, new StructuredSelection(JobSupport.child(JobSupport.fd(), "Data")));
      dialog(() -> lookup.run(null), shell -> {
         for (int i = 0; i < 4; i++)
         {
            widgets(shell, Text.class).get(i).setText(parts[i]);
         }
         finish(shell);
      });
      // assertSame: the editor opens the explorer's existing node, and its parent is still the
      // items container.
      assertSame(shown, ((IModelComponentEditorInput) activeEditor().getEditorInput()).getModelComponent());
      assertSame(objects().get("items"), shown.getParent());
   }

   // ------------------------------------------------------------------------------------------- rules ----

   /**
    * The literal wizards of the predicate builder: each writes its literal after an attribute and an operator, and
    * the engine reads the predicate text (variables are bound before, see d46).
    */
   @Test
   public void r1EachKindOfLiteral() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      // Person's attribute list is built from the section's mShapes, giving the attribute elements
      // that literal inserts.
      AttributeList person = AttributeList.createAttributeList("Person", field(section, "mShapes"), null, 0);
      String[] bob = oid("Bob").split("-");
      // Each call gives the expected text, a wizard factory, a driver that fills the wizard, and
      // the names the text should find.
      literal(section, person, "(age) == (30)", p -> new IntegerLiteralWizard(p, "Integer"), shell -> type(shell,
            "30"), "Bob");
      literal(section, person, "(salary) > (1500.5)", FloatLiteralWizard::new, shell -> type(shell, "1500.5"),
            "Alice", "Carl");
      literal(section, person, "(name) == ('Alice')", StringLiteralWizard::new, shell -> type(shell, "Alice"),
            "Alice");
      literal(section, person, "(active) == (true)", BooleanLiteralWizard::new, shell -> {
         Combo combo = widgets(shell, Combo.class).get(0);
         combo.select(Arrays.asList(combo.getItems()).indexOf("true"));
         // Combo.select sends no event, so Modify is fired for the wizard to take the choice.
         combo.notifyListeners(SWT.Modify, new Event());
      }, "Bob", "Carl");
      // DateTime months count from 0, so month 0 with day 1 of 1985 is written 1/1/1985.
      literal(section, person, "(born) < (1/1/1985)", p -> new DateTimeLiteralWizard(p, "", "Date",
            IPredicateElement.DATE), shell -> date(shell, 0, 1985, 0, 1), "Alice");
      // The time literal is written with a leading space, milliseconds and am/pm: 10:30:0 becomes
      // 10:30:0:000 am.
      literal(section, person, "(alarm) == ( 10:30:0:000 am)", p -> new DateTimeLiteralWizard(p, "", "Time",
            IPredicateElement.TIME), shell -> time(shell, 0, 10, 30, 0), "Bob");
      // Date and time uses two DateTime widgets: index 0 for the time, index 1 for the date.
      literal(section, person, "(joined) > (1/1/2021 0:0:0:000 am)", p -> new DateTimeLiteralWizard(p, "",
            "Date and time", IPredicateElement.DATE_TIME), shell -> {
               time(shell, 0, 0, 0, 0);
               date(shell, 1, 2021, 0, 1);
            }, "Alice", "Carl");
      // The interval wizard takes four text fields, written joined by colons as 0:23:0:0.
      literal(section, person, "(notice) > (0:23:0:0)", IntervalLiteralWizard::new, shell -> type(shell, "0", "23",
            "0", "0"), "Bob", "Carl");
      literal(section, person, "(name) =~ ('B.*')", RegExLiteralWizard::new, shell -> type(shell, "B.*"), "Bob");
      // The reference literal is # and the OID; each id field gets the part of Bob's OID at that
      // field's position in the list.
      literal(section, person, "(boss) == (#" + oid("Bob") + ")", ReferenceLiteralWizard::new, shell -> {
         Object page = ((WizardDialog) shell.getData()).getCurrentPage();
         for (String field : new String[] {"mDbIdText", "mContIdText", "mPageIdText", "mSlotIdText"})
         {
            ((Text) field(page, field)).setText(bob[Arrays.asList("mDbIdText", "mContIdText", "mPageIdText",
                  "mSlotIdText").indexOf(field)]);
         }
      }, "Carl");
      // KIND_OF is a call-style operator with a class literal, so literal puts the caret inside
      // its empty parentheses.
      literal(section, person, "KIND_OF(boss , class:Person)", ClassLiteralWizard::new, shell -> select(widgets(shell,
            Table.class).get(0), "Person"), "Carl");
      // Typing the collection and choosing the Numeric element type yields the doubly
      // parenthesised literal.
      literal(section, person, "(scores) == ((10,11,12))", OrderedCollectionLiteralWizard::new, shell -> {
         type(shell, "(10,11,12)");
         widgets(shell, Combo.class).get(0).setText("Numeric");
      }, "Bob");
      // A driver per city: choose Addr, go to the next page, and set the first member's value
      // through the cell modifier.
      Function<String, QuerySupport.Driver> addr = city -> shell -> {
         select(widgets(shell, Table.class).get(0), "Addr");
         press(button(shell, IDialogConstants.NEXT_ID));
         TableTreeViewer members = field(((WizardDialog) shell.getData()).getCurrentPage(), "mAttributesTable");
         members.getCellModifier().modify(members.getTableTree().getItem(0).getData(), "value", city);
      };
      literal(section, person, "(home) == (object:Addr(city:'Oslo'))", ObjectLiteralWizard::new, addr.apply("Oslo"),
            "Bob", "Carl");
      // a value holding a single quote is written in double quotes
      literal(section, person, "(home) == (object:Addr(city:\"O'Hare\"))", ObjectLiteralWizard::new, addr.apply(
            "O'Hare"));
      // The double-quoted form parses, and no stored address has that city, so nothing is found.
      assertEquals(List.of(), run(section, "(home) == (object:Addr(city:\"O'Hare\"))"));
      // The variable literal is only checked as text; no names are given, so it is not run.
      literal(section, person, "(age) > ($min:integer)", p -> new VariableElementWizard(p, ooQDataType.getVariable(
            "integer"), ""), shell -> type(shell, "min"));
   }

   /**
    * Inserts attribute and operator into a predicate as the builder does (for a call, the caret goes into its
    * empty operand), runs the literal wizard on it, and checks the text and (for hits given) the objects found.
    */
   private static void literal(EditableQuerySection section, AttributeList attributes, String text,
         Function<Predicate, IWizard> wizard, QuerySupport.Driver fill, String... hits) throws Exception
   {
      // Splitting at spaces, parentheses and commas: (age) == (30) gives "", age, ==, 30, so the
      // attribute is parts[1] and the operator parts[2]; KIND_OF(boss , class:Person) gives
      // KIND_OF, boss, class:Person, operator parts[0].
      String[] parts = text.split("[ (),]+");
      // A text that starts with a word and an opening parenthesis is a call.
      boolean call = text.matches("\\w+\\(.*");
      // The operator and attribute are copies from their shared tables.
      Operator operator = (Operator) OperatorsList.getTokens().get(parts[call ? 0 : 2]).duplicate();
      Predicate predicate = new Predicate();
      predicate.insertElement(attributes.getAttributesMap().get(parts[1]).duplicate());
      predicate.insertElement(operator);
      if (call)
      {
         // lastIndexOf("()") + 1 puts the caret between the last empty pair of parentheses, where
         // the wizard's literal goes.
         predicate.setCaretPos(predicate.getPredicateText().lastIndexOf("()") + 1);
      }
      Shell workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      dialog(() -> new WizardDialog(workbench, wizard.apply(predicate)).open(), shell -> {
         fill.drive(shell);
         finish(shell);
      });
      // The wizard writes straight into the predicate, so its text is compared whole.
      assertEquals(text, predicate.getPredicateText());
      // With no names given, only the text is checked.
      if (hits.length > 0)
      {
         assertEquals(List.of(hits), run(section, text), text);
      }
   }

   /** Types the values into the text fields of a dialog, in order. */
   private static void type(Shell shell, String... values)
   {
      List<Text> fields = widgets(shell, Text.class);
      for (int i = 0; i < values.length; i++)
      {
         fields.get(i).setText(values[i]);
      }
   }

   /** Sets a date widget (month from 0) and fires the selection a click fires. */
   private static void date(Shell shell, int widget, int year, int month, int day)
   {
      DateTime date = widgets(shell, DateTime.class).get(widget);
      // setDate takes the month counted from 0.
      date.setDate(year, month, day);
      date.notifyListeners(SWT.Selection, new Event());
   }

   private static void time(Shell shell, int widget, int hours, int minutes, int seconds)
   {
      DateTime time = widgets(shell, DateTime.class).get(widget);
      time.setTime(hours, minutes, seconds);
      // setTime sends no event, so Selection is fired as a click would.
      time.notifyListeners(SWT.Selection, new Event());
   }

   /** Typed predicates: || below &&, relational below arithmetic, * before +, ! on its operand, parentheses first. */
   @Test
   public void r2OperatorPrecedenceAndGrouping() throws Exception
   {
      EditableQuerySection section = querySection("Person");
      // Each case is a typed predicate followed by the expected names: the first groups as (age >
      // 26 && Bob) || Carl, giving Bob and Carl, while parentheses around || drop Carl; (age + 5)
      // * 2 == 70 holds only at age 30, Bob; age + 5 * 2 >= 35 means age >= 25.
      String[][] cases = {
         {"age > 26 && name == 'Bob' || name == 'Carl'", "Bob", "Carl"},
         {"age > 26 && (name == 'Bob' || name == 'Carl')", "Bob"},
         {"!(age == 30) && age + 5 * 2 >= 35", "Alice", "Carl"},
         {"(age + 5) * 2 == 70", "Bob"},
         {"salary / 2 > 1000 || !active", "Alice"},
         {"((age) > (26)) && ((name) == ('Bob'))", "Bob"}};
      for (String[] test : cases)
      {
         // subList(1, ...) drops the predicate and leaves the expected names; the predicate is
         // also the failure message.
         assertEquals(Arrays.asList(test).subList(1, test.length), run(section, test[0]), test[0]);
      }
   }

   /**
    * A predicate the engine cannot parse or evaluate is reported with its message (and in the session log), and
    * nothing is found; a variable left unbound keeps the bind dialog from finishing, and nothing runs.
    */
   @Test
   public void r3ErrorPaths() throws Exception
   {
      // The log view's private table viewer is read, so the newest row can be matched against the
      // message.
      Table log = JobSupport.<TableViewer>field(JobSupport.view("com.dorvevik.assist.core.views.logViewer"),
            "mTable").getTable();
      EditableQuerySection section = querySection("Person");
      // Each case is a predicate and the message the error dialog must contain and the last log
      // row must equal.
      String[][] cases = {
         {"(age) > (26", "Cannot parse the predicate (age) > (26: expected ')' at the end"},
         {"age > 2 6", "Cannot parse the predicate age > 2 6: unexpected '6'"},
         {"agee > 5", "Class Person has no attribute agee"},
         {"name > 5.5", "Cannot compare the string 'Bob' with the value 5.5"}};
      for (String[] test : cases)
      {
         predicate(section).getDocument().set(test[0]);
         dialog(() -> press(section, "mExecuteQueryButton"), error -> assertTrue(labels(error).contains(test[1]),
               labels(error)));
         // A failed run leaves the result empty.
         assertEquals(List.of(), hits(section));
         // The newest log row is the last one, and its column 2 holds the message.
         assertEquals(test[1], log.getItem(log.getItemCount() - 1).getText(2));
      }

      predicate(section).getDocument().set("(age) > ($min:integer)");
      dialog(() -> press(section, "mExecuteQueryButton"), shell -> {
         // Finish stays disabled while the variable is unbound, even after an empty value is
         // entered; Cancel then closes the dialog without a run.
         assertFalse(button(shell, IDialogConstants.FINISH_ID).isEnabled());
         bind(shell, "");
         assertFalse(button(shell, IDialogConstants.FINISH_ID).isEnabled());
         press(button(shell, IDialogConstants.CANCEL_ID));
      });
      // The query still holds the predicate of the last failed case, so the cancelled bind changed
      // nothing.
      assertEquals("name > 5.5", query(section).getAttribute("predicate"));
   }
}
