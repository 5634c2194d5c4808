/*
 * Presents a single date-time element. The type text comes from the date-time type-name helper
 * with a count of 1, and the value is the raw "value" attribute. Edits store the text unchanged
 * through the command processor. Its value kind stays NO_TYPE.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class DateTimeElementPresentation extends AttributePresentation {
	public String getType(IDomComponent memberInfo) throws CoreException {
		return MemberTypeNameUtil.getDateTimeTypeName(memberInfo, 1);
	}

	public String getValue(IDomComponent memberInfo, boolean nativeTypeOnly) {
		try {
			// A failed read prints its stack trace and shows an empty value.
			return memberInfo.getAttribute("value") ;
		} catch (CoreException e) {
			e.printStackTrace();
			return "";
		}
	}

	public void setValue(IDomComponent memberInfo, String value) throws CoreException {
		CommandProcessor.execute(new SetAttributeValueCommand(memberInfo, "value",value));
	}
}
