package com.dorvevik.assist.schema.presentation;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.schema.SchemaPlugin;

public class SchemaPresentation extends FixedImageModelComponentPresentation {

	public String getLabelText(IModelComponent obj) {
		return "Schema";
	}

	/**
	 * Returns false since the schema does not support a 'Previous' child.
	 */
	public boolean supportsPrevious() {
		return false;
	}
	
	/**
	 * Returns whether to show first child in the table or to just show all of that child's children. 
	 */
	public boolean useFirstChildsChildren() {
		// When the "showModules" preference is off, the module level is skipped and the first
		// child's children are listed directly.
		return !SchemaPlugin.getDefault().getPreferenceStore().getBoolean("showModules");
	}
		
	public boolean showAllChildren() {
		return true;
	}
	
}
