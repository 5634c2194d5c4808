/*
 * Tests the C++ generator against mocked schema nodes built by SchemaDouble. A parameterized test
 * writes one member declaration per member kind and compares the single line. A second test builds
 * a whole class and compares the DDL and .cpp files written into a temporary directory. Both build
 * shape "Part" in namespace "shop", and "shop" is also passed as the current namespace, so the
 * expected names show which references stay bare (Item in shop) and which get a full "::" path
 * (::geo::Point, ::Item for Default).
 */
package com.dorvevik.assist.codeGen.cpp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvevik.assist.codeGen.SchemaDouble;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CppGenerationTest
{
   /**
    * The delimiter is '|' because the relationship row's expected text contains a comma. A CSV
    * cell cannot hold a real line break, so that row writes a two-character backslash-n, which the
    * assertion turns into a newline.
    */
   @ParameterizedTest
   @CsvSource(delimiter = '|', value = {
      "BasicMember        | type=int32                                        | int32 count",
      "BasicMember        | type=boolean isVariableArray=true                  | ooVArrayT<ooBoolean> count",
      "BasicMember        | type=char16 arraySize=4                            | ooChar16 count[4]",
      "StringMember       | type=fixedArrayOfChar fixedLength=10               | char count[10]",
      "StringMember       | type=vStringOptimized fixedLength=8                | ooString(8) count",
      "RefMember          | referencedShapeName=Item referencedShapeNamespace=shop isShort=true | ooShortRef(Item) count",
      "RefMember          | referencedShapeName=Item referencedShapeNamespace=Default          | ooRef(::Item) count",
      "EmbeddedMember     | embeddedShapeName=Point embeddedShapeNamespace=geo | ::geo::Point count",
      "DateMember         | type=sqlDate                                       | ooSQLdate count",
      "TimeMember         | type=javaTime                                      | ooRef(oojTime) count",
      "DateTimeMember     | type=odmgTimestamp                                 | d_Timestamp count",
      "IntervalMember     | type=standardInterval                              | ooInterval count",
      "JArrayMember       | type=int32                                         | ooRef(oojArrayOfInt32) count",
      "RelationshipMember | isToMany=true isBidirectional=true inverseMemberName=owner copyPolicy=delete propagateDelete=true versionPolicy=drop referencedShapeName=Item referencedShapeNamespace=shop | ooRef(Item) count[] <-> owner\\n         : copy(delete), delete(propagate)" })
   void declaresEachMemberKind(String kind, String attributes, String declaration) throws Exception
   {
      // SchemaDouble adds the member to the shape's Members section as "count" with defaults
      // arraySize 1, visibility private and isVariableArray false. Given attributes are stubbed
      // later and so replace the defaults: arraySize=4 yields "ooChar16 count[4]".
      IDomComponent member = SchemaDouble.member(SchemaDouble.shape("shop", "Part"), kind, attributes);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // The writer buffers, so close() at the next steps is what flushes the text into the byte
      // array before it is read back.
      OutputStreamWriter output = new OutputStreamWriter(bytes);
      Member.getMember(kind).addMemberDeclaration(member, "shop", output);
      output.close();
      // Every declaration is expected indented by six spaces and ended with ";\n".
      assertEquals("      " + declaration.replace("\\n", "\n") + ";\n", bytes.toString());
   }

   @Test
   void writesDdlAndCppFilesOfAClass(@TempDir Path out) throws Exception
   {
      IDomComponent shape = SchemaDouble.shape("shop", "Part");
      // Puts a BaseShape into the Bases section, which is child 0 of the shape. The expected
      // header shows it as ":    public ::ooObj".
      SchemaDouble.node((IDomComponent)shape.getChildren(true)[0], "BaseShape", "baseShapeName", "ooObj",
            "baseShapeNamespace", "", "baseShapeIsInternal", "true", "visibility", "public");
      // The member is named mCount, yet the expected accessors are getCount and setCount, so the
      // leading "m" is dropped from accessor names.
      SchemaDouble.member(shape, "BasicMember", "name=mCount type=int32 visibility=public");
      SchemaDouble.member(shape, "RefMember", "name=customer referencedShapeName=Customer referencedShapeNamespace=crm");
      String header = MessageUtil.format("header", new String[] { "Part" });

      CppClass.createDdlFile(out + "/ddlFiles", shape, false);
      CppClass.createCppFile(out + "/src", shape, false);

      // Text blocks strip trailing blanks, so \s keeps the space expected after "class Customer;
      // }".
      assertEquals(header + """

            namespace crm { class Customer; }\s
            #pragma ooclassref crm::Customer "crm_Customer_ref.h"

            namespace shop {

            class Part :    public ::ooObj
            {
               public:
                  int32 mCount;

                  int32 getCount() const
                  {return mCount;}

                  void setCount(int32 value);

                  const ooRef(::crm::Customer)& getCustomer() const
                  {return customer;}

                  void setCustomer(const ooRef(::crm::Customer)& value);

               protected:

               private:
                  ooRef(::crm::Customer) customer;

            };

            } // end namespace shop
            """, Files.readString(out.resolve("ddlFiles/shop_Part.ddl")));
      // Each expected setter calls ooUpdate() before it assigns the field.
      assertEquals(header + """
            #include "../ddlFiles/shop_Part.h"
            #include "../ddlFiles/crm_Customer.h"
            namespace shop {


            void
            Part::setCount(int32 value)
            {
               ooUpdate();
               this->mCount = value;
            }

            void
            Part::setCustomer(const ooRef(::crm::Customer)& value)
            {
               ooUpdate();
               this->customer = value;
            }


            } // end namespace shop
            """, Files.readString(out.resolve("src/shop_Part.cpp")));
   }
}
