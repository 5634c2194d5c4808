/*
 * Rejects every child it is asked about, so a definition that uses it hides all of its children.
 */
package com.dorvevik.assist.core.views;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentFilter;

public class NamedObjectsFilter implements IModelComponentFilter
{
	// Always hide named objects
	@Override
    public boolean childPassesFilter(IModelComponent parent, IModelComponent child)
    {
        return false;
    }

}
