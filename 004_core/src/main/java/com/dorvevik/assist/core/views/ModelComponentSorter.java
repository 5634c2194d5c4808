package com.dorvevik.assist.core.views;

import com.dorvevik.assist.core.model.IModelComponent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts Model Tree Nodes.
 * 
 */
public class ModelComponentSorter extends ViewerSorter
{
    /**
     * Returns a negative, zero, or positive number depending on whether
     * the first element is less than, equal to, or greater than
     * the second element.
     */
	@Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        // Only the first element decides; every element must be an IModelComponent or the cast
        // fails.
        IModelComponent modelComponent = (IModelComponent)e1;
        if (modelComponent.getDefinition().getPresentation().isSortable())
        {   
        	return super.compare(viewer, e1, e2);
        }
        // Returning 0 for unsortable kinds leaves the content provider's order in place.
        return 0;
    }
    
}
