/*
 * Tests the Java generator against SchemaDouble mocks. It checks the Java type declared for each
 * member kind. It checks that a class with any member lacking a Java type is not written and that
 * the member is reported. It also compares a complete generated class, and checks that an existing
 * file is replaced only when overwrite is true.
 */
package com.dorvevik.assist.codeGen.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvevik.assist.codeGen.SchemaDouble;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class JavaGenerationTest
{
   /**
    * Maps schema types to Java types: uint32 becomes long, which holds the full unsigned 32-bit
    * range, and a variable int32 array becomes int[].
    */
   @ParameterizedTest
   @CsvSource(delimiter = '|', value = {
      "BasicMember        | type=uint32                                | long",
      "BasicMember        | type=int32 isVariableArray=true             | int[]",
      "StringMember       | type=utf8String                             | String",
      "RefMember          | referencedShapeName=oojDate                 | Date",
      "RefMember          | referencedShapeName=Item isVariableArray=true | Item[]",
      "DateMember         | type=javaDate                               | java.sql.Date",
      "TimeMember         | type=javaTime                               | java.sql.Time",
      "DateTimeMember     | type=javaTimestamp                          | java.sql.Timestamp",
      "JArrayMember       | type=ref                                    | ooObj[]",
      "RelationshipMember | isToMany=true                               | ToManyRelationship" })
   void declaresEachMemberKind(String kind, String attributes, String type) throws Exception
   {
      IDomComponent member = SchemaDouble.member(SchemaDouble.shape("shop", "Part"), kind, attributes);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      OutputStreamWriter output = new OutputStreamWriter(bytes);
      // Unlike the C++ generator, no current namespace is passed here.
      Member.getMember(kind).addMemberDeclaration(member, output);
      output.close();
      // The "private" comes from SchemaDouble's default visibility, and the two-space indent comes
      // from the generator.
      assertEquals("  private " + type + " count;\n", bytes.toString());
   }

   /**
    * The third column is the type that createJavaFile records for the member. The int32 rows show
    * that a fixed array (arraySize=3) and a variable JArray both count as having no Java type.
    */
   @ParameterizedTest
   @CsvSource(delimiter = '|', value = {
      "BasicMember    | type=char32                        | char32",
      "BasicMember    | type=ptr                           | ptr",
      "BasicMember    | type=int32 arraySize=3             | int32",
      "StringMember   | type=fixedArrayOfChar              | fixedArrayOfChar",
      "StringMember   | type=vString isVariableArray=true  | vString",
      "DateMember     | type=standardDate                  | standardDate",
      "JArrayMember   | type=int32 isVariableArray=true    | int32",
      "IntervalMember | type=standardInterval              | standardInterval" })
   void classWithAMemberWithoutJavaTypeIsSkipped(String kind, String attributes, String type, @TempDir Path out)
      throws Exception
   {
      IDomComponent shape = SchemaDouble.shape("shop", "Part");
      // A valid member comes first, so the skip is caused only by the second member.
      SchemaDouble.member(shape, "BasicMember", "type=int32");
      // "name=odd" comes before the row's attributes and replaces SchemaDouble's "count", which
      // keeps the reported key distinct.
      SchemaDouble.member(shape, kind, "name=odd " + attributes);
      Map<String, String> skipped = new HashMap<String, String>();

      // Overwrite is true, so the false result cannot come from an existing file.
      assertFalse(JavaClass.createJavaFile(out.toString(), shape, true, skipped));
      assertEquals(Map.of("odd", type), skipped);
      // No file is written at all, not even one holding the valid member.
      assertFalse(Files.exists(out.resolve("Part.java")));
   }

   @Test
   void writesJavaFileOfAClass(@TempDir Path out) throws Exception
   {
      // The expected package is shop.model, and the output subdirectory at the later call matches
      // it.
      IDomComponent shape = SchemaDouble.shape("shop_model", "Part");
      // ooObj with an empty namespace is expected to be imported as com.dorvevik.db.app.ooObj.
      SchemaDouble.node((IDomComponent)shape.getChildren(true)[0], "BaseShape", "baseShapeName", "ooObj",
            "baseShapeNamespace", "");
      SchemaDouble.member(shape, "BasicMember", "name=mCount type=int32");
      SchemaDouble.member(shape, "RefMember", "name=customer referencedShapeName=Customer referencedShapeNamespace=crm");

      // The directory is new, so a call without overwrite succeeds and returns true.
      assertTrue(JavaClass.createJavaFile(out + "/shop/model", shape, false, new HashMap<String, String>()));

      // Getters are expected to call fetch() before they return, and setters to call
      // markModified() before they assign.
      assertEquals(MessageUtil.format("header", new String[] { "Part" }) + """
            package shop.model;

            import com.dorvevik.db.app.ooObj;
            import crm.Customer;

            public class Part extends ooObj
            {

              private int mCount;
              private Customer customer;

              public int getCount()
              {
                fetch();
                return mCount;
              }
              public void setCount(int value)
              {
                markModified();
                this.mCount = value;
              }

              public Customer getCustomer()
              {
                fetch();
                return customer;
              }
              public void setCustomer(Customer value)
              {
                markModified();
                this.customer = value;
              }


            }
            """, Files.readString(out.resolve("shop/model/Part.java")));
   }

   @Test
   void existingFileIsReplacedOnlyWithOverwrite(@TempDir Path out) throws Exception
   {
      // A shape with no members and no base.
      IDomComponent shape = SchemaDouble.shape("Default", "Part");
      Path file = Files.writeString(out.resolve("Part.java"), "kept");

      // Without overwrite, the existing file raises FileAlreadyExistsException and keeps its text.
      assertThrows(FileAlreadyExistsException.class,
            () -> JavaClass.createJavaFile(out.toString(), shape, false, new HashMap<String, String>()));
      assertEquals("kept", Files.readString(file));
      assertTrue(JavaClass.createJavaFile(out.toString(), shape, true, new HashMap<String, String>()));
      // With no base shape, the class line is expected to end without an extends clause.
      assertTrue(Files.readString(file).contains("public class Part\n"));
   }
}
