/*
 * Tests run Generate Code on a schema and check what it writes, answering the wizard and each
 * later dialog through onDialog handlers queued before the run. makeSchema builds the namespaces,
 * classes and members once with the schema plug-in's actions and commands, and returns at once if
 * the shop namespace already exists, so either generation test can come first. fill sets the
 * generation page by widget position. answer records a dialog's title and table rows. Each run is
 * followed by a check that STRAY is empty, and the tests then read the generated files and the
 * choices remembered on the FdProject.
 */
package com.dorvevik.assist.tests;

import static com.dorvevik.assist.tests.JobSupport.*;
import static com.dorvevik.assist.tests.SchemaSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.codeGen.actions.CodeGenerationActionDelegate;
import com.dorvevik.assist.codeGen.wizards.EmptyProjectWizardPage;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.schema.actions.AddBaseClassActionDelegate;
import com.dorvevik.assist.schema.actions.AddNameSpaceActionDelegate;
import com.dorvevik.assist.schema.actions.SetEmbeddedClassActionDelegate;
import com.dorvevik.assist.schema.actions.SetInverseMemberActionDelegate;
import com.dorvevik.assist.schema.actions.SetReferencedClassActionDelegate;
import com.dorvevik.assist.schema.commands.AddClassCommand;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Generate Code on the Schema node or on selected classes writes C++ (.ddl and .cpp) or Java files into
 * the folders the generators name, lists the members it could not generate, and remembers the choices in the
 * project.
 */
public class CodeGenJobs
{
   /**
    * Every class makeSchema creates, named namespace_class as the C++ files are. The Java test
    * splits each name at its last underscore, so "shop_model_Customer" gives namespace
    * "shop_model" and class "Customer".
    */
   private static final String[] CLASSES = {"crm_Customer", "crm_Point", "shop_Legacy", "shop_Order", "shop_Rush",
         "shop_model_Customer", "shop_model_Order"};

   @Test
   public void builtInSchemaHasNothingToGenerate() throws Exception
   {
      // With no classes, the wizard opens on the empty-project page, and that page is never
      // complete. The handler therefore closes the dialog instead of finishing it.
      onDialog(shell -> {
         assertInstanceOf(EmptyProjectWizardPage.class, ((WizardDialog) shell.getData()).getCurrentPage());
         assertFalse(((WizardDialog) shell.getData()).getCurrentPage().isPageComplete());
         ((Window) shell.getData()).close();
      });
      run(new CodeGenerationActionDelegate(), schema());
      assertEquals(List.of(), STRAY);
   }

   @Test
   public void cppFilesForTheSchema() throws Exception
   {
      makeSchema();
      Path out = output("cpp");
      // This run uses the make-file project type, C++ on and overwrite on, so files left in the
      // folder by an earlier run are replaced.
      onDialog(shell -> finish(fill(shell, out.toString(), "shop", FdProject.MAKE_FILE_PROJECT, true, true)));
      run(new CodeGenerationActionDelegate(), schema());
      assertEquals(List.of(), STRAY);

      // Each class needs both its .ddl under ddlFiles and its .cpp under src. The class name is
      // the failure message.
      for (String name : CLASSES)
         assertTrue(Files.exists(out.resolve("ddlFiles/" + name + ".ddl")) && Files.exists(out.resolve("src/" + name + ".cpp")), name);
      // Order's members appear in the order they were added. String becomes ooVString. The two
      // refs name ::crm::Customer, chosen after they were added. The To-One member carries the
      // inverse "orders".
      assertTrue(Files.readString(out.resolve("ddlFiles/shop_Order.ddl")).contains(
            "namespace shop {\n\nclass Order :    public ::ooObj\n{\n   public:\n      int32 newMember0;\n"
            + "      ooVString newMember1;\n      ooRef(::crm::Customer) newMember2;\n      ooRef(oojArrayOfInt32) newMember3;\n"
            + "      ooRef(::crm::Customer) newMember4 <-> orders[]\n"));
      // Rush's base is Order, set with AddBaseClassActionDelegate. It is in the same namespace, so
      // the name is not qualified.
      assertTrue(Files.readString(out.resolve("ddlFiles/shop_Rush.ddl")).contains("class Rush :    public Order\n"));
      // newMember4 is Legacy's fifth member, the embedded one, and it holds Point by value.
      assertTrue(Files.readString(out.resolve("ddlFiles/shop_Legacy.ddl")).contains("      ::crm::Point newMember4;\n"));
      // The .cpp includes the header of the class its refs name, by a path relative to src.
      assertTrue(Files.readString(out.resolve("src/shop_Order.cpp")).contains("#include \"../ddlFiles/crm_Customer.h\"\n"));
      FdProject project = JobSupport.project();
      // The folder, name, type and overwrite flag of the run are all stored on the project.
      assertEquals(List.of(out.toString(), "shop", FdProject.MAKE_FILE_PROJECT, true), List.of(project.getLastGeneratedProjectDir(),
            project.getLastGeneratedProjectName(), project.getLastGeneratedProjectType(), project.getLastGeneratedFileOverwrite()));

      // The page opens with the remembered choices; without overwrite an existing file stops the run with an error.
      Path customer = Files.writeString(out.resolve("ddlFiles/crm_Customer.ddl"), "kept");
      List<String> shown = new ArrayList<>();
      // The first text field must show the folder remembered from the last run. answer is queued
      // before finish so that it handles the dialog which finish opens. The wizard is closed here
      // because the failed run leaves it open.
      onDialog(shell -> {
         assertEquals(out.toString(), widget(page(shell), Text.class, 0).getText());
         answer(shown);
         finish(fill(shell, out.toString(), "shop", FdProject.MAKE_FILE_PROJECT, true, false));
         ((Window) shell.getData()).close();
      });
      // Only crm Customer is selected, and its .ddl was just overwritten with "kept".
      run(new CodeGenerationActionDelegate(), clazz("crm", "Customer"));
      assertEquals(List.of(), STRAY);
      // There is exactly one dialog, and it is not a WizardDialog, so only its title is recorded.
      assertEquals(List.of("Code Generation Error"), shown);
      assertEquals("kept", Files.readString(customer));
      // The choice to turn overwrite off is remembered even though the run failed.
      assertFalse(project.getLastGeneratedFileOverwrite());
   }

