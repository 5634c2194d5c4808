/*
 * Labels a reference element as its type text, then its name, then the oid in parentheses. Type
 * "T", name "[0]" and oid "5" give "T[0] :(5)", and any read failure gives an empty label.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class RefElementPresentation extends RefPresentation {

	public String getLabelText(IModelComponent element) {
		try {
			IDomComponent memberInfo = (IDomComponent) element;
			String typeDisplayName = getType(memberInfo);
			String memberName = getName(memberInfo);
			String value = getValue(memberInfo, false);
			return typeDisplayName + memberName + " :(" + value + ")";
		} catch (CoreException e) {
			return "";
		}
	}
}
