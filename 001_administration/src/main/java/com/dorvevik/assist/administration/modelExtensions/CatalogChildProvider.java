/*
 * Builds the four children of a catalog node in a fixed order. The first two are the catalog's
 * first two DOM children, wrapped through DomComponentFactory. Then come a DbImages component and
 * a Hosts component, built from the project. The index constants name those positions, and the
 * DbImages and Hosts providers use them to reach their siblings.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.WindowedModelComponentChildList;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;

import org.eclipse.core.runtime.CoreException;

/**
 * Create the children of a catalog.
 */
public class CatalogChildProvider implements IModelComponentChildProvider 
	{
	/**
	 * Each value must match the order of the add calls below, because other providers index
	 * getChildren with them.
	 */
	public static final int APS_INDEX = 0;
	public static final int DBS_INDEX = 1;
	public static final int DB_IMAGES_INDEX = 2;
	public static final int HOSTS_INDEX = 3;
	
	@Override
	public boolean addChildrenToList(WindowedModelComponentChildList in_childList, IModelComponentChildProvider in_defaultProvider, IModelComponent in_parent, int in_numToAdd, boolean in_bAfter, IModelComponent in_knownChild) throws CoreException 
		{
		in_parent.ensureConnected(false);
		
		DomComponent dam = (DomComponent) in_parent;
		
		try
			{
			ooDomElement catalog = dam.getDomElement();
			// The first DOM child is taken as the aps element, and its next sibling as the dbs
			// element.
			ooDomElement aps = (ooDomElement) catalog.getFirstChild();
			ooDomElement dbs = (ooDomElement) aps.getNextSibling();

			in_childList.add(DomComponentFactory.create(aps, in_parent.getFdProject()), false);
			in_childList.add(DomComponentFactory.create(dbs, in_parent.getFdProject()), false);

			in_childList.add(new DbImagesModelComponent(in_parent.getFdProject()), false);
			in_childList.add(new HostsModelComponent(in_parent.getFdProject()), false);		
			}
		catch (ooAssistApiException e)
			{
			throw CorePlugin.createCoreException(e);	
			}
			
		// All four children are added on every call, and the count, direction and known child
		// arguments are not used.
		return true;
		}

	}
