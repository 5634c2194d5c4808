/*
 * Provides the outline label and behaviour flags for shape components, and the label marks a shape
 * as proposed or latest.
 */
package com.dorvevik.assist.schema.presentation;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class ShapePresentation extends FixedImageModelComponentPresentation{

	public String getLabelText(IModelComponent obj) {
		
		IDomComponent shape = (IDomComponent)obj;
		try {
			String id = shape.getAttribute("id");
			String note = "";
			// isProposed is checked first, so a shape with both flags set is labelled Proposed.
			// Example: id 3 with isProposed "true" gives "Shape: (3) (Proposed)".
			if (shape.getAttribute("isProposed").equals("true")) 
				note = " (Proposed)";
			else if (shape.getAttribute("isLatestShape").equals("true")) 
				note = " (Latest)";
				
			return "Shape: ("+id+")" + note;
		} catch (CoreException e) {}
		return "Shape";
	}
	
	public boolean isSortable() {
		return false;
	}

	/**
	 * Returns true since shapes support a 'Previous' child.
	 */
	public boolean supportsPrevious() {
		return true;
	}

}
