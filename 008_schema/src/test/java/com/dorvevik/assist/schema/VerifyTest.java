/*
 * Checks the Verify rules against small mocked DOM trees: node() mocks a component whose
 * attributes, type name (toString), parent and children come from maps the test fills, so Verify
 * walks a tree without a loaded schema. CorePlugin is mocked statically around each test so that
 * javaMode can be stubbed per case. Each case compares the status severity and, for the cases that
 * name a key, the exact message text, which also shows that the key has an entry in
 * messages.properties.
 */
package com.dorvevik.assist.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.MockedStatic;

/**
 * The name and array size rules of the schema editors and wizards.
 */
class VerifyTest
{
   /**
    * Reopened in mockCorePlugin and closed in closeCorePlugin for each test.
    */
   private MockedStatic<CorePlugin> mCore;
   /**
    * Returned by the mocked CorePlugin.getDefault; javaMode gives false unless a test stubs it,
    * since Mockito answers false for boolean methods.
    */
   private CorePlugin mCorePlugin = mock(CorePlugin.class);

   @BeforeEach
   void mockCorePlugin()
   {
      // Mockito's static mocks are bound to the thread, and a second one on the same class throws,
      // so each test opens one here and closes it afterwards.
      mCore = mockStatic(CorePlugin.class);
      mCore.when(CorePlugin::getDefault).thenReturn(mCorePlugin);
   }

   @AfterEach
   void closeCorePlugin()
   {
      mCore.close();
   }

   /**
    * The children of each node made by node().
    */
   private Map<IModelComponent, List<IModelComponent>> mChildren = new HashMap<IModelComponent, List<IModelComponent>>();

   /**
    * A mocked schema node of the given type, appended to its parent, with the given attributes
    * ("name=value"); unset attributes read as "".
    */
   private <T extends IDomComponent> T node(Class<T> kind, String type, IModelComponent parent, String... attributes)
         throws Exception
   {
      // Using mock(kind) lets a test ask for a subtype, as the module and namespace tests do with
      // SchemaDomComponent.
      T node = mock(kind);
      Map<String, String> values = new HashMap<String, String>();
      for (String attribute : attributes)
      {
         // The split stops at the first '=', so "a=b=c" gives key a and value "b=c"; an attribute
         // without '=' has no pair[1] and throws ArrayIndexOutOfBoundsException.
         String[] pair = attribute.split("=", 2);
         values.put(pair[0], pair[1]);
      }
      List<IModelComponent> children = new ArrayList<IModelComponent>();
      // The list is registered before linking, so a later node can name this one as its parent; a
      // parent not made by node() has no list, and get(parent).add throws.
      mChildren.put(node, children);
      if (parent != null)
      {
         mChildren.get(parent).add(node);
      }
      // The value is looked up when getAttribute is called; anyString does not match null, so
      // getAttribute(null) gets Mockito's default null.
      when(node.getAttribute(anyString())).thenAnswer(call -> values.getOrDefault(call.getArgument(0), ""));
      // Mockito allows stubbing toString; the type name matters because code such as the action
      // delegates compares toString with names like "Schema".
      when(node.toString()).thenReturn(type);
      when(node.getParent()).thenReturn(parent);
      // A new array is built from the live list on every call, so children added after this node
      // was made still appear.
      when(node.getChildren(anyBoolean())).thenAnswer(call -> children.toArray(new IModelComponent[0]));
      return node;
   }

   private IDomComponent node(String type, IModelComponent parent, String... attributes) throws Exception
   {
      return node(IDomComponent.class, type, parent, attributes);
   }

   /**
    * A null key checks only the severity, as in the OK rows where the message is not compared.
    */
   private static void assertStatus(int severity, String key, IStatus status)
   {
      assertEquals(severity, status.getSeverity());
      if (key != null)
      {
         assertEquals(MessageUtil.getString(key), status.getMessage());
         // MessageUtil gives "!key!" for a missing key, so this catches a key with no text even
         // when Verify looked up the same missing key.
         assertFalse(status.getMessage().startsWith("!"), "no text for " + key);
      }
   }

   /**
    * The 4294967295 row is 2^32-1 and passes; one more, 4294967296, is out of range; the 20-digit
    * value counts as invalid, not out of range. In the OK rows the empty third column arrives as
    * null, while '' in the first column is an empty string.
    */
   @ParameterizedTest
   @CsvSource({ "'', WARNING, ArraySizeEmpty", "abc, WARNING, ArraySizeInvalid", "1.5, WARNING, ArraySizeInvalid",
         "99999999999999999999, WARNING, ArraySizeInvalid", "0, WARNING, ArraySizeOutOfRange",
         "-5, WARNING, ArraySizeOutOfRange", "4294967296, WARNING, ArraySizeOutOfRange", "1, OK,", "4294967295, OK," })
   void arraySizeMustBeAnUnsigned32BitCountOfAtLeastOne(String size, String severity, String key)
   {
      assertStatus(severity.equals("OK") ? IStatus.OK : IStatus.WARNING, key, Verify.verifyArraySize(size));
   }

   @ParameterizedTest
   @CsvSource({ "'', WARNING, MemberNameEmpty", "1count, ERROR, InvalidMemberName", "my-count, ERROR, InvalidMemberName",
         "my count, ERROR, InvalidMemberName", "_count1, OK,", "Count, OK," })
   void memberNameStartsWithLetterOrUnderscoreThenWordCharacters(String name, String severity, String key) throws Exception
   {
      // A Members node with no children, so only the characters of the name decide the result.
      IDomComponent members = node("Members", null);
      assertStatus(severityOf(severity), key, Verify.verifyMemberName(name, null, members, null));
   }

