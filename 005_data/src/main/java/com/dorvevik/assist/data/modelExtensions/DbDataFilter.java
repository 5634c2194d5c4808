/*
 * Filter that hides children whose systemName contains INTERNAL, when the current project has a
 * placement model and the plugin setting to show internal databases is off; in every other case
 * the child passes.
 */
package com.dorvevik.assist.data.modelExtensions;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentFilter;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Allows for filtering out the internal databases unless they are set to be shown
 */
public class DbDataFilter implements IModelComponentFilter
{

	public boolean childPassesFilter(IModelComponent parent, IModelComponent child)
	{
		if (!ConnectionManager.getCurrentProject().hasPlacementModel())
		{
			return true;
		}
		else if (CorePlugin.getDefault().showInternalDbs())
		{
			return true;
		}

		IDomComponent domComponent = (IDomComponent) child;

		try
		{
			// The match is anywhere in the name, so MY_INTERNAL_DB is hidden as well as INTERNAL.
			if (domComponent.getAttribute("systemName").contains("INTERNAL"))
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
		// A failing attribute read lands here and hides that child.
		return false;
	}

}
