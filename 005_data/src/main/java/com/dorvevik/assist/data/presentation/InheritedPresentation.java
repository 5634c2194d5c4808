/*
 * Presents a base-class entry of an object. The label is its name attribute followed by
 * "(Inherited)". It carries no value, ignores writes, is not sortable, shows all its children and
 * turns off previous-value support.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Presentation used to represent base classes of an object.
 */
public class InheritedPresentation extends FixedImageModelComponentPresentation implements IAttributePresentation {

	public String getLabelText(IModelComponent element) {
		IDomComponent memberInfo = (IDomComponent) element;
		// getName never throws here, so this label builder needs no catch. A failed name read is
		// printed and leaves the name empty, which gives " (Inherited)".
		String memberName = getName(memberInfo);
		String typeDisplayName = getType(memberInfo);
		return memberName + " (" + typeDisplayName + ")";
	}

	public int getMaxStringLen(IDomComponent memberInfo) {
		return 0;
	}

	public String getName(IDomComponent memberInfo) {
		String memberName = "";
		try {
			memberName = memberInfo.getAttribute("name");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return memberName;
	}

	public String getType(IDomComponent memberInfo) {
		return "Inherited";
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

	public boolean showAllChildren() {
		return true;
	}

	public boolean supportsHex(IDomComponent memberInfo) {
		return false;
	}

	public boolean supportsPrevious() {
		// This returns false where AttributePresentation returns true.
		return false;
	}
}
