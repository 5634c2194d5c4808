/*
 * Tests FixedArrayPresentation and VariableArrayPresentation on mocked DOM arrays built by
 * array(). It covers the shown value of character arrays, which element types are edited as text,
 * how text is written into the elements, and how a new variable array size is written. Writes run
 * inside the MockedStatic of CommandProcessor that Doms.runCommandsDirectly returns, which closes
 * when its try block ends.
 */
package com.dorvevik.assist.data.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.InOrder;
import org.mockito.MockedStatic;

/**
 * Arrays of characters show and take text, one character code per element; variable arrays show
 * their size.
 */
class ArrayPresentationTest
{
   /**
    * An array node of the given type whose elements hold the given codes.
    */
   private static DomComponent array(String typeName, String type, String elementTag, String valueAttribute,
         String isVariableArray, int... codes) throws Exception
   {
      // size mirrors the number of codes; isVariableArray is passed as the text "true" or "false".
      DomComponent array = Doms.member(typeName, "type", type, "size", Integer.toString(codes.length),
            "isVariableArray", isVariableArray);
      IModelComponent[] elements = new IModelComponent[codes.length];
      for (int i = 0; i < codes.length; i++)
      {
         // Each element holds its code in valueAttribute, for example intValue="72".
         elements[i] = Doms.member(elementTag, valueAttribute, Integer.toString(codes[i]));
      }
      // getChildren(true) returns the same array on every call, so the test can read back the
      // elements the presentation wrote to.
      when(array.getChildren(true)).thenReturn(elements);
      return array;
   }

   /**
    * The text ends at the first zero, so the 88 after it is not shown, and char32 elements are
    * read through uintValue. A code of 1 inside the text, an int32 type or StringElement children
    * give an empty value. Expected values start with a space before the quoted text.
    */
   @ParameterizedTest(name = "{0} {1} -> [{4}]")
   @CsvSource(quoteCharacter = '"', value = {
      "int8,   BasicElement,  intValue,  72 105 0 88, \" \"\"Hi\"\"\"",
      "char32, BasicElement,  uintValue, 72 105,      \" \"\"Hi\"\"\"",
      "int8,   BasicElement,  intValue,  72 1 105,    \"\"",
      "int32,  BasicElement,  intValue,  72 105,      \"\"",
      "int8,   StringElement, intValue,  72 105,      \"\""})
   void fixedCharArrayShowsItsTextUpToTheFirstZero(String type, String elementTag, String attribute, String codes,
         String shown) throws Exception
   {
      DomComponent array = array("FixedArray", type, elementTag, attribute, "false", codes(codes));

      assertEquals(shown, new FixedArrayPresentation().getValue(array, false));
   }

   /**
    * Value type 4 is expected for int8, char and char16 arrays, and 0 for int16 and ref.
    */
   @ParameterizedTest(name = "{0}")
   @CsvSource({
      "int8,  4",
      "char,  4",
      "char16, 4",
      "int16, 0",
      "ref,   0"})
   void onlyCharArraysAreEditedAsText(String type, int valueType) throws Exception
   {
      assertEquals(valueType, new FixedArrayPresentation().getValueType(array("FixedArray", type, "BasicElement",
            "intValue", "false", 0)));
   }

   @ParameterizedTest(name = "\"{0}\" -> {1}")
   @CsvSource({
      "hi,     104 105 0 0",
      "hello!, 104 101 108 108"})
   void textIsStoredOneCodePerElementPaddedWithZeros(String text, String stored) throws Exception
   {
      // Four elements, all zero, receive the text.
      DomComponent array = array("FixedArray", "int8", "BasicElement", "intValue", "false", 0, 0, 0, 0);
      try (MockedStatic<CommandProcessor> processor = Doms.runCommandsDirectly())
      {
         // Shorter text is padded with zeros and longer text is cut at the element count, so
         // "hello!" keeps only its first four codes.
         new FixedArrayPresentation().setValue(array, text);
      }

      IModelComponent[] elements = array.getChildren(true);
      String[] codes = stored.split(" ");
      // Each element's DOM element must have received its expected code as intValue.
      for (int i = 0; i < elements.length; i++)
      {
         verify(((DomComponent) elements[i]).getDomElement()).setAttribute("intValue", codes[i]);
      }
   }

   @Test
   void textIsNotStoredIntoAnArrayOfOtherElements() throws Exception
   {
      DomComponent array = array("FixedArray", "int8", "RefElement", "oid", "false", 0, 0);
      try (MockedStatic<CommandProcessor> processor = Doms.runCommandsDirectly())
      {
         new FixedArrayPresentation().setValue(array, "hi");
         // RefElement children take no text, so no command runs at all.
         processor.verify(() -> CommandProcessor.execute(any()), never());
      }
   }

   /**
    * The shown value is the size, followed by the quoted text when the type is int8 and nativeOnly
    * is false. With nativeOnly or another type, the size appears alone.
    */
   @ParameterizedTest(name = "{0} native={1}")
   @CsvSource(quoteCharacter = '"', value = {
      "int8,  false, \"3 \"\"Hi\"\"\"",
      "int8,  true,  3",
      "int16, false, 3"})
   void variableArrayShowsItsSizeAndInt8Text(String type, boolean nativeOnly, String shown) throws Exception
   {
      // The zero code ends the text after two characters, while the size stays 3.
      DomComponent array = array("VariableArray", type, "BasicElement", "intValue", "true", 72, 105, 0);

      assertEquals(shown, new VariableArrayPresentation().getValue(array, nativeOnly));
   }

   @Test
   void newVariableArraySizeIsWrittenThenTheElementsReread() throws Exception
   {
      DomComponent array = array("VariableArray", "int8", "BasicElement", "intValue", "true", 72, 105);
      try (MockedStatic<CommandProcessor> processor = Doms.runCommandsDirectly())
      {
         new VariableArrayPresentation().setValue(array, "5");
      }

      // Order is checked: the size attribute is written first, then the array rereads its children
      // with refresh(false).
      InOrder order = inOrder(array.getDomElement(), array);
      order.verify(array.getDomElement()).setAttribute("size", "5");
      order.verify(array).refresh(false);
   }

   private static int[] codes(String codes)
   {
      // Codes are separated by single spaces, as in the CSV columns; a part that is not a number
      // throws NumberFormatException.
      String[] parts = codes.split(" ");
      int[] values = new int[parts.length];
      for (int i = 0; i < parts.length; i++)
      {
         values[i] = Integer.parseInt(parts[i]);
      }
      return values;
   }
}
