/*
 * Parses predicate text with PredicateParser against class Emp and prints the result back through
 * Predicate.getPredicateText for comparison. setUp runs once and fills two static fields of
 * OperatorsList by reflection with a small operator table. It also builds a small schema in memory
 * from proxy nodes, then creates the parser and Emp's attribute list. Every test relies on this
 * shared static state. The tests cover literal types and text, attribute paths through a base
 * class, a reference, a to-many relationship and an embedded member, operator printing, and
 * unbalanced parentheses.
 */
package com.dorvevik.assist.query.predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.operators.Operator;
import com.dorvevik.assist.query.predicate.operators.OperatorsList;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Parses predicate text into the predicate model and prints it back, as the predicate builder
 * does with the text of the query editor. The schema is a small in-memory stand-in: class Emp
 * (base Person) with a reference, a to-many relationship and an embedded member.
 */
public class PredicateParserTest
{
   private static PredicateParser smParser;
   /**
    * Emp's attribute list is passed to every parse as the context for resolving attribute names.
    */
   private static AttributeList smEmp;

   @BeforeAll
   @SuppressWarnings("unchecked")
   static void setUp() throws Exception
   {
      // The engine registers its operators through ooOperatorsList, whose class loads the native
      // library. OperatorsList builds its table only while that table is empty, so filling it here
      // keeps the engine out.
      Map<String, Operator> tokens = (Map<String, Operator>) field("smTokens").get(null);
      // The binary operators are given two operand type codes; "!" and COUNT below get one.
      for (String token : new String[] { "&&", "||" })
         tokens.put(token, op(token, "Logical", 16, 16));
      for (String token : new String[] { "==", "!=" })
         tokens.put(token, op(token, "Relational", 33554431, 33554431));
      tokens.put(">", op(">", "Relational", 8191, 8191));
      tokens.put("=~", op("=~", "Regular expression", 480, 480));
      tokens.put("!", op("!", "Logical", 16));
      tokens.put("ANY_EQUAL", op("ANY_EQUAL", "Set", 33488896, 65535));
      tokens.put("COUNT", op("COUNT", "Reference list", 33488896));
      // The operator array is rebuilt from the map values so that both fields hold the same
      // operators.
      field("smOperators").set(null, tokens.values().toArray(new Operator[0]));

      // Shapes are found by class name; the parser and AttributeList follow base, reference,
      // relationship and embedded names through this map.
      HashMap<String, IDomComponent> shapes = new HashMap<String, IDomComponent>();
      // Person is the base of Emp, so Emp's paths can reach born.
      shapes.put("Person", shape(new IDomComponent[0],
            node("BasicMember", "name", "born", "arraySize", "1", "type", "int32")));
      shapes.put("Dept", shape(new IDomComponent[0],
            node("BasicMember", "name", "budget", "arraySize", "1", "type", "float64")));
      shapes.put("Addr", shape(new IDomComponent[0],
            node("StringMember", "name", "city", "arraySize", "1", "fixedLength", "1")));
      // Emp names Person as its base, refers to Dept through dept, relates to-many to itself
      // through staff and embeds Addr as home.
      shapes.put("Emp", shape(new IDomComponent[] {
            node("BaseShape", "baseShapeName", "Person", "baseShapeNamespace", "Default") },
            node("BasicMember", "name", "age", "arraySize", "1", "type", "int32"),
            node("StringMember", "name", "name", "arraySize", "1", "fixedLength", "0"),
            node("RefMember", "name", "dept", "arraySize", "1", "referencedShapeName", "Dept",
                  "referencedShapeNamespace", "Default"),
            node("RelationshipMember", "name", "staff", "arraySize", "1", "isToMany", "true",
                  "referencedShapeName", "Emp", "referencedShapeNamespace", "Default"),
            node("EmbeddedMember", "name", "home", "arraySize", "1", "embeddedShapeName", "Addr")));
      smParser = new PredicateParser(shapes);
      // null and 0 are passed as they are.
      smEmp = AttributeList.createAttributeList("Emp", shapes, null, 0);
   }

   /**
    * Each row gives the input, the name of the expected data type and the printed form. The bare
    * word abc is printed quoted as 'abc'; every other literal, including the $limit:integer
    * parameter, prints exactly as typed.
    */
   @ParameterizedTest
   @CsvSource(delimiter = ';', quoteCharacter = '"', value = {
         "'Bob'           ; String   ; 'Bob'",
         "abc             ; String   ; 'abc'",
         "42              ; Integer  ; 42",
         "3.5             ; Float    ; 3.5",
         "true            ; Boolean  ; true",
         "class:a.b.Emp   ; Class    ; class:a.b.Emp",
         "12/25/2023      ; Date     ; 12/25/2023",
         "10:30:00PM      ; Time     ; 10:30:00PM",
         "1:2:3:4         ; Interval ; 1:2:3:4",
         "$limit:integer  ; Integer  ; $limit:integer" })
   void literalsKeepTheirTextAndGetTheirType(String text, String type, String printed) throws Exception
   {
      IPredicateElement element = smParser.parse(text, "Emp", smEmp);

      // The expected type is looked up by its literal name, so the test does not hard-code codes.
      assertEquals(ooQDataType.getLiteral(type).getCode(), element.getType());
      assertEquals(printed, print(element));
   }

