package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.JobSupport.*;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.NextMarker;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.model.dom.SetTextValueCommand;
import com.dorvevik.assist.core.wizards.CommitChangesWizard;
import com.dorvevik.assist.query.actions.QueryActionDelegate;
import com.dorvevik.assist.query.editors.EditableQuerySection;
import com.dorvevik.assist.query.editors.PqlQueryEditor;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;
import com.dorvevik.assist.schema.commands.AddClassCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * What the query job tests share: a database with objects to query (made once, the way the schema and data
 * plug-ins make them), the query editor and its controls, and the modal dialogs the program opens itself.
 */
public class QuerySupport
{
   /** The objects to query by name (Bob, Alice: Person; Carl: Emp, a Person; items: 25 ooObj), made once. */
   private static Map<String, IDomComponent> smObjects;

   /** Dialog levels: only the innermost dialog() call answers the shells that open. */
   private static int smLevel;

   /** Something a job does that may open a modal dialog. */
   public interface Step
   {
      void run() throws Exception;
   }

   /** What a user does in a dialog: fill it in, then close it. */
   public interface Driver
   {
      void drive(Shell shell) throws Exception;
   }

   // ------------------------------------------------------------------------------------------ dialogs ----

   /**
    * Does step; the first shell that opens meanwhile goes to driver, from inside the dialog's own event loop (the
    * driver then closes it, e.g. with Finish). With a null driver no dialog may open. A shell the driver leaves open
    * is closed; a dialog not expected is closed and fails the test with what it said.
    */
   public static void dialog(Step step, Driver driver) throws Exception
   {
      Display display = Display.getCurrent();
      Set<Shell> seen = new HashSet<>(Arrays.asList(display.getShells()));
      List<String> unexpected = new ArrayList<>();
      Throwable[] failure = new Throwable[1];
      boolean[] state = {driver == null, false};
      int level = ++smLevel;
      Runnable poll = new Runnable()
      {
         public void run()
         {
            if (state[1])
            {
               return;
            }
            display.timerExec(30, this);
            for (Shell shell : display.getShells())
            {
               if (level != smLevel || seen.contains(shell) || !shell.isVisible()
                     || state[0] && !(shell.getData() instanceof Window))
               {
                  continue;
               }
               seen.add(shell);
               if (!state[0])
               {
                  state[0] = true;
                  try
                  {
                     driver.drive(shell);
                  }
                  catch (Throwable e)
                  {
                     failure[0] = e;
                  }
               }
               else
               {
                  unexpected.add(labels(shell));
               }
               if (!shell.isDisposed())
               {
                  shell.close();
               }
            }
         }
      };
      display.timerExec(30, poll);
      try
      {
         step.run();
         for (long end = System.currentTimeMillis() + 5000; !state[0] && System.currentTimeMillis() < end;)
         {
            if (!display.readAndDispatch())
            {
               display.sleep();
            }
         }
      }
      finally
      {
         state[1] = true;
         smLevel--;
      }
      if (failure[0] instanceof Exception)
      {
         throw (Exception) failure[0];
      }
      if (failure[0] != null)
      {
         throw (Error) failure[0];
      }
      assertTrue(unexpected.isEmpty(), () -> "dialog shown: " + unexpected);
      assertTrue(state[0], "no dialog shown");
   }

   /** Presses an enabled button the way a click does (a check box toggles first). */
   public static void press(Button button)
   {
      assertTrue(button.isEnabled(), "button " + button.getText() + " is disabled");
      if ((button.getStyle() & (SWT.CHECK | SWT.TOGGLE)) != 0)
      {
         button.setSelection(!button.getSelection());
      }
      button.notifyListeners(SWT.Selection, new Event());
      JobSupport.spin();
   }

   public static void finish(Shell shell)
   {
      press(button(shell, IDialogConstants.FINISH_ID));
   }

   /** Selects the row of a table or tree whose first column reads text, and fires the selection a click fires. */
   public static Item select(Control tableOrTree, String text)
   {
      Item row = null;
      for (Item item : tableOrTree instanceof Table ? ((Table) tableOrTree).getItems() : ((Tree) tableOrTree).getItems())
      {
         for (int column = 0; row == null && column < Math.max(1, columns(tableOrTree)); column++)
         {
            row = text(item, column).equals(text) ? item : null;
         }
      }
      assertNotNull(row, "no row " + text);
      if (row instanceof TableItem)
      {
         ((Table) tableOrTree).setSelection((TableItem) row);
      }
      else
      {
         ((Tree) tableOrTree).setSelection((TreeItem) row);
      }
      Event event = new Event();
      event.item = row;
      tableOrTree.notifyListeners(SWT.Selection, event);
      JobSupport.spin();
      return row;
   }

