/*
 * Hides children whose toString text is Aps, DbImages or DbImage when the showAPs preference is
 * off; with the preference on, or for any other child, every child passes.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.administration.AdministrationPlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentFilter;

/**
 * The filter used for the catalog.
 */
public class CatalogFilter implements IModelComponentFilter
	{
	@Override
	public boolean childPassesFilter(IModelComponent in_parent, IModelComponent in_child) 
		{
		if (!AdministrationPlugin.getDefault().getPreferenceStore().getBoolean("showAPs"))
			{
			if (in_child.toString().equals("Aps")) return false;
			if (in_child.toString().equals("DbImages")) return false;
			if (in_child.toString().equals("DbImage")) return false;
			}
		
		return true;
		}
	}
