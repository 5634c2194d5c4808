package com.dorvevik.assist.core.model;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Defines the get methods required by a given tree element to display itself
 * in the model tree.
 * 
 */
public interface IModelComponentPresentation {
	/**
	 * Returns the image to be used to display the given tree component. If
	 * null is returned, the standard default image defined by the location of
	 * the node is used.
	 * 
	 * @param modelComponent IModelComponent
	 * @return Image - image to be used to display the given tree component
	 */
	Image getImage(IModelComponent modelComponent);

	/**
	 * Returns the image descriptor for a given component
	 * 
	 * @param modelComponent IModelComponent
	 * @return ImageDescriptor - image descriptor associated with model component
	 */
	ImageDescriptor getImageDescriptor(IModelComponent modelComponent);
	
	/**
	 * Returns the string to be used to display the given tree component.
	 * 
	 * @param modelComponent IModelComponent
	 * @return String - string to be used to display the given tree component
	 */
	String getLabelText(IModelComponent modelComponent);
	/**
	 * Returns true if an all nodes under this node should be displayed, just
	 * like the children of the node (but likely one level deeper). 
	 * 
	 * @return true if an all nodes under this node should be displayed, just like the children of the node
	 */
	boolean useAllChildsChildren();
	
	/**
	 * Returns true if an the children of the first child of this node should be displayed,
	 * just like the children of this node.
	 * 
	 * @return true if an the children of the first child of this node should be displayed, just like the children of this node.
	 */
	boolean useFirstChildsChildren();
	
	/**
	 * Set the image descriptor
	 * 
	 * @param imageDescriptor image descriptor to be set
	 */
	void setImageDescriptor(ImageDescriptor imageDescriptor);
	
	/**
	 * Returns true if this is considered Sortable
	 * 
	 * @return true if this is considered Sortable
	 */
	boolean isSortable();
	
	/**
	 * Returns true if this should be expanded in outline
	 * @return true if this should be expanded in outline
	 */
    boolean expandInOutline();
    
    /**
     * When true, ModelComponent gives a newly created child window a size of Integer.MAX_VALUE
     * instead of 20. It is read only when no window exists yet; a rebuilt window keeps its old
     * size.
     */
    boolean showAllChildren();
    
    /**
     * Both marker presentations return false.
     */
    boolean supportsPrevious();
}