   private static int columns(Control tableOrTree)
   {
      return tableOrTree instanceof Table ? ((Table) tableOrTree).getColumnCount() : ((Tree) tableOrTree).getColumnCount();
   }

   /** The text of a table or tree row in a column. */
   public static String text(Item row, int column)
   {
      return row instanceof TableItem ? ((TableItem) row).getText(column) : ((TreeItem) row).getText(column);
   }

   /** Double-clicks the selected row of a table or tree. */
   public static void doubleClick(Control tableOrTree)
   {
      tableOrTree.notifyListeners(SWT.MouseDoubleClick, new Event());
      JobSupport.spin();
   }

   // ------------------------------------------------------------------------------------------ fixture ----

   /** Runs body as one command in an update transaction, as the program's commands run. */
   public static void update(String name, Body body) throws CoreException
   {
      CommandProcessor.execute(new Command()
      {
         public void execute() throws CoreException
         {
            try
            {
               body.run();
            }
            catch (ooAssistApiException e)
            {
               throw CorePlugin.createCoreException(e);
            }
         }

         public String getName()
         {
            return name;
         }

         public boolean needsUpdateTransaction()
         {
            return true;
         }
      });
   }

   public interface Body
   {
      void run() throws CoreException, ooAssistApiException;
   }

   /**
    * The objects to query, made on first use: classes Addr (city), Person (a member of each kind: age, name, salary,
    * active, born, alarm, joined, notice, scores[3], boss, home) and Emp (a Person with a title) added and committed
    * with the schema plug-in's commands; database qdb with container people (Bob, Alice, Carl) and items (25
    * objects of class ooObj), made as the administration and data plug-ins make them.
    */
   public static Map<String, IDomComponent> objects() throws Exception
   {
      if (smObjects != null)
      {
         return smObjects;
      }
      IModelComponent schema = JobSupport.child(JobSupport.fd(), "Schema");
      DomComponent nameSpace = (DomComponent) JobSupport.child(JobSupport.child(schema, "Module"), "NameSpace");
      IDomComponent addr = newClass(nameSpace, "Addr", false);
      member(addr, "StringMember", "city", "type", "vString");
      IDomComponent person = newClass(nameSpace, "Person", true);
      String[] members = {"BasicMember age int32", "StringMember name vString", "BasicMember salary float64",
            "BasicMember active boolean", "DateMember born standardDate", "TimeMember alarm standardTime",
            "DateTimeMember joined standardDateTime", "IntervalMember notice standardInterval"};
      for (String member : members)
      {
         String[] parts = member.split(" ");
         member(person, parts[0], parts[1], "type", parts[2]);
      }
      set(member(person, "BasicMember", "scores", "type", "int32"), "arraySize", "3");
      set(member(person, "RefMember", "boss"), "referencedShapeNumber", person.getAttribute("shapeNumber"));
      set(member(person, "EmbeddedMember", "home"), "embeddedShapeNumber", addr.getAttribute("shapeNumber"));
      IDomComponent emp = newClass(nameSpace, "Emp", false);
      ooDomElement base = emp.getDocument().createElement("BaseShape");
      base.setAttribute("baseShapeNumber", person.getAttribute("shapeNumber"));
      base.setAttribute("visibility", "public");
      CommandProcessor.execute(new AppendChildCommand((IDomComponent) emp.getChildren(true)[0],
            DomComponentFactory.create(base, emp.getFdProject()), true, false));
      member(emp, "StringMember", "title", "type", "vString");
      CommitChangesWizard commit = new CommitChangesWizard((SchemaDomComponent) schema);
      dialog(() -> assertTrue(commit.performFinish()), null);

      IDomComponent db = newDb("qdb");
      IDomComponent people = newContainer(db, "people");
      IDomComponent items = newContainer(db, "items");
      Map<String, IDomComponent> objects = new LinkedHashMap<>();
      String[][] values = {
         {"Bob", "Person", "30", "1000.5", "1", "12/25/1990", " 10:30:0 am", "3/7/2020 1:5:9 pm", "1:0:0:0", "Oslo"},
         {"Alice", "Person", "45", "2500", "0", "1/2/1980", " 9:0:0 pm", "1/1/2021 8:0:0 am", "0:12:0:0", "Bergen"},
         {"Carl", "Emp", "25", "1800", "1", "6/15/2000", " 7:15:0 am", "5/5/2022 9:0:0 am", "2:0:0:0", "Oslo"}};
      for (String[] value : values)
      {
         IDomComponent object = newObject(people, value[1]);
         objects.put(value[0], object);
         update("Set values", () -> {
            set(value(object, "name"), null, value[0]);
            set(value(object, "age"), "intValue", value[2]);
            set(value(object, "salary"), "floatValue", value[3]);
            set(value(object, "active"), "uintValue", value[4]);
            set(value(object, "born"), null, value[5]);
            set(value(object, "alarm"), null, value[6]);
            set(value(object, "joined"), null, value[7]);
            set(value(object, "notice"), null, value[8]);
            set(value(object, "home.city"), null, value[9]);
            for (int i = 0; i < 3; i++)
            {
               set((IDomComponent) value(object, "scores").getChildren(true)[i], "intValue",
                     Integer.toString(objects.size() * 10 + i));
            }
         });
      }
      update("Set reference", () -> set(value(objects.get("Carl"), "boss"), "oid",
            objects.get("Bob").getAttribute("oid")));
      for (int i = 0; i < 25; i++)
      {
         newObject(items, "ooObj");
      }
      objects.put("people", people);
      objects.put("items", items);
      objects.put("qdb", db);
      smObjects = objects;
      return objects;
   }