   @Test
   void memberNameMustBeUniqueAmongMembersAndMembersToBeAdded() throws Exception
   {
      IDomComponent members = node("Members", null);
      IDomComponent count = node("BasicMember", members, "name=count");
      ArrayList<IModelComponent> toBeAdded = new ArrayList<IModelComponent>();
      // With a null parent, label is not among the members and exists only in the to-be-added
      // list.
      IDomComponent added = node("StringMember", null, "name=label");
      toBeAdded.add(added);

      assertStatus(IStatus.ERROR, "DuplicateMemberName", Verify.verifyMemberName("count", null, members, null));
      assertStatus(IStatus.ERROR, "DuplicateMemberName", Verify.verifyMemberName("label", null, members, toBeAdded));
      // A member keeping its own name is no duplicate, and names are case-sensitive.
      assertStatus(IStatus.OK, null, Verify.verifyMemberName("count", count, members, toBeAdded));
      // Passing the added node as the member being edited exempts it, just as count was exempted
      // on the line before.
      assertStatus(IStatus.OK, null, Verify.verifyMemberName("label", added, members, toBeAdded));
      assertStatus(IStatus.OK, null, Verify.verifyMemberName("Count", null, members, toBeAdded));
   }

   /**
    * With javaMode on, "My_Class" and "_Base" fail while "Base2" passes, so underscores are
    * refused; a leading digit and a period fail with javaMode off.
    */
   @ParameterizedTest
   @CsvSource({ "My_Class, false, OK", "My_Class, true, ERROR", "_Base, false, OK", "_Base, true, ERROR",
         "Base2, true, OK", "2Base, false, ERROR", "a.b, false, ERROR" })
   void classNameCharactersDependOnJavaMode(String name, boolean javaMode, String severity) throws Exception
   {
      when(mCorePlugin.javaMode()).thenReturn(javaMode);
      // The parent is an empty NameSpace, so no duplicate can affect the character check.
      IStatus status = Verify.verifyClassName(node("NameSpace", null), name);
      // Every failing row expects InvalidClassName; OK rows pass null so the text is not compared.
      assertStatus(severityOf(severity), severity.equals("OK") ? null : "InvalidClassName", status);
   }

   @Test
   void classNameMustBeUniqueAmongLiveClassesOfTheNameSpace() throws Exception
   {
      IDomComponent nameSpace = node("NameSpace", null);
      IDomComponent person = node("Class", nameSpace, "name=Person", "markedDeleted=false");
      node("Class", nameSpace, "name=Order", "markedDeleted=true");

      assertStatus(IStatus.WARNING, "ClassNameEmpty", Verify.verifyClassName(nameSpace, ""));
      assertStatus(IStatus.ERROR, "DuplicateClassName", Verify.verifyClassName(nameSpace, "Person"));
      // A class marked deleted frees its name; renaming a class to its own name is allowed.
      assertStatus(IStatus.OK, null, Verify.verifyClassName(nameSpace, "Order"));
      assertStatus(IStatus.OK, null, Verify.verifyClassName(person, "Person"));
   }

   @Test
   void moduleNameMustBeValidAndUniqueInTheSchema() throws Exception
   {
      // The schema is mocked as SchemaDomComponent, the type handed to verifyModuleName.
      SchemaDomComponent schema = node(SchemaDomComponent.class, "Schema", null);
      node("Module", schema, "name=default");
      IDomComponent sales = node("Module", schema, "name=sales");

      assertStatus(IStatus.WARNING, "ModuleNameEmpty", Verify.verifyModuleName(schema, ""));
      assertStatus(IStatus.ERROR, "InvalidModuleName", Verify.verifyModuleName(schema, "9sales"));
      assertStatus(IStatus.ERROR, "DuplicateModuleName", Verify.verifyModuleName(schema, "sales"));
      // Starting from the sales module, the check still finds its sibling default, so that name
      // clashes, while sales keeping its own name passes below.
      assertStatus(IStatus.ERROR, "DuplicateModuleName", Verify.verifyModuleName(sales, "default"));
      assertStatus(IStatus.OK, null, Verify.verifyModuleName(sales, "sales"));
   }

   /**
    * Names are entered with periods but compared with the DOM's underscore form: "com.acme"
    * clashes with com_acme in module sales even though the search starts at the schema, typing
    * "com_acme" directly is invalid, and a leading period as in ".hidden" passes.
    */
   @ParameterizedTest
   @CsvSource({ "'', WARNING, NameSpaceNameEmpty", "com_acme, ERROR, InvalidNameSpaceName",
         "9com, ERROR, InvalidNameSpaceName", "com.acme., WARNING, NameSpaceEndsWithPeriod",
         "com.acme, ERROR, DuplicateNameSpaceName", "com.acme.util, OK,", ".hidden, OK," })
   void nameSpaceNameIsPeriodSeparatedAndUniqueAcrossModules(String name, String severity, String key) throws Exception
   {
      SchemaDomComponent schema = node(SchemaDomComponent.class, "Schema", null);
      node("Module", schema, "name=default");
      IDomComponent sales = node("Module", schema, "name=sales");
      // The DOM keeps namespace names underscore-joined.
      node("NameSpace", sales, "name=com_acme");

      assertStatus(severityOf(severity), key, Verify.verifyNameSpaceName(schema, name));
   }

   private static int severityOf(String severity)
   {
      // Anything other than OK or WARNING maps to IStatus.ERROR.
      return severity.equals("OK") ? IStatus.OK : severity.equals("WARNING") ? IStatus.WARNING : IStatus.ERROR;
   }
}
