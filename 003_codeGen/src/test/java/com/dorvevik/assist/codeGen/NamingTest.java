/*
 * Table-driven checks of the accessor naming for members and of the C++ and Java qualified-name
 * rules; each case gives the inputs and the expected string.
 */
package com.dorvevik.assist.codeGen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class NamingTest
{
   @ParameterizedTest
   @CsvSource({
      "mCount, , Count",
      "dX, , X",
      "model, , Model",
      "count, , Count",
      "_x, , _x",
      "x, mTotal, Total",
      "count, a, Count" })
   void accessorNameDropsPrefixAndCapitalizes(String name, String methodNaming, String expected) throws Exception
   {
      IDomComponent member = SchemaDouble.node(null, "BasicMember", "name", name);
      // An empty unquoted CSV column arrives as null, so those cases have no methodNaming; when()
      // also requires the node to be a Mockito mock.
      when(member.getSetAttribute("methodNaming")).thenReturn(methodNaming);
      // A lower-case prefix is dropped only before a capital, so mCount gives Count while model
      // gives Model. mTotal as methodNaming replaces the name.
      assertEquals(expected, MemberNameUtil.getCapMemberName(member));
   }

   @ParameterizedTest
   @CsvSource({
      "Default, A, '', A",
      "'', A, shop, ::A",
      "shop, A, shop, A",
      "shop.model, A, shop, model::A",
      "crm, A, shop, ::crm::A",
      "a.b, A, '', a::b::A" })
   void cppNameIsQualifiedRelativeToCurrentNameSpace(String nameSpace, String className, String current, String expected)
   {
      // Dots become ::, the current namespace is stripped from the front, and a target outside it
      // gets a leading ::, e.g. crm from shop gives ::crm::A.
      assertEquals(expected, NameSpaceUtil.getCppQualifiedName(nameSpace, className, current));
   }

   @ParameterizedTest
   @CsvSource({
      "Default, ooTreeMap, com.dorvevik.db.util.ooTreeMap",
      "'', ooContObj, com.dorvevik.db.internal.storage.ooContObj",
      "Default, Part, Part",
      "shop.model, ooTreeMap, shop.model.ooTreeMap" })
   void javaNameMapsOnlyDefaultNameSpaceBuiltIns(String nameSpace, String className, String expected)
   {
      // Only the built-ins in Default or the empty namespace get fixed packages; other classes
      // keep their bare name or take their namespace as a prefix.
      assertEquals(expected, NameSpaceUtil.getJavaQualifiedName(nameSpace, className));
   }
}