   @Test
   public void javaFilesForSelectedClasses() throws Exception
   {
      makeSchema();
      Path out = output("java");
      List<String> shown = new ArrayList<>();
      onDialog(shell -> {
         answer(shown);
         // No project, and Java instead of C++. The answer handler is queued first so it catches
         // the "Members Not Generated" dialog.
         finish(fill(shell, out.toString(), "shop", FdProject.NO_PROJECT, false, true));
      });
      List<IDomComponent> classes = new ArrayList<>();
      for (String name : CLASSES)
         classes.add(clazz(name.substring(0, name.lastIndexOf('_')), name.substring(name.lastIndexOf('_') + 1)));
      // The array reaches the action as a multiple selection of the seven classes.
      run(new CodeGenerationActionDelegate(), classes.toArray());
      assertEquals(List.of(), STRAY);

      // The title comes first, then one "member type" row per skipped member. In this case that is
      // Legacy's DateTime member and the Date member of shop_model Order.
      assertEquals(List.of("Members Not Generated", "shop.Legacy.newMember0 standardDateTime",
            "shop.model.Order.newMember0 standardDate"), shown);
      // The To-One inverse "orders" becomes a ToManyRelationship field in Customer.
      assertTrue(Files.readString(out.resolve("crm/Customer.java")).contains("package crm;\n"));
      assertTrue(Files.readString(out.resolve("crm/Customer.java")).contains("  public ToManyRelationship orders;\n"));
      assertTrue(Files.readString(out.resolve("shop/Order.java")).contains("import crm.Customer;\n"));
      // The stored namespace shop_model becomes the package shop.model.
      assertTrue(Files.readString(out.resolve("shop/model/Customer.java")).contains("package shop.model;\n"));
      assertTrue(Files.readString(out.resolve("shop/Rush.java")).contains("public class Rush extends Order\n"));
      // Neither Legacy nor the embeddable Point gets a Java file.
      assertFalse(Files.exists(out.resolve("shop/Legacy.java")) || Files.exists(out.resolve("crm/Point.java")));
   }