   /** The oid of a fixture object. */
   public static String oid(String name) throws Exception
   {
      return objects().get(name).getAttribute("oid");
   }

   /** A new class in a namespace through the schema plug-in's AddClassCommand; returns its (proposed) shape. */
   private static IDomComponent newClass(DomComponent nameSpace, String name, boolean persistent) throws Exception
   {
      AddClassCommand command = new AddClassCommand(nameSpace, name, persistent);
      CommandProcessor.execute(command);
      return (IDomComponent) command.getCreatedClass().getChildren(true)[0];
   }

   /** Adds a member of a kind to a shape as AddMemberWizard adds it (attributes set before it is appended). */
   private static IDomComponent member(IDomComponent shape, String kind, String name, String... attributes)
         throws Exception
   {
      IDomComponent members = (IDomComponent) shape.getChildren(true)[1];
      IDomComponent member = DomComponentFactory.create(members.getDocument().createElement(kind),
            members.getFdProject());
      set(member, "name", name);
      for (int i = 0; i < attributes.length; i += 2)
      {
         set(member, attributes[i], attributes[i + 1]);
      }
      CommandProcessor.execute(new AppendChildCommand(members, member, false, false));
      return member;
   }

   /** Sets an attribute (or, for a null name, the text) of a node through the program's commands. */
   private static void set(IDomComponent node, String attribute, String value) throws CoreException
   {
      CommandProcessor.execute(attribute == null ? new SetTextValueCommand(node, value, true, false)
            : new SetAttributeValueCommand(node, attribute, value, true, false, false));
   }

   /** The value node of a member (a dotted path through embedded objects) of an object, inherited ones too. */
   public static IDomComponent value(IModelComponent node, String path) throws CoreException
   {
      for (String name : path.split("\\."))
      {
         node = member(node, name);
      }
      assertNotNull(node, path);
      return (IDomComponent) node;
   }

   private static IModelComponent member(IModelComponent node, String name) throws CoreException
   {
      for (IModelComponent child : node.getChildren(true))
      {
         IModelComponent found = !child.toString().equals("Inherited") ? null : member(child, name);
         if (found != null || ((IDomComponent) child).getAttribute("name").equals(name)
               && !child.toString().equals("Inherited"))
         {
            return found != null ? found : child;
         }
      }
      return null;
   }

   /** A new database, made as NewDbWizard makes it; returns its DbData node. */
   public static IDomComponent newDb(String name) throws Exception
   {
      IModelComponent fd = JobSupport.fd();
      IDomComponent dbs = (IDomComponent) JobSupport.child(JobSupport.child(fd, "Catalog"), "Dbs");
      ooDomElement db = dbs.getDocument().createElement("Db");
      db.setAttribute("systemName", name);
      IDomComponent dbComponent = DomComponentFactory.create(db, dbs.getFdProject());
      CommandProcessor.execute(new AppendChildCommand(dbs, dbComponent, false, true));
      ooDomElement image = dbs.getDocument().createElement("DbImage");
      image.setAttribute("systemName", name);
      image.setAttribute("apSystemName", "jobs");
      CommandProcessor.execute(new AppendChildCommand(dbComponent, DomComponentFactory.create(image,
            dbs.getFdProject()), false, true));
      IModelComponent data = JobSupport.child(fd, "Data");
      data.refresh(false);
      return child(data, "systemName", name);
   }

