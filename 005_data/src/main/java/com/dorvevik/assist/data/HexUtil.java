package com.dorvevik.assist.data;

/**
 * Hex Utility methods.
 */
public class HexUtil
{
	/** Length of hex words to print on a line. */
	public static final int ROW_LENGTH = 16;

	/**
	 * Format a string with newline characters.
	 * 
	 * @param hexString hex text
	 * @return formated text
	 */
	static public String doHexFormat(String hexString)
	{
		// A newline goes after every ROW_LENGTH * 2 characters, so each line holds ROW_LENGTH
		// two-digit hex words. There is no trailing newline, and input of 32 characters or fewer
		// comes back unchanged.
		StringBuffer sb = new StringBuffer(hexString);
		int rowCount = 0;
		int charCount = ROW_LENGTH * 2;
		while (charCount + rowCount + (rowCount == 0 ? 0 : 1) < sb.length()) {
			// The first newline goes at index 32. Each later one is 33 further on, to skip the
			// newline just inserted. For example, 70 characters get newlines at 32 and 65, giving
			// rows of 32, 32 and 6.
			if (rowCount == 0)
				rowCount += charCount;
			else
				rowCount += charCount + 1;
			sb = sb.insert(rowCount, "\n");
		}
		return sb.toString();
	}

	/**
	 * Returns the hex string for the whole string.
	 * 
	 * @param str input string
	 * @return corresponding hex string
	 */
	static public String getHexFromString(String str)
	{
		StringBuffer hexBuffer = new StringBuffer("");
		// Empty input gives an empty result.
		if (!str.equals("")) {
			char[] chars = str.toCharArray();
			String hx = "";
			for (int i = 0; i < chars.length; i++) {
				// Each char becomes two uppercase digits. A char of 256 or more yields an empty
				// word and adds nothing.
				hx = getHexWord(chars[i]);
				hexBuffer.append(hx);
			}
		}
		return hexBuffer.toString();
	}

	/**
	 * Returns the string contained in a series a hex words passed-in.
	 * 
	 * @param hex input hex text
	 * @return corresponding string
	 */
	static public String getStringFromHex(String hex)
	{
		if (hex.equals(""))
			return "";
		StringBuffer textBuffer = new StringBuffer("");
		// CR and LF are stripped first, so text produced by doHexFormat decodes the same as
		// unformatted text.
		if (hex.indexOf(Character.toString((char) 13)) >= 0)
			hex = hex.replaceAll(Character.toString((char) 13), "");
		if (hex.indexOf(Character.toString((char) 10)) >= 0)
			hex = hex.replaceAll(Character.toString((char) 10), "");
		int position = 0;
		int length = hex.length();
		String tkn = "";

		// Loop through the incoming string
		do {
			int wordsize = 2;
			// With an odd length, the last token is a single digit and is read as the low nibble.
			// For example, "41A" gives 'A' followed by char 10.
			if (length <= position + 1)
				wordsize = 1;
			tkn = hex.substring(position, position + wordsize);
			position += 2;
			textBuffer.append(getCharFromHex(tkn));
		}
		while (position < length);
		return textBuffer.toString();
	}

	/**
	 * Removes the newline characters from the hex string
	 * 
	 * @param hex
	 * @return String
	 */
	static public String stripHexFormat(String hex)
	{
		// Only LF is removed, which is the only character doHexFormat inserts.
		return hex.replaceAll(Character.toString((char) 10), "");
	}

	/**
	 * Returns the integer value of a character hex word.
	 * Return -1 for non-hex.
	 * 
	 * @param ch character value of hex
	 * @return corresponding integer
	 */
	static private int fromHex(char ch)
	{
		if (Character.isDigit(ch)) {
			return ch - '0';
		}
		if (ch >= 'A' && ch <= 'F') {
			return ch - 'A' + 10;
		}
		if (ch >= 'a' && ch <= 'f') {
			return ch - 'a' + 10;
		}
		return -1;
	}

	/**
	 * Converts 2 hex words to its corresponding byte value.
	 * 
	 * @param hex hex value string
	 * @return corresponding byte
	 */
	static private char getCharFromHex(String hex)
	{
		int val = -1;
		char[] chars = hex.toCharArray();
		if (chars.length == 2)
			val = (fromHex(chars[0]) * 16) + fromHex(chars[1]);
		else
			val = (fromHex('0') * 16) + fromHex(chars[0]);
		return (char) val;
	}

	/**
	 * Returns the hex word for the integer passed in.
	 * Return empty string if not hex word.
	 * 
	 * @param i integer value
	 * @return corresponding hex word
	 */
	static private String getHexWord(int i)
	{
		char[] c = new char[2];
		// For example, 'A' (65) splits into 4 and 1, giving "41".
		int quotient = i / 16;
		int remainder = i % 16;
		c[0] = toHex(quotient);
		c[1] = toHex(remainder);
		if (c[0] == '?' || c[1] == '?')
			return "";
		return new String(c);
	}

	/**
	 * Convert an integer to its corresponding hex word character.
	 * Return '?' if not hex.
	 * 
	 * @param i integer value
	 * @return corresponding hex character
	 */
	static private char toHex(int i)
	{
		if (i < 0 || i > 15)
			return '?';
		return (char) (i < 10 ? i + '0' : i - 10 + 'A');
	}
}
