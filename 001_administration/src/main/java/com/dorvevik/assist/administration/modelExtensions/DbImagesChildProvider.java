/*
 * Fills a DbImages node with a wrapper for each db image of each database, in database order and
 * then image order. The parent must be a DbImagesModelComponent whose parent is the catalog. The
 * catalog's dbs and aps children are found by CatalogChildProvider's indices, and the parent is
 * registered as their event listener so that later changes arrive as events.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.WindowedModelComponentChildList;
import com.dorvevik.assist.core.model.dom.DomComponentWrapper;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Create the children of a dbImages.
 */
public class DbImagesChildProvider implements IModelComponentChildProvider 
	{
	@Override
	public boolean addChildrenToList(WindowedModelComponentChildList in_childList, IModelComponentChildProvider in_defaultProvider, IModelComponent in_parent, int in_numToAdd, boolean in_bAfter, IModelComponent in_knownChild) throws CoreException 
		{
		in_parent.ensureConnected(false);
			
		IModelComponent catalog = in_parent.getParent();
		
		IModelComponent dbs = catalog.getChildren(true)[CatalogChildProvider.DBS_INDEX];
		// This registration runs each time this provider builds the list.
		dbs.addEventListener((DbImagesModelComponent) in_parent);
		
		IModelComponent aps = catalog.getChildren(true)[CatalogChildProvider.APS_INDEX];
		aps.addEventListener((DbImagesModelComponent) in_parent);
		
		IModelComponent[] dbArray = dbs.getChildren(true);
			
		for (int i = 0; i < dbArray.length; i++)
			{
			IModelComponent db = dbArray[i];
			IModelComponent[] dbImageArray = db.getChildren(true);
			
			for (int j = 0; j < dbImageArray.length; j++)
				{
				in_childList.add(new DomComponentWrapper((IDomComponent) dbImageArray[j]), false);
				}
			}
		
		return true;
		}

	}
