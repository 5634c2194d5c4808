package com.dorvevik.assist.schema.presentation;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class ModulePresentation extends FixedImageModelComponentPresentation{

	/**
	 * Falls back to plain "Module" when the name attribute cannot be read.
	 */
	public String getLabelText(IModelComponent obj) {
	
		IDomComponent module = (IDomComponent)obj;
		try {
			return "Module (" + module.getAttribute("name") + ")";
		} catch (CoreException e) {}
		return "Module";
	}

	/**
	 * Returns true so that all children are shown.
	 */
	public boolean showAllChildren() {
		return true;
	}

	/**
	 * Returns false since modules do not support a 'Previous' child.
	 */
	public boolean supportsPrevious() {
		return false;
	}

	/**
	 * Modules keep their children in model order instead of being sorted.
	 */
	public boolean isSortable() {
		return false;
	}

}
