/*
 * Presents a date member as the raw text of its "value" attribute, labelled "name :(type)" with
 * the date type name built for a count of 1. Writes store the given text as-is through the command
 * processor. The value kind is DATE_TYPE.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class DatePresentation extends AttributePresentation {
	public String getType(IDomComponent memberInfo) throws CoreException {
		return MemberTypeNameUtil.getDateTypeName(memberInfo, 1);
	}

	public String getValue(IDomComponent memberInfo, boolean nativeTypeOnly) {
		try {
			// A failed read prints its stack trace and yields an empty value instead of throwing.
			return memberInfo.getAttribute("value");
		} catch (CoreException e) {
			e.printStackTrace();
			return "";
		}
	}

	public void setValue(IDomComponent memberInfo, String value) throws CoreException {
		CommandProcessor.execute(new SetAttributeValueCommand(memberInfo, "value", value));
	}
	public int getValueType(IDomComponent memberInfo) {
		return DATE_TYPE;
	}
}