   /**
    * born resolves only through the base Person, dept.budget through the reference and home.city
    * through the embedded Addr. staff.age, reached through the to-many relationship, gets
    * 33488896, the same code registered above for COUNT and for ANY_EQUAL's first operand. name[]
    * gets the same code as name.
    */
   @ParameterizedTest
   @CsvSource(delimiter = ';', quoteCharacter = '"', value = {
         "age         ; 3",
         "name        ; 480",
         "name[]      ; 480",
         "born        ; 3",
         "dept.budget ; 12",
         "staff.age   ; 33488896",
         "home.city   ; 480" })
   void attributePathsResolveInTheClassAndTheClassesItReaches(String path, int type) throws Exception
   {
      IPredicateElement element = smParser.parse(path, "Emp", smEmp);

      assertEquals(type, element.getType());
      assertEquals(path, print(element));
   }

   /**
    * Printing puts each infix operand in parentheses with single spaces around the token, whatever
    * the input spacing. Call-style operators print in upper case, with operands separated by " ,
    * ".
    */
   @ParameterizedTest
   @CsvSource(delimiter = ';', quoteCharacter = '"', value = {
         "(age) > (5)                             ; (age) > (5)",
         "age > 5                                 ; (age) > (5)",
         "(age)>(5)                               ; (age) > (5)",
         "((age) > (5)) && ((name) == ('Bob'))    ; ((age) > (5)) && ((name) == ('Bob'))",
         "((dept.budget) > (1.5)) || (true)       ; ((dept.budget) > (1.5)) || (true)",
         "(name) =~ ('B.*')                       ; (name) =~ ('B.*')",
         "!((age) == (5))                         ; !((age) == (5))",
         "COUNT(staff)                            ; COUNT(staff)",
         "any_equal(name , 'Bob')                 ; ANY_EQUAL(name , 'Bob')" })
   void operatorsPrintInfixOrAsCalls(String text, String printed) throws Exception
   {
      assertEquals(printed, print(smParser.parse(text, "Emp", smEmp)));
   }

   @Test
   void unbalancedParenthesesGiveNoPredicate() throws Exception
   {
      // A missing closing parenthesis makes parse return null rather than throw.
      assertNull(smParser.parse("((age) > (5)", "Emp", smEmp));
   }

   /**
    * The element is made the head of a new Predicate so that Predicate's own printer gives the
    * text. assertNotNull makes a failed parse fail here with a clear message.
    */
   private static String print(IPredicateElement element) throws Exception
   {
      assertNotNull(element);
      Predicate predicate = new Predicate();
      predicate.setHeadElement(element);
      return predicate.getPredicateText();
   }

   private static Field field(String name) throws Exception
   {
      // setAccessible lets the test read and set the field whatever its declared access.
      Field field = OperatorsList.class.getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   /**
    * An operator as the engine registers it: token, category description, operand types.
    */
   private static Operator op(String token, String description, int... elementTypes)
   {
      // The number of operand types is passed as both operand counts; the other arguments are
      // fixed for every operator here.
      return new Operator(token, "", description, 16, elementTypes, elementTypes.length,
            elementTypes.length, false);
   }

   /**
    * A class shape: child 0 holds the bases, child 1 the members.
    */
   private static IDomComponent shape(IDomComponent[] bases, IDomComponent... members)
   {
      // The order of the children matters: bases must come first and members second.
      return node("Shape", new IDomComponent[] { node("Bases", bases), node("Members", members) });
   }

   private static IDomComponent node(String type, String... attributes)
   {
      // A leaf node: attributes only, no children.
      return node(type, new IDomComponent[0], attributes);
   }

   private static IDomComponent node(String type, IDomComponent[] children, String... attributes)
   {
      // Attributes must come in name/value pairs; an odd count would throw
      // ArrayIndexOutOfBoundsException on the last name.
      Map<String, String> values = new HashMap<String, String>();
      for (int i = 0; i < attributes.length; i += 2)
         values.put(attributes[i], attributes[i + 1]);
      // The proxy answers only toString, getChildren and getAttribute. Any other call, including
      // equals and hashCode, throws UnsupportedOperationException, so code that needs more of
      // IDomComponent fails at once.
      return (IDomComponent) Proxy.newProxyInstance(PredicateParserTest.class.getClassLoader(),
            new Class<?>[] { IDomComponent.class }, (proxy, method, args) -> {
               switch (method.getName())
               {
                  case "toString":
                     // toString gives the node kind, such as "BasicMember", which is what tells
                     // the member kinds apart.
                     return type;
                  case "getChildren":
                     return children;
                  case "getAttribute":
                     // An attribute that was not given reads as "", as with the mocked members in
                     // the data tests.
                     return values.getOrDefault(args[0], "");
                  default:
                     throw new UnsupportedOperationException(method.getName());
               }
            });
   }
}
