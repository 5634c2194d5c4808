/*
 * Presents a reference member. The type text is built from its namespace-qualified class, and the
 * value is its "oid" attribute. Writes store non-empty text into "oid" through the command
 * processor. The value kind is always REF_TYPE.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class RefPresentation extends AttributePresentation {
	public String getType(IDomComponent memberInfo) {
		try {
			String specifiedClassNameSpace = memberInfo.getAttribute("specifiedClassNameSpace");
			String typeName = memberInfo.getAttribute("class");
			// When "class" is empty, the specifiedClass attribute is used instead.
			if (typeName.equals("")) {
				typeName = memberInfo.getAttribute("specifiedClass");
			}
			String qualRefName = NameSpaceUtil.getQualifiedName(specifiedClassNameSpace, typeName);

			String isShortAttr = memberInfo.getAttribute("isShort");
			boolean isShort = false;
			// Only the exact text "true" marks a short reference.
			if (isShortAttr.equals("true")) {
				isShort = true;
			}

			return MemberTypeNameUtil.getRefTypeName(qualRefName, "1", isShort);
		} catch (CoreException e) {
			return "";
		}
	}

	public void setValue(IDomComponent memberInfo, String value) throws CoreException {
		// Empty input is ignored, so the stored oid stays as it was.
		if (!value.equals("")) {
			CommandProcessor.execute(new SetAttributeValueCommand(memberInfo, "oid", value, true, true, false));
		}
	}

	public String getValue(IDomComponent memberInfo, boolean nativeTypeOnly) {
		try {
			return memberInfo.getAttribute("oid");
		} catch (CoreException e) {
			e.printStackTrace();
			return "";
		}
	}

	public int getValueType(IDomComponent memberInfo) {
		return REF_TYPE;
	}
}
