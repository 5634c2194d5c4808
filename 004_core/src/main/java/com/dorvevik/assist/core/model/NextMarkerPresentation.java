package com.dorvevik.assist.core.model;

/**
 * Presentation of the "..." marker for the next children of a windowed list.
 * 
 */
public class NextMarkerPresentation extends FixedImageModelComponentPresentation {

	/**
	 * This method returns the text to be used to display an item in a tree,
	 * table or other tree view control.
	 * 
	 * 
	 * @return The text string to display.
	 */
	public String getLabelText(IModelComponent treeComponent) {
		// Same label as PrevMarkerPresentation; only the class tells the two markers apart.
		return "...";
	}

	/**
	 * Return true if this is considered sortable, false otherwise.
	 * 
	 * @return false as the "..." is not sortable
	 */
	@Override
	public boolean isSortable() {
		// Reported as not sortable, unlike the default in ModelComponentPresentation.
		return false;
	}

	/**
	 * @return false for this class
	 */
	@Override
	public boolean expandInOutline() {
		return false;
	}

	/**
	 * Returns true if node supports previous children, false otherwise
	 * @return false for this class as NextMarker doesn't support it
	 */
	public boolean supportsPrevious() {
		// Always false for the next marker.
		return false;
	}

	/**
	 * @return false for this class
	 */	
	@Override
	public boolean useAllChildsChildren() {
		return false;
	}


}
