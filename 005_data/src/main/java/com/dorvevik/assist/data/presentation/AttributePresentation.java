/*
 * Abstract base for the member presentations. It builds a tree label from getName and the getType
 * a subclass supplies, and it gives defaults that subclasses override: no value, NO_TYPE, writes
 * that do nothing, no hex, no sorting, a maximum string length of 0 and previous-value support
 * turned on.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public abstract class AttributePresentation extends FixedImageModelComponentPresentation
		implements IAttributePresentation {
	public static final String HEX_FLAG = "--HEX--: ";

	/**
	 * If reading either part fails, the label is empty. With name "x" and type "T", the label is
	 * "x :(T)".
	 */
	public String getLabelText(IModelComponent element) {
		IDomComponent memberInfo = (IDomComponent) element;
		try {
			String memberName = getName(memberInfo);
			String typeDisplayName = getType(memberInfo);
			return memberName + " :(" + typeDisplayName + ")";
		} catch (CoreException e) {
			return "";
		}
	}

	public int getMaxStringLen(IDomComponent memberInfo) {
		return 0;
	}

	public String getName(IDomComponent memberInfo) throws CoreException {
		// A member whose toString ends with "Element" is shown by its position, so index "3" gives
		// "[3]". Every other member uses its name attribute.
		if (memberInfo.toString().endsWith("Element")) {
			return "[" + memberInfo.getAttribute("index") + "]";
		} else {
			return memberInfo.getAttribute("name");
		}
	}

	public String getValue(IDomComponent memberInfo, boolean nativeTypeOnly) {
		return "";
	}

	public int getValueType(IDomComponent memberInfo) {
		return NO_TYPE;
	}

	public boolean isSortable() {
		return false;
	}

	public void setValue(IDomComponent memberInfo, String value) throws CoreException {
	}

	public boolean supportsHex(IDomComponent memberInfo) {
		return false;
	}

	/**
	 * InheritedPresentation overrides this to return false.
	 */
	public boolean supportsPrevious() {
		return true;
	}
}
