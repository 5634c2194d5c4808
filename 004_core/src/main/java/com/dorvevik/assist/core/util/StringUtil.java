/*
 * Static helpers over expression text: quote stripping, character checks for numbers and variable
 * names, parenthesis matching, and splitting an expression at its top-level operator, plus small
 * search and comparison helpers. extractTopLevelOperator builds on trimParentheses, and
 * trimParentheses relies on isBalanced and getBalanced. The other methods stand alone, and no
 * method keeps state between calls.
 */
package com.dorvevik.assist.core.util;

import java.util.Scanner;

/**
 * Utility class for simple string functionality.
 */
public class StringUtil
{
	/**
	 * Upper bound used by isValidVariableName, so a 31-character name fails.
	 */
	static final int MAX_VARIABLE_NAME_LENGTH = 30;

	/**
	 * Removes any leading or trailing quotes from a string. Checks quotes per beginning and end type, therefore a
	 * string of "One "Two" Three" is modified to One "Two" Three. Also Ex: "Sky "Blue would be converted to Sky "Blue.
	 * */
	public static String stripLeadingAndTrailingQuotes( String name )
	{
		// Recursion removes every consecutive leading quote of either kind, then every trailing
		// one, so '"x" becomes x; a lone quote becomes the empty string, and name must not be
		// null.
		if ( name.startsWith( "\"" ) || name.startsWith( "\'" ) )
		{
			name = stripLeadingAndTrailingQuotes( name.substring( 1, name.length() ) );
		}

		if ( name.endsWith( "\"" ) || name.endsWith( "\'" ) )
		{
			name = stripLeadingAndTrailingQuotes( name.substring( 0, name.length() - 1 ) );
		}
		return name;
	}

