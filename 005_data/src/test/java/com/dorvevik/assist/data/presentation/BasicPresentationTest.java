/*
 * Checks BasicPresentation against members mocked by Doms, where the "type" attribute decides
 * which value attribute is read or written. getValue turns the stored text into the shown text,
 * and getValueType maps the type to an integer code. setValue goes through CommandProcessor, which
 * runCommandsDirectly makes run at once, so the write shows up as setAttribute on the mocked
 * element. A member whose reads fail shows "" and reports NO_TYPE.
 */
package com.dorvevik.assist.data.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.verify;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.MockedStatic;

/**
 * Basic members: which value attribute a type is read from and written to, and how the text is
 * converted on the way.
 */
class BasicPresentationTest
{
   private final BasicPresentation mPresentation = new BasicPresentation();

   /**
    * Each row gives the type, the attribute that holds the value, the stored text, the nativeOnly
    * flag and the expected text. Boolean 0 and 1 read as false and true. For int8, 65 reads as "65
    * 'A'" when nativeOnly is false and as "65" when it is true. Type char with 7 stays plain "7".
    */
   @ParameterizedTest(name = "{0} {1}={2} -> {4}")
   @CsvSource(quoteCharacter = '"', value = {
      "boolean, uintValue, 0,   false, false",
      "boolean, uintValue, 1,   false, true",
      "uint16,  uintValue, 7,   false, 7",
      "ptr,     uintValue, 4096, false, 4096",
      "char16,  uintValue, 65,  false, 65",
      "int32,   intValue,  -5,  false, -5",
      "int8,    intValue,  65,  false, 65 'A'",
      "int8,    intValue,  65,  true,  65",
      "char,    intValue,  7,   false, 7",
      "float64, floatValue, 1.5, false, 1.5"})
   void valueIsReadFromTheAttributeOfItsType(String type, String attribute, String stored, boolean nativeOnly,
         String shown) throws Exception
   {
      // Every attribute not named here reads as "", so only the row's attribute can supply the
      // value.
      DomComponent member = Doms.member("Basic", "type", type, attribute, stored);

      assertEquals(shown, mPresentation.getValue(member, nativeOnly));
   }

   @Test
   void unreadableValueShowsEmptyWithNoType() throws Exception
   {
      DomComponent member = Doms.unreadable("Basic");

      assertEquals("", mPresentation.getValue(member, false));
      assertEquals(IAttributePresentation.NO_TYPE, mPresentation.getValueType(member));
   }

   /**
    * The expected codes are compared exactly as getValueType returns them: boolean 3, float32 2,
    * and uint64 and char both 1.
    */
   @ParameterizedTest(name = "{0}")
   @CsvSource({
      "boolean, 3",
      "float32, 2",
      "uint64,  1",
      "char,    1"})
   void valueTypeFollowsTheBasicType(String type, int valueType) throws Exception
   {
      assertEquals(valueType, mPresentation.getValueType(Doms.member("Basic", "type", type)));
   }

   /**
    * The input " 42 " is written as 42 for int32. A quoted single character becomes its code, 65,
    * for both char and uint8. 'AB' for int8 is written unchanged.
    */
   @ParameterizedTest(name = "{0} \"{1}\" -> {2}={3}")
   @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
      "int32   | \" 42 \" | intValue   | 42",
      "char    | 'A'    | intValue   | 65",
      "uint8   | 'A'    | uintValue  | 65",
      "float32 | 2.5    | floatValue | 2.5",
      "boolean | 1      | uintValue  | 1",
      "int8    | 'AB'   | intValue   | 'AB'"})
   void newValueIsWrittenToTheAttributeOfItsType(String type, String input, String attribute, String written)
         throws Exception
   {
      DomComponent member = Doms.member("Basic", "type", type);
      // setValue must run inside this block, because closing the static mock gives later tests the
      // real CommandProcessor back.
      try (MockedStatic<CommandProcessor> processor = Doms.runCommandsDirectly())
      {
         mPresentation.setValue(member, input);
      }

      verify(member.getDomElement()).setAttribute(attribute, written);
   }
}
