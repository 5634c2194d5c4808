/*
 * Checks the severity each Verify check returns for sample input: OK when the input is valid,
 * ERROR when it is invalid, and WARNING for empty text unless empty text is allowed.
 */
package com.dorvevik.assist.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class VerifyTest
{
   /**
    * Names may start with a letter or an underscore; a leading digit or a hyphen makes the name an
    * error.
    */
   @ParameterizedTest
   @CsvSource({
      "_a1,  false, " + IStatus.OK,
      "Db,   false, " + IStatus.OK,
      "1a,   false, " + IStatus.ERROR,
      "a-b,  false, " + IStatus.ERROR,
      "'',   false, " + IStatus.WARNING,
      "'',   true,  " + IStatus.OK })
   void systemNameIsAnIdentifier(String name, boolean emptyAllowed, int severity)
   {
      assertEquals(severity, Verify.verifySystemName(name, emptyAllowed).getSeverity());
   }

   /**
    * Both bounds are inclusive: 0 and 10 pass, while -1 and 11 fail; 1.5 fails because it is not
    * an integer.
    */
   @ParameterizedTest
   @CsvSource({
      "5,   " + IStatus.OK,
      "0,   " + IStatus.OK,
      "10,  " + IStatus.OK,
      "11,  " + IStatus.ERROR,
      "-1,  " + IStatus.ERROR,
      "1.5, " + IStatus.ERROR,
      "'',  " + IStatus.WARNING })
   void intMustParseAndLieInRange(String value, int severity)
   {
      assertEquals(severity, Verify.verifyIntString(value, 0, 10).getSeverity());
   }

   /**
    * One character is checked by its code, longer text as a decimal number.
    */
   @ParameterizedTest
   @CsvSource({
      "7,      char,   " + IStatus.OK,
      "255,    char,   " + IStatus.OK,
      "256,    char,   " + IStatus.ERROR,
      "256,    char16, " + IStatus.OK,
      "'\u0100', char, " + IStatus.ERROR,
      "x1,     char,   " + IStatus.ERROR,
      "'',     char,   " + IStatus.WARNING })
   void charMustFitItsType(String value, String charType, int severity)
   {
      // Plain char allows codes up to 255 and char16 allows more. The single character U+0100 has
      // code 256 and fails for char, and x1 is neither one character nor a number.
      assertEquals(severity, Verify.verifyCharString(value, charType).getSeverity());
   }
}
