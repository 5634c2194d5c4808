package com.dorvevik.assist.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class HexUtilTest
{
   /**
    * Two digits per character; a character above 255 is dropped.
    */
   @ParameterizedTest
   @CsvSource({ "AB, 4142", "'', ''", "'\u00ff', FF", "'A\u0100B', 4142" })
   void textToHex(String text, String hex)
   {
      assertEquals(hex, HexUtil.getHexFromString(text));
   }

   /**
    * Line breaks of either kind are ignored, and a trailing odd digit is read alone.
    */
   @ParameterizedTest
   @CsvSource({ "4142, AB", "'41\r\n42', AB", "'41\n4f', AO", "414, 'A\u0004'", "'', ''" })
   void hexToText(String hex, String text)
   {
      assertEquals(text, HexUtil.getStringFromHex(hex));
   }

   /**
    * Rows are 32 digits; no break is added after a last, shorter row.
    */
   @Test
   void formatBreaksRowsOf32Digits()
   {
      String row = "0123456789ABCDEF0123456789ABCDEF";
      assertEquals(row + "\n" + "01234567", HexUtil.doHexFormat(row + "01234567"));
      assertEquals(row + "\n" + row + "\n" + "0", HexUtil.doHexFormat(row + row + "0"));
      assertEquals(row + row + "0", HexUtil.stripHexFormat(HexUtil.doHexFormat(row + row + "0")));
   }
}
