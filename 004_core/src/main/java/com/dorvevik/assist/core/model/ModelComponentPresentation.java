package com.dorvevik.assist.core.model;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Implementation of required IModelComponentPresentation get methods
 * 
 */
public abstract class ModelComponentPresentation implements IModelComponentPresentation {

	/**
	 *	Does nothing by default.
	 */
	public void setImageDescriptor(ImageDescriptor imageDescriptor) {
	}

	/**
	 * Returns true if this is considered sortable, false otherwise.
	 * Default implementation returns true
	 * 
	 * @return true if this is considered sortable
	 */
	public boolean isSortable() {
		// Sortable unless a subclass says otherwise; the marker presentations do.
		return true;
	}

	/**
	 * Return true if the node should be expanded in the outline, false otherwise.
	 * Default implementation returns false
	 * 
	 * @return false be default, but can be overwritten to return true
	 */
	public boolean expandInOutline() {
		return false;
	}

	/**
	 * Return true if all children in the tree should be shown
	 * 
	 * @return True or False
	 */
	public boolean showAllChildren() {
		// False keeps a new child window at 20 entries; true makes ModelComponent use
		// Integer.MAX_VALUE.
		return false;
	}

	/**
	 * Return true if all children have children
	 * 
	 * @return False for Core default implementation
	 */
	public boolean useAllChildsChildren() {
		return false;
	}

	/**
	 * Return true if first child has children
	 * 
	 * @return False for Core default implementation
	 */
	public boolean useFirstChildsChildren() {
		return false;
	}
}
