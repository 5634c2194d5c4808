package com.dorvevik.assist.core.util;

/***
 * Class that contains various utilities for converting Objy string results into
 * hex-formatted results. In addition, there are functions that will place
 * carriage returns into the resulting text at specified intervals.
 *
 *
 */

public class HexUtil {

    //The default Number of Columns to hard code to
    public static final int ROW_LENGTH = 16;

    /**
     * Injects a carriage return into this string object at every default
     * interval and returns this altered string.
     *
     * @param hexString The string that has a carriage return injected into it
     * after every row of characters.
     * @return A string that has a carriage return inserted after every 32
     * characters.
     */
    public static String doHexFormat(String hexString) {

        //Convert to string buffer since the string is immutable
        StringBuffer sb = new StringBuffer(hexString);

        //Start at zero and insert a carriage return after every row
        int row = ROW_LENGTH << 1;
        // Rows are 32 characters, two hex digits for each of 16 bytes. For example, a 40-character
        // input gets one newline at position 32, giving 32 characters, then "\n", then 8.
        int index = 0;
        //-- this will ensure that the last remain block of characters doesn't add a
        //   a carriage return at the end of the hex representation below
        while ((index + row) < sb.length()) {
            if (index == 0) {
                index += row;
            } else {
                // After the first row the step is one longer, to skip the newline inserted on the
                // previous pass.
                index += (row + 1);
            }
            sb = sb.insert(index, "\n");
        }

        return sb.toString();
    } //doHexFormat

    //----------------------------------------------------------------------------------------------
    /***
     * Takes the string that's passed in and converts it to hex representation.
     *
     * @param str The string to be converted to hex.
     * @return The new hex string (ex. "FFABACF5").
     */
    public static String getHexFromString(String str) {

        // Each character becomes two digits, e.g. "AB" gives "4142". str must be non-null. A
        // character above 255 gets "" from getHexWord and is dropped without notice.
        StringBuffer hexBuffer = new StringBuffer("");

        //Make sure we actually have someting to work with
        if (!str.equals("")) {
            //Turn the string into a char array
            char[] chars = str.toCharArray();

            String hx = "";
            for (int i = 0; i < chars.length; i++) {
                hx = getHexWord(chars[i]);
                hexBuffer.append(hx);
            }
        }

        return hexBuffer.toString();
    } //getHexFromString

    //----------------------------------------------------------------------------------------------
    /***
     * Given a string of hex characters, convert into regular text.
     *
     * @param hex A string containing hex characters to convert to text characters.
     * @return The regular text.
     */
    public static String getStringFromHex(String hex) {

        if (hex.equals("")) {
            return "";
        }

        StringBuffer textBuffer = new StringBuffer("");

        //---- Find and remove all Windows carriage returns
        if (hex.indexOf("\r") >= 0) {
            // Line breaks are removed so that text wrapped by doHexFormat, with either line
            // ending, parses back.
            hex = hex.replaceAll("\r", "");
        }

        //---- Find and remove all Unix carriage returns
        if (hex.indexOf("\n") >= 0) {
            hex = hex.replaceAll("\n", "");
        }

        //----Examine tokens two at a time until the entire hex string is parsed
        int position = 0;
        int length = hex.length();
        String tkn = "";

        // position always advances by 2, so an odd trailing digit is read alone and ends the loop.
        // For example, "414" gives 'A', then the character with value 4.
        do {
            // A trailing odd character is read as a single-digit token
            int wordsize = (length > ((position + 1))) ? 2 : 1;
            tkn = hex.substring(position, (position + wordsize));
            position += 2;
            textBuffer.append(getCharFromHex(tkn));
        } while (position < length);

        return textBuffer.toString();
    } //getStringFromHex

    //----------------------------------------------------------------------------------------------
    /***
     * Removes any existing carriage returns in this string object and returns
     * this altered string.
     *
     * @param hexString The string that's stripped of any existing carriage
     * returns and returned back.
     * @return A string without any carriage returns.
     */
    public static String stripHexFormat(String hexString) {
        // Only "\n" is removed; a "\r" is left in place, unlike in getStringFromHex.
        return hexString.replaceAll("\n", "");
    } //stripHexFormat

    //-- HELPER METHODS --------------------------------------------------------------------------
    /***
     * Converts the hex character to digit.
     *
     * @param ch The character to convert.
     * @return The digit represented by a hex character.
     */
    private static int fromHex(char ch) {
        if (Character.isDigit(ch)) {
            return ch - '0';
        }
        if (ch >= 'A' && ch <= 'F') {
            return ch - 'A' + 10;
        }
        if (ch >= 'a' && ch <= 'f') {
            return ch - 'a' + 10;
        }
        // -1 marks a character that is not a hex digit.
        return -1;
    } //fromHex

    //----------------------------------------------------------------------------------------------
    /***
     * Take the character in the hex string 
     * and converts it into its real character value.
     *
     * @param hex the hex string
     * @return The character representation.
     */
    private static char getCharFromHex(String hex) {
        int val = -1;

        char[] chars = hex.toCharArray();
        if (chars.length == 2) {
            // The high nibble comes first, e.g. "4F" is 4*16 + 15 = 79.
            val = fromHex(chars[0]) * 16 + fromHex(chars[1]);
        } else {
            // A single digit is read as if preceded by '0', so "7" gives 7.
            val = fromHex('0') * 16 + fromHex(chars[0]);
        }

        return ((char) val);
    } //getCharFromHex

    //----------------------------------------------------------------------------------------------
    /***
     * Returns the two-character hex format of the character. If the character
     * value is over 255, an empty string is returned.
     *
     * @param i the character value.
     * @return The hex word (size 2) corresponding to the value, or "".
     */
    private static String getHexWord(int i) {

        // For 255, i/16 = 15 and i%16 = 15, giving "FF". For 256, i/16 = 16 is out of range, toHex
        // returns '?', and the word becomes "".
        char c[] = new char[2];
        c[0] = toHex(i / 16);
        c[1] = toHex(i % 16);

        if ((c[0] == '?') || c[1] == '?') {
            return "";
        } else {
            return new String(c);
        }
    } //getHexWord

    //----------------------------------------------------------------------------------------------
    /***
     * Converts to Hex
     *
     * @param i numeric value
     * @return Hex character
     */
    private static char toHex(int i) {
        // '?' is the out-of-range marker that getHexWord tests for, so it never appears in a
        // returned word.
        if (i < 0 || i > 15) {
            return '?';
        } else if (i < 10) {
            return ((char) (i + '0'));
        } else {
            return ((char) ((i - 10) + 'A'));
        }
    } //toHex

} //class HexUtil
