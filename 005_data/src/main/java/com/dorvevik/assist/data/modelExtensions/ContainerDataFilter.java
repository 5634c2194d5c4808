/*
 * Filter that hides the child whose systemName is _ooDefaultContObj, but only when the current
 * project has a placement model; without one every child passes.
 */
package com.dorvevik.assist.data.modelExtensions;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentFilter;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Allows for filtering out the base Object ContainerData node
 */
public class ContainerDataFilter implements IModelComponentFilter
{

	public boolean childPassesFilter(IModelComponent parent, IModelComponent child)
	{
		if (!ConnectionManager.getCurrentProject().hasPlacementModel())
		{
			return true;
		}

		IDomComponent domComponent = (IDomComponent) child;

		try
		{
			if (domComponent.getAttribute("systemName").equals("_ooDefaultContObj"))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (CoreException e)
		{
		}
		// Reached only when reading systemName throws, so a child whose attribute cannot be read
		// is filtered out.
		return false;
	}

}
