/*
 * Tests how StringPresentation reads and writes text content, and the HexUtil routines that turn
 * text into hex and back. The value comes from getText, and the node's hexRepresentation attribute
 * decides whether that text is decoded from hex first. On write, a "--HEX--: " prefix selects hex
 * form. The flag attribute is written only when it changes, and the text goes to the element's
 * first child node. The last two tests call HexUtil directly: rows of 16 bytes, and edge cases.
 */
package com.dorvevik.assist.data.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dorvevik.assist.api.ooDomNode;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.data.HexUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.MockedStatic;

/**
 * String members: plain text and the hex form ("--HEX--: " prefix on input, hexRepresentation on
 * the node) that data.HexUtil converts.
 */
class StringPresentationTest
{
   private final StringPresentation mPresentation = new StringPresentation();

   /**
    * The flag "true" decodes "4869\n21" to "Hi!", skipping the line break. The flag "TRUE" leaves
    * "4869" as is, so the flag compare is case-sensitive.
    */
   @ParameterizedTest(name = "hexRepresentation={0}")
   @CsvSource(quoteCharacter = '"', value = {
      "false, Hi,           Hi",
      "true,  \"4869\n21\", Hi!",
      "TRUE,  4869,         4869"})
   void storedTextIsDecodedOnlyWhenMarkedHex(String hexFlag, String text, String shown) throws Exception
   {
      DomComponent member = Doms.member("String", "hexRepresentation", hexFlag);
      // The text is stubbed apart from the attributes because StringPresentation reads node
      // content through getText, not through getAttribute.
      when(member.getText()).thenReturn(text);

      assertEquals(shown, mPresentation.getValue(member, false));
   }

   @Test
   void unreadableTextShowsEmpty() throws Exception
   {
      assertEquals("", mPresentation.getValue(Doms.unreadable("String"), false));
   }

   /**
    * Rows give the stored flag, the input, the flag expected to be written and the text expected
    * to be written. An empty flag cell arrives as null and means the flag must not be written.
    * This happens when the input's form already matches the stored flag, as in true with a
    * prefixed input.
    */
   @ParameterizedTest(name = "\"{1}\" over hexRepresentation={0}")
   @CsvSource({
      "false, --HEX--: 4869, true,  4869",
      "true,  Hi,            false, Hi",
      "true,  --HEX--: 4869, ,      4869",
      "false, Hi,            ,      Hi"})
   void hexPrefixDecidesTheStoredForm(String hexFlag, String input, String flagWritten, String textWritten)
         throws Exception
   {
      DomComponent member = Doms.member("String", "hexRepresentation", hexFlag);
      ooDomNode text = mock(ooDomNode.class);
      // 3 is the DOM type of a text node, so setValue treats this child as the text to replace.
      when(text.getNodeType()).thenReturn(3);
      when(member.getDomElement().getFirstChild()).thenReturn(text);

      try (MockedStatic<CommandProcessor> processor = Doms.runCommandsDirectly())
      {
         mPresentation.setValue(member, input);
      }

      if (flagWritten == null)
      {
         verify(member.getDomElement(), never()).setAttribute(eq("hexRepresentation"), anyString());
      }
      else
      {
         verify(member.getDomElement()).setAttribute("hexRepresentation", flagWritten);
      }
      verify(text).setNodeValue(textWritten);
   }

   @Test
   void hexFormRoundTripsThroughRowsOfSixteenBytes()
   {
      String text = "Twenty characters!!!";
      String hex = HexUtil.getHexFromString(text);
      String formatted = HexUtil.doHexFormat(hex);

      // 20 characters give 40 hex digits. The first row holds 16 bytes (32 digits), and the
      // remaining 4 bytes (8 digits) go after a line break.
      assertEquals("5477656E747920636861726163746572\n73212121", formatted);
      // Decoding must accept the formatted text with its line break and return the original
      // string.
      assertEquals(text, HexUtil.getStringFromHex(formatted));
      assertEquals(hex, HexUtil.stripHexFormat(formatted));
   }

   @Test
   void hexConversionEdgeCases()
   {
      // a char above 255 has no two-digit form and is left out
      assertEquals("41", HexUtil.getHexFromString("A\u0100"));
      // an odd last digit is read as a low nibble
      assertEquals("A\n", HexUtil.getStringFromHex("41A"));
      // Both CR and LF between the digit pairs are skipped when decoding.
      assertEquals("Hi", HexUtil.getStringFromHex("48\r\n69"));
   }
}
