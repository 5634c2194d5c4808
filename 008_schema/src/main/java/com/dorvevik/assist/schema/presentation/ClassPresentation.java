package com.dorvevik.assist.schema.presentation;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.SchemaPlugin;

import org.eclipse.core.runtime.CoreException;

public class ClassPresentation extends FixedImageModelComponentPresentation {

	/**
	 * Label is "Class: (name)". It is the empty string if the name cannot be read.
	 */
	public String getLabelText(IModelComponent obj) {
	
		IDomComponent clazz = (IDomComponent)obj;
		try {
			String name = clazz.getAttribute("name");
			return "Class: ("+name+")";
		} catch (CoreException e) {}
		return "";
	}
	
	/**
	 * Returns true so that classes are expanded in the outline.
	 */
	public boolean expandInOutline() {
		return true;
	}

	/**
	 * Returns false since classes do not support a 'Previous' child.
	 */
	public boolean supportsPrevious() {
		return false;
	}
	
	/**
	 * Returns whether to show first child in the table or to just show all of that child's children. 
	 */
	public boolean useFirstChildsChildren() {
		// Shapes appear as their own rows only when the "showShapes" preference is on. Otherwise
		// the first child's children are listed directly.
		return !SchemaPlugin.getDefault().getPreferenceStore().getBoolean("showShapes");
	}
		
	
}