   /**
    * Namespaces shop and crm; crm: Customer, Point (not persistent, embeddable); shop: Order (persistent, members
    * of the Java kinds, a reference and a relationship to Customer with a new inverse), Rush (based on Order),
    * Legacy (date, time and interval members, Point embedded); shop.model (stored shop_model): Customer, Order (a
    * date member). Made once with the schema plug-in's actions, committed.
    */
   private static void makeSchema() throws Exception
   {
      // The first schema child is searched for shop, and finding it means the whole schema already
      // exists.
      if (named(schema().getChildren(true)[0], "shop") != null)
         return;
      for (String name : List.of("shop", "crm", "shop.model"))
      {
         // There is one dialog per namespace. Its first text field gets the name, then it
         // finishes. The loop variable is captured fresh for each handler.
         onDialog(shell -> {
            type(shell, 0, name);
            finish(shell);
         });
         run(new AddNameSpaceActionDelegate(), schema());
      }
      SchemaJobs.addClass("crm", "Customer");
      SchemaJobs.addClass("shop", "Order");
      SchemaJobs.addClass("shop", "Legacy");
      // Point and Rush are added as commands with the flag false, unlike the three classes above.
      CommandProcessor.execute(new AddClassCommand((DomComponent) nameSpace("crm"), "Point", false));
      CommandProcessor.execute(new AddClassCommand((DomComponent) nameSpace("shop"), "Rush", false));
      // The chooser is primed with Order's qualified name before the action on Rush's first
      // section asks for a class.
      SchemaJobs.chooseClass(NameSpaceUtil.getQualifiedName(clazz("shop", "Order")));
      run(new AddBaseClassActionDelegate(), section(clazz("shop", "Rush"), 0));

      SchemaJobs.addMembers(clazz("crm", "Customer"), "String");
      SchemaJobs.addMembers(clazz("crm", "Point"), "int32");
      SchemaJobs.addMembers(clazz("shop", "Rush"), "float64");
      // These become newMember0 to newMember4. The ref at 2 and the To-One at 4 are then given
      // Customer as their referenced class.
      SchemaJobs.addMembers(clazz("shop", "Order"), "int32", "String", "ref", "ref(oojArrayOfInt32)", "To-One");
      SchemaJobs.chooseClass("Customer");
      run(new SetReferencedClassActionDelegate(), member("shop", "Order", "newMember2"));
      SchemaJobs.chooseClass("Customer");
      run(new SetReferencedClassActionDelegate(), member("shop", "Order", "newMember4"));
      onDialog(shell -> {
         type(shell, 0, "orders");
         finish(shell);
      });
      run(new SetInverseMemberActionDelegate(), member("shop", "Order", "newMember4"));
      // The fifth member, newMember4, is the embedded one, and it is set to Point below.
      SchemaJobs.addMembers(clazz("shop", "Legacy"), "DateTime", "Date", "Time", "Interval", "Embedded (non-Java)");
      SchemaJobs.chooseClass("Point");
      run(new SetEmbeddedClassActionDelegate(), member("shop", "Legacy", "newMember4"));
      SchemaJobs.addClass("shop_model", "Customer");
      // addClass returns the new class, which goes straight to addMembers.
      SchemaJobs.addMembers(SchemaJobs.addClass("shop_model", "Order"), "Date");
      commit();
   }

   private static IDomComponent member(String nameSpace, String clazz, String name) throws Exception
   {
      // Members are looked up by name in the class's second section.
      return named(section(clazz(nameSpace, clazz), 1), name);
   }

   /** A new folder in the workspace folder. */
   private static Path output(String name) throws Exception
   {
      // createDirectories does not fail when the folder exists, so a later run writes into the
      // same folder.
      return Files.createDirectories(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(name));
   }

   /** Notes the title and the table rows ("cell cell") of the dialog that opens next (skipped members, an error), and closes it. */
   private static void answer(List<String> shown)
   {
      // Only a WizardDialog has its first table's first two columns read. Any other dialog adds
      // just its title.
      onDialog(shell -> {
         shown.add(shell.getText());
         if (shell.getData() instanceof WizardDialog)
            for (TableItem item : widget(shell, Table.class, 0).getItems())
               shown.add(item.getText(0) + " " + item.getText(1));
         ((Window) shell.getData()).close();
      });
   }

   private static Composite page(Shell wizard)
   {
      return (Composite) ((WizardDialog) wizard.getData()).getCurrentPage().getControl();
   }

   /** Sets the generation page: output folder, project name and type, C++ or Java, overwrite (a click). */
   private static Shell fill(Shell wizard, String dir, String name, int type, boolean cpp, boolean overwrite)
   {
      // Widgets are found by position on the page: texts 0 and 1, combo 0, and buttons 1 to 3.
      Composite page = page(wizard);
      widget(page, Text.class, 0).setText(dir);
      widget(page, Text.class, 1).setText(name);
      widget(page, Combo.class, 0).select(type);
      // The C++ and Java radios are set directly without events, and their values are always
      // opposite.
      widget(page, Button.class, 1).setSelection(cpp);
      widget(page, Button.class, 2).setSelection(!cpp);
      Button overwriteButton = widget(page, Button.class, 3);
      // setSelection alone fires no SWT event. Overwrite therefore also gets a Selection event,
      // but only when its state actually changes, so the page's listener sees one toggle.
      if (overwriteButton.getSelection() != overwrite)
      {
         overwriteButton.setSelection(overwrite);
         overwriteButton.notifyListeners(SWT.Selection, new Event());
      }
      // The shell is returned so the call can be nested inside finish.
      return wizard;
   }
}
