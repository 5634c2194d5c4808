/*
 * Presents one basic array element with its value in the label. After each write it dispatches an
 * event on the element's parent.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class BasicElementPresentation extends BasicPresentation {

	public String getLabelText(IModelComponent element) {
		try {
			IDomComponent memberInfo = (IDomComponent) element;
			String memberName = getName(memberInfo);
			String typeDisplayName = getType(memberInfo);
			String value = getValue(memberInfo, false);
			// For name "[0]", type "T" and value "7", the label reads "[0]: (T) (7)". The value is
			// asked for in decorated form, so a printable character code also shows its quoted
			// character.
			return memberName + ": (" + typeDisplayName + ") (" + value + ")";
		} catch (CoreException e) {
			return "";
		}
	}

	public void setValue(IDomComponent memberInfo, String value) throws CoreException {
		// If the inherited write throws a CoreException, no event is dispatched.
		super.setValue(memberInfo, value);
		// after the array element is set send an event to the parent.
		new Event(memberInfo.getParent(), 2).dispatch();
	}
}
