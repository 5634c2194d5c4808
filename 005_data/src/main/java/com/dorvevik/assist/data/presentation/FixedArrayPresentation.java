/*
 * Presents a fixed-size array member. Its type text is derived from the element type and size, and
 * for int8 and char* arrays the child elements are treated as a character string. getValue reads
 * that string through getTextValue, and setValue writes it back one character code per child. Both
 * use getElementAttrName, so they agree on the attribute, and setValue then fires a value-change
 * event on the array. The child count also serves as the maximum string length.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class FixedArrayPresentation extends AttributePresentation {

	public int getMaxStringLen(IDomComponent memberInfo) {

		try {
			// Each child holds one character, so the child count bounds the string length. A read
			// failure gives 0.
			return memberInfo.getChildren(true).length;
		} catch (CoreException e) {
			return 0;
		}
	}

	public String getType(IDomComponent memberInfo) throws CoreException {
		String actualType = "";
		String actualClass = "";
		String size = "";
		String actualClassNameSpace = "";
		// If a read fails, its stack trace is printed and that attribute and the ones after it
		// stay empty. The type dispatch below still runs on whatever was read.
		try {
			actualType = memberInfo.getAttribute("type");
			actualClassNameSpace = memberInfo.getAttribute("specifiedClassNameSpace");
			actualClass = memberInfo.getAttribute("specifiedClass");
			size = memberInfo.getAttribute("size");
		} catch (CoreException e) {
			e.printStackTrace();
		}

		if (actualType.equals("string")) {
			return MemberTypeNameUtil.getStringTypeName(memberInfo);
		} else if (actualType.equals("embedded")) {
			return MemberTypeNameUtil.getEmbeddedTypeName(actualClass, size);
		} else if (actualType.equals("ref")) {
			String qualRefName = NameSpaceUtil.getQualifiedName(actualClassNameSpace, actualClass);
			return MemberTypeNameUtil.getRefTypeName(qualRefName, size, false);
		} else if (actualType.equals("date")) {
			return MemberTypeNameUtil.getDateTypeName(memberInfo, 1);
		} else if (actualType.equals("time")) {
			return MemberTypeNameUtil.getTimeTypeName(memberInfo, 1);
		} else if (actualType.equals("dateTime")) {
			return MemberTypeNameUtil.getDateTimeTypeName(memberInfo, 1);
		} else if (actualType.equals("interval")) {
			return MemberTypeNameUtil.getIntervalTypeName(memberInfo, 1);
		} else if (actualType.equals("vArray")) {
			// The size attribute goes straight into the brackets, so size "4" shows
			// "ooVArray<>[4]".
			return "ooVArray<>[" + size + "]";
		} else {
			// Any other element type is treated as a basic scalar repeated size times.
			return MemberTypeNameUtil.getBasicTypeName(actualType, size);
		}
	}

	public String getValue(IDomComponent memberInfo, boolean nativeTypeOnly) {
		String textValue = getTextValue(memberInfo);
		if (!nativeTypeOnly) {
			// Unless nativeTypeOnly is set, non-empty text gains a leading space and surrounding
			// double quotes.
			if (!textValue.equals("")) {
				textValue = " \"" + textValue + "\"";
			}
		}
		return textValue;

	}

	public int getValueType(IDomComponent memberInfo) {
		String type = null;
		try {
			type = memberInfo.getAttribute("type");
		} catch (CoreException e) {
			return NO_TYPE;
		}
		// Only int8 and char* arrays are editable as strings. All others report NO_TYPE.
		if (type.equals("int8") || type.startsWith("char")) {
			return STRING_TYPE;
		} else {
			return NO_TYPE;
		}
	}

	public void setValue(IDomComponent memberInfo, String value) throws CoreException {
		String elementAttrName = getElementAttrName(memberInfo.getAttribute("type"));
		IDomComponent element = null;
		IModelComponent[] nodes = memberInfo.getChildren(true);
		// Characters map to children by position. With four children and "ab", the codes 97, 98, 0
		// and 0 are written, and characters beyond the last child are dropped.
		for (int i = 0; i < nodes.length; i++) {
			element = (IDomComponent) nodes[i];
			// If the first child is not a BasicElement, nothing is written, though the event below
			// is still dispatched.
			if (i == 0) {
				if (!element.toString().equals("BasicElement")) {
					break;
				}
			}

			char charValue = 0;
			if (i < value.length()) {
				charValue = value.charAt(i);
			}
			// if there are no more chars, then store a 0 in the value.
			CommandProcessor.execute(new SetAttributeValueCommand(element, elementAttrName, Integer.toString(charValue),
					true, true, false));
		}

		// One event for the whole array follows all the element writes.
		new Event(memberInfo, IEvent.VALUE_CHANGE).dispatch();
	}

	public boolean supportsHex(IDomComponent memberInfo) {
		return false;
	}

	/**
	 * The attribute an element's code is kept in: int8 and char store intValue, other char* types
	 * store uintValue.
	 */
	private static String getElementAttrName(String type) {
		return (type.startsWith("char") && !type.equals("char")) ? "uintValue" : "intValue";
	}

	/**
	 * Uses the same printable set as the scalar presentation: tab, newline, carriage return and
	 * the codes 32 to 126.
	 */
	private static boolean isPrintable(long charAt) {
		if (charAt == '\t') {
			return true;
		}
		if (charAt == '\n') {
			return true;
		}
		if (charAt == '\r') {
			return true;
		}
		return (charAt > 31 && charAt < 127);
	}

	private String getTextValue(IDomComponent memberInfo) {
		String textValue = "";
		try {
			String type = memberInfo.getAttribute("type");
			// Only fixed, non-variable int8 and char* arrays have text. Anything else returns an
			// empty string.
			if ((type.equals("int8") || type.startsWith("char"))
					&& (memberInfo.getAttribute("isVariableArray").equals("false"))) {
				IDomComponent element = null;
				// walk the elements of this array of byte type.
				// if they are all printable, then return a textValue.

				String elementAttrName = getElementAttrName(type);

				IModelComponent[] nodes = memberInfo.getChildren(true);
				for (int i = 0; i < nodes.length; i++) {
					element = (IDomComponent) nodes[i];
					if (i == 0) {
						if (!element.toString().equals("BasicElement")) {
							return "";
						}
					}
					long charAt = Long.parseLong(element.getAttribute(elementAttrName));
					// A zero code ends the string early, so the codes 104, 105, 0 and 120 read as
					// "hi".
					if (charAt == 0) {
						return textValue;
					}
					// One non-printable code before the terminator discards all the text, so no
					// string is shown.
					if (!isPrintable(charAt)) {
						return "";
					}

					textValue += (char) charAt;
				}
			}
		} catch (CoreException e) {

		}

		// After a CoreException, the characters collected so far are returned.
		return textValue;
	}
}
