package com.dorvevik.assist.administration.editors;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/**
 * Multi-page contributor that adds no actions for any page.
 */
public class CatalogContributor
extends MultiPageEditorActionBarContributor 
{
	public CatalogContributor()
	{
	}

	public void setActivePage( IEditorPart editor )
	{
		//	Nothing to update when the active page changes.
	}

}