   /** A new container of class ooContObj in a database, as AddContainerWizard adds it. */
   public static IDomComponent newContainer(IDomComponent dbData, String name) throws Exception
   {
      ooDomElement container = dbData.getDocument().createElement("ContainerData");
      update("Add Container", () -> {
         container.setAttribute("class", "ooContObj");
         container.setAttribute("systemName", name);
         dbData.getDomElement().appendChild(container);
      });
      dbData.refresh(false);
      return child(dbData, "systemName", name);
   }

   /** A new object of a class (Default namespace) in a container, as AddObjectWizard adds it. */
   public static IDomComponent newObject(IDomComponent container, String className) throws Exception
   {
      ooDomElement object = container.getDocument().createElement("Object");
      update("Add Object", () -> {
         object.setAttribute("class", className);
         object.setAttribute("namespace", "");
         container.getDomElement().appendChild(object);
      });
      return (IDomComponent) DomComponentFactory.getNodeForOid(object.getAttribute("oid"));
   }

   /** The child of parent whose attribute has that value. */
   public static IDomComponent child(IModelComponent parent, String attribute, String value) throws Exception
   {
      IDomComponent child = find(parent, attribute, value);
      if (child == null)
      {
         throw new AssertionError(parent + " has no child with " + attribute + " " + value);
      }
      return child;
   }

   // ------------------------------------------------------------------------------------- query editor ----

   /** Opens a query on scope with its context menu action (Query...) from the explorer; returns its editor. */
   public static PqlQueryEditor openQuery(IDomComponent scope) throws Exception
   {
      QueryActionDelegate delegate = new QueryActionDelegate();
      delegate.run(JobSupport.select(delegate, scope));
      JobSupport.spin();
      return (PqlQueryEditor) activeEditor();
   }

   public static EditableQuerySection section(PqlQueryEditor editor)
   {
      return field(editor, "mQuerySection");
   }

   /** A query editor on the whole federation with the class chosen. */
   public static EditableQuerySection querySection(String className) throws Exception
   {
      objects();
      EditableQuerySection section = section(openQuery((IDomComponent) JobSupport.child(JobSupport.fd(), "Data")));
      chooseClass(section, className);
      return section;
   }

   public static PqlQueryModelComponent query(EditableQuerySection section)
   {
      return field(section, "mPqlQuery");
   }

   /** Presses the button of the query section held in a field (mExecuteQueryButton ...). */
   public static void press(EditableQuerySection section, String buttonField)
   {
      press((Button) field(section, buttonField));
   }

   /** The predicate text box of the section. */
   public static SourceViewer predicate(EditableQuerySection section)
   {
      return field(section, "mPredText");
   }

   /** Chooses the query class with the "..." button and its class selection dialog. */
   public static void chooseClass(EditableQuerySection section, String className) throws Exception
   {
      dialog(() -> press(section, "mSelectClassButton"), shell -> {
         select(widgets(shell, Table.class).get(0), className);
         finish(shell);
      });
   }

   /** Types a predicate, presses Execute and returns the names (else oids) of the objects shown. */
   public static List<String> run(EditableQuerySection section, String predicate) throws Exception
   {
      predicate(section).getDocument().set(predicate);
      press(section, "mExecuteQueryButton");
      return hits(section);
   }

   /** The fixture names (else oids) of the objects in the result table, the next-page marker left out. */
   public static List<String> hits(EditableQuerySection section) throws Exception
   {
      List<String> hits = new ArrayList<>();
      for (TableItem item : section.getQueryResultTable().getTable().getItems())
      {
         if (!(item.getData() instanceof NextMarker))
         {
            String oid = ((IDomComponent) item.getData()).getAttribute("oid");
            String name = oid;
            for (Map.Entry<String, IDomComponent> object : objects().entrySet())
            {
               name = object.getValue().getAttribute("oid").equals(oid) ? object.getKey() : name;
            }
            hits.add(name);
         }
      }
      return hits;
   }
}
