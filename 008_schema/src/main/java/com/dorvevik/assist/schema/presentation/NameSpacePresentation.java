/*
 * Supplies the outline label and display flags for namespace components, and the label's leading
 * word follows the core plugin's Java mode setting.
 */
package com.dorvevik.assist.schema.presentation;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;

public class NameSpacePresentation extends FixedImageModelComponentPresentation{

	public String getLabelText(IModelComponent obj) {
		// For a namespace named x, the label is "Package (x)" when javaMode is true and "Namespace
		// (x)" otherwise.
		String nameSpaceTitle = CorePlugin.getDefault().javaMode()?"Package":"Namespace";
		return nameSpaceTitle + " (" + NameSpaceUtil.getNameSpaceName((IDomComponent)obj)+")";
	}

	public boolean showAllChildren() {
		return true;
	}

	/**
	 * Returns false since namespaces do not support a 'Previous' child.
	 */
	public boolean supportsPrevious() {
		return false;
	}
}