	public static boolean containsLeadingAndTrailingQuotes( String name )
	{
		// True only when both ends are quotes, of either kind and not necessarily matching, so
		// "abc' counts; a single quote character also counts because it is both first and last.
		if ( ( name.startsWith( "\"" ) || name.startsWith( "\'" ) ) && ( name.endsWith( "\"" ) || name.endsWith( "\'" ) ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean containsOnlyDigits( String str )
	{
		if ( str == null || str.length() == 0 )
		{
			return false;
		}
		for ( int i = 0; i < str.length(); i++ )
		{
			if ( !Character.isDigit( str.charAt( i ) ) )
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isValidVariableName( String str )
	{
		// Checks only that the length is 1 to MAX_VARIABLE_NAME_LENGTH and that the first
		// character is a letter; later characters are not inspected, so "a-b c" passes while "1a"
		// fails.
		if ( str == null || str.length() == 0 || str.length() > MAX_VARIABLE_NAME_LENGTH || containsOnlyDigits( str )
				|| ! Character.isLetter( str.charAt( 0 ) ) )
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public static boolean containsOnlyDigitsDotSign( String str )
	{
		if ( str == null || str.length() == 0 )
		{
			return false;
		}
		for ( int i = 0; i < str.length(); i++ )
		{
			// Digits and dots may appear anywhere and in any number, and a sign only at position
			// 0, so "-1.5", "1..2" and "+" all pass while "1-2" fails.
			if ( Character.isDigit( str.charAt( i ) ) || ( ( i == 0 ) && str.charAt( i ) == '+' )
					|| ( ( i == 0 ) && str.charAt( i ) == '-' ) || ( str.charAt( i ) == '.' ) )
			{
				continue;
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	public static String trimParentheses( String input )
	{
		// Unbalanced input yields null; otherwise one enclosing pair is peeled per recursion while
		// the first parenthesis closes at the last character, so "((a))" becomes a but "(a)*(b)"
		// stays whole because getBalanced returns 3, not 7.
		if ( !isBalanced( input ) )
		{
			return null;
		}
		else if ( input.startsWith( "(" ) )
		{
			if ( getBalanced( input ) == input.length() ) { return trimParentheses( input.substring( 1, input.length() - 1 ) ); }
			return input; // can have (abcd) *(abcd)
		}
		else
		{
			return input;
		}
	}

	public static String[] extractTopLevelOperator( String input )
	{
		// Slot 0 holds the operator and slots 1 onward the operands; unused slots stay null, and
		// input with no parenthesis returns an array of nulls.
		String[] ret = new String[10];

		String    trimmedInput = StringUtil.trimParentheses( input );

		// Infix form such as "(x) + (y)": left is "(x)", op is the text before the next
		// parenthesis (here "+ " with its trailing space) and ret[2] is "(y)"; if nothing after
		// the left group contains a parenthesis, the array stays all null.
		if (trimmedInput.startsWith("("))
		{
			// split left from rest
			int endofLeft = getBalanced(trimmedInput);
			String left = trimmedInput.substring(0, endofLeft);

			// handle infix or postfix operators (assuming also that postfix dont take any parameters)
			String restOfInput = trimmedInput.substring(endofLeft).trim();
			if (restOfInput.indexOf("(") != -1)
			{
				int     endofOp = restOfInput.indexOf("(");
				String  op = restOfInput.substring(0, endofOp);
				ret[0] = op;
				ret[1] = left;   // 1st arg  (also only arg if purely postfix)
				restOfInput = restOfInput.substring(endofOp).trim();

				ret[2] = restOfInput; // 2nd arg  (well, without possible trailing postfixes)
			}
		}

		// otherwise no left parenthesis, so split the arguments at the commas.
		// e.g. pow(x,y)
		//
		else if (trimmedInput.indexOf("(") != -1)
		{
			// Function form: for "pow(x,y)" op is pow and the comma split gives ret[1] = "(x" and
			// ret[2] = "y)", so operands keep the outer parentheses, commas inside nested calls
			// also split, and at most nine operands fit.
			int     endofOp = trimmedInput.indexOf("(");
			String  op = trimmedInput.substring(0, endofOp);
			ret[0] = op; // op (and also arg if single)
			String restOfInput = trimmedInput.substring(endofOp).trim();

			@SuppressWarnings("resource")
			Scanner scanner = new Scanner(restOfInput).useDelimiter(",");

			int i = 1;
			while (scanner.hasNext() && i < ret.length)
			{
				ret[i++] = scanner.next();
			}
		}

		return ret;
	}


	/**
	 * 
	 * @param input
	 * @return the index just after the right parenthesis that balances the input, or -1 if there is none.
	 * 
	 */
	public static int getBalanced( String input )
	{
		// index is a depth counter; the first ')' that brings depth back to 0 stops the scan with
		// i one past it, so "(a)(b)" gives 3, while a ')' met at depth 0 stops without advancing
		// and returns that position itself, e.g. 1 for "a)".
		int     index = 0;
		int[]   arr = new int[input.length()];
		int i = 0;
		int le = input.length();
		boolean balanced = false;

		while ( !balanced && i < le )
		{
			if ( input.charAt( i ) == '(' )
			{
				arr[index] = i;
				index++;
				i++;
				continue;
			}
			else if ( input.charAt( i ) == ')' )
			{
				if ( index == 0 )
				{
					balanced = true;
					continue;
				}
				else
				{
					index--;
					if ( index == 0 )
					{
						balanced = true;
					}
				}
				i++;
				continue;
			}
			i++;
		}

		if ( balanced )
		{
			return i;
		}
		return -1;
	}

	/**
	 * 
	 * @param input
	 * @return return whether parentheses in the string are all balanced. *
	 */
	public static boolean isBalanced( String input )
	{
		int     index = 0;
		int[]   arr = new int[input.length()];
		int le = input.length();
		boolean balanced = true;

		// Depth must never drop below zero and must end at zero: "(()" ends at depth 1 and ")("
		// fails on its first character, so both return false.
		for ( int i = 0; ( balanced && i < le ); i++ )
		{
			if ( input.charAt( i ) == '(' )
			{
				arr[index] = i;
				index++;
			}
			else if ( input.charAt( i ) == ')' )
			{
				if ( index > 0 )
				{
					index--;
				}
				else
				{
					balanced = false;
				}
			}
		}

		return ( ( index == 0 ) && balanced );
	}

	public static int indexOfIgnoreCase( String st1, String st2 )
	{
		if ( st1 == null || st2 == null )
		{
			return -1;
		}
		// Both strings are upper-cased so the match ignores case, and the index is taken in the
		// upper-cased copy of st1.
		String st1UC = st1.toUpperCase();
		String st2UC = st2.toUpperCase();
		if ( st1UC.indexOf( st2UC ) != -1 )
		{
			return st1UC.indexOf( st2UC );
		}
		else
		{
			return -1;
		}

	}

	public static boolean isTheSamePredicate( String predicate1, String predicate2 )
	{
		boolean isSamePred = false;
		if ( predicate1 != null && predicate2 != null )
		{
			// Only space characters are removed before comparing, so "a = b" equals "a=b" while
			// tabs still count; a null argument gives false.
			isSamePred = predicate1.replaceAll( " ", "" ).equals( predicate2.replaceAll( " ", "" ) );
		}
		return isSamePred;
	}

	public static int countOccurrancesOfDot( String text )
	{

		// The regex deletes every character that is not a dot, so the remaining length is the dot
		// count: "a.b.c" gives 2.
		String withoutDot = text.replaceAll( "[^.]", "" );
		int length = withoutDot.length();
		return length;

	}

	public static int getIndexOfBinaryOperatorCharacter( String predText, int startIndex )
	{
		// Characters are tried in a fixed priority order, not by position: the first '!' at or
		// after startIndex wins even if an '&' comes earlier, so "a&b!c" from 0 gives 3; -1 when
		// none of the eleven characters occurs.
		int opInd = predText.indexOf( '!', startIndex );
		if ( opInd == -1 )
		{
			opInd = predText.indexOf( '&', startIndex );
			if ( opInd == -1 )
			{
				opInd = predText.indexOf( '=', startIndex );
				if ( opInd == -1 )
				{
					opInd = predText.indexOf( '+', startIndex );
					if ( opInd == -1 )
					{
						opInd = predText.indexOf( '-', startIndex );
						if ( opInd == -1 )
						{
							opInd = predText.indexOf( '>', startIndex );
							if ( opInd == -1 )
							{
								opInd = predText.indexOf( '<', startIndex );
								if ( opInd == -1 )
								{
									opInd = predText.indexOf( '|', startIndex );
									if ( opInd == -1 )
									{
										opInd = predText.indexOf( '^', startIndex );
										if ( opInd == -1 )
										{
											opInd = predText.indexOf( '*', startIndex );
											if ( opInd == -1 )
											{
												opInd = predText.indexOf( '/', startIndex );
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return opInd;
	}

	public static int findOptionIndex( String[] options, String option )
	{
		// Returns the position of the first equal entry, or 0 when option is absent, which looks
		// the same as a match at position 0.
		int i = 0;
		boolean found = false;
		for ( String op : options )
		{
			if ( op.equals( option ) )
			{
				found = true;
				break;
			}
			i++;
		}
		if ( !found )
		{
			i = 0;
		}
		return i;
	}
}
