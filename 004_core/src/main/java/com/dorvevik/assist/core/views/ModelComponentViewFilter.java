/*
 * Lets each model component's definition decide whether it appears under its parent in a viewer.
 * When the definition has an IModelComponentFilter, that filter is asked about the parent and
 * child pair; without one the element is always shown.
 */
package com.dorvevik.assist.core.views;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentFilter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ModelComponentViewFilter extends ViewerFilter
{
    /**
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
	@Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        IModelComponent component = (IModelComponent)element;
        IModelComponentFilter filter = component.getDefinition().getFilter();
        if (filter != null)
        {
            return filter.childPassesFilter((IModelComponent)parentElement, component);
        }
        return true;
    }

}
