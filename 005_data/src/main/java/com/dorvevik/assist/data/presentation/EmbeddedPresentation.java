/*
 * Presents an embedded member by the type name derived from its "class" attribute with a count of
 * 1. It has no value and asks for all of its children to be shown.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class EmbeddedPresentation extends AttributePresentation {
	public String getType(IDomComponent memberInfo) {
		try {
			// A read failure prints its stack trace and yields an empty type name.
			String typeName = memberInfo.getAttribute("class");
			return MemberTypeNameUtil.getEmbeddedTypeName(typeName, "1");
		} catch (CoreException e) {
			e.printStackTrace();
			return "";
		}
	}

	public boolean showAllChildren() {
		return true;
	}
}
