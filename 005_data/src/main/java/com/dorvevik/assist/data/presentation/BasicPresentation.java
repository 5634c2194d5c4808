/*
 * Reads and writes scalar members by their "type" attribute, which decides whether intValue,
 * uintValue or floatValue holds the number. getValue, getValueType and setValue each branch on
 * that attribute. getAttrName makes writes land where the reads look for integer, unsigned and
 * float types. Booleans are read from and written to uintValue.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

/**
 * Used to represent basic values such as shorts, booleans, ints, floats, etc.
 */
public class BasicPresentation extends AttributePresentation {

	public String getType(IDomComponent memberInfo) {
		String typeName = "";
		try {
			typeName = memberInfo.getAttribute("type");
		} catch (CoreException e) {
			return "";
		}

		return MemberTypeNameUtil.getBasicTypeName(typeName, "1");
	}

	/**
	 * The branch order matters. char16 and char32 are caught by the unsigned branch, so only int
	 * types and plain char reach the character decoration. Any type that matches no earlier test
	 * falls through to floatValue. A boolean whose uintValue is anything other than "0" shows as
	 * "true".
	 */
	public String getValue(IDomComponent memberInfo, boolean nativeTypeOnly) {
		String value = "";
		try {
			String type = memberInfo.getAttribute("type");
			if (type.equals("boolean")) {
				if (memberInfo.getAttribute("uintValue").equals("0")) {
					value = "false";
				} else {
					value = "true";
				}
			} else if (type.startsWith("uint") || type.equals("ptr") || type.equals("char16") || type.equals("char32")) {
				value = memberInfo.getAttribute("uintValue");
			} else if (type.startsWith("int") || type.equals("char")) {
				value = memberInfo.getAttribute("intValue");
				if (!nativeTypeOnly) {
					if (type.equals("int8") || type.startsWith("char")) {
						String charVal = getCharValue(value);
						if (!charVal.equals("")) {
							// With nativeTypeOnly false, intValue "65" becomes "65 'A'". A
							// non-printable code such as "7" stays as the bare number.
							value = value + " '" + charVal + "'";
						}
					}
				}
			} else {
				value = memberInfo.getAttribute("floatValue");
			}
		} catch (CoreException e) {
			return "";
		}
		return value;
	}

	public int getValueType(IDomComponent memberInfo) {
		String type = "";
		try {
			type = memberInfo.getAttribute("type");
		} catch (CoreException e) {
			return NO_TYPE;
		}

		// Every type that is neither boolean nor float*, including ptr and the char types, is
		// reported as INT_TYPE.
		if (type.equals("boolean")) {
			return BOOL_TYPE;
		} else if (type.startsWith("float")) {
			return FLOAT_TYPE;
		} else {
			return INT_TYPE;
		}
	}

	public void setValue(IDomComponent memberInfo, String value) throws CoreException {
		value = value.trim();
		// A quoted single character is replaced by its code before writing, so "'A'" is stored as
		// "65". Any other text is written as typed after trimming.
		if ((value.startsWith("'") && value.endsWith("'")) && value.length() == 3) {
			value = Integer.toString(value.charAt(1));
		}
		CommandProcessor.execute(new SetAttributeValueCommand(memberInfo, getAttrName(memberInfo), value, true, true,
				false));
	}

	/**
	 * Tab, newline, carriage return and the codes 32 to 126 count as printable.
	 */
	private static boolean isPrintable(int charAt) {
		switch (charAt) {
		case '\t':
			return true;
		case '\n':
			return true;
		case '\r':
			return true;
		}
		return (charAt > 31 && charAt < 127);
	}

	private String getAttrName(IDomComponent memberInfo) throws CoreException {
		String type = memberInfo.getAttribute("type");
		// This mirrors the read side: int* and char use intValue, float* uses floatValue, and
		// unsigned, pointer, wide char and boolean types use uintValue.
		if (type.startsWith("int") || type.equals("char")) {
			return "intValue";
		} else if (type.startsWith("float")) {
			return "floatValue";
		} else {
			return "uintValue";
		}
	}

	private String getCharValue(String value) {
		// Expects a decimal string, as read from intValue.
		int intValue = Integer.parseInt(value);
		if (isPrintable(intValue)) {
			String charVal = "";
			charVal = charVal + (char) intValue;
			return charVal;
		} else {
			return "";
		}
	}

}
