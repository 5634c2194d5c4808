/*
 * Presents an array reference member. Like RefPresentation, it reads and writes the "oid"
 * attribute and reports REF_TYPE. Its type text comes from the array type helper plus extra
 * bracket pairs for higher dimensions.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class JArrayPresentation extends RefPresentation {
	public String getType(IDomComponent memberInfo) {
		String type = "";
		String dims = "";
		try {
			type = memberInfo.getAttribute("type");
			dims = memberInfo.getAttribute("numberOfDimensions");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// One fewer bracket pair than the dimension count is added. A count of "3" gives "[][]",
		// "1" adds none, and an empty or unreadable count also adds none.
		if (!dims.equals("")) {
			int numDims = Integer.parseInt(dims);
			StringBuffer brackets = new StringBuffer("");
			for (int i = 0; i < (numDims - 1); i++) {
				brackets.append("[]");
			}
			dims = brackets.toString();
		}
		return MemberTypeNameUtil.getJArrayTypeName(type) + dims;
	}

	public void setValue(IDomComponent memberInfo, String value) throws CoreException {
		// Empty input leaves the stored oid unchanged.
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
