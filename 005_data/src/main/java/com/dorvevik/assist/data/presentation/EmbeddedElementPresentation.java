/*
 * Labels an embedded element by its type name followed directly by its name, with no separator.
 * Type "T" and name "[2]" give "T[2]", and a read failure gives an empty label.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class EmbeddedElementPresentation extends EmbeddedPresentation {
	public String getLabelText(IModelComponent element) {
		try {
			IDomComponent memberInfo = (IDomComponent) element;
			String typeDisplayName = getType(memberInfo);
			typeDisplayName += getName(memberInfo);
			return typeDisplayName;
		} catch (CoreException e) {
			return "";
		}
	}
}
