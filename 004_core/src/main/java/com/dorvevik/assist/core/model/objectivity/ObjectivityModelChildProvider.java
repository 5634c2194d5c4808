/*
 * Builds the root model's child list from every workspace project that has the objectivity nature,
 * wrapping each in a new FdProject. All matches are added in one pass, whatever maxToAdd, previous
 * and referenceChild say.
 */
package com.dorvevik.assist.core.model.objectivity;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.WindowedModelComponentChildList;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class ObjectivityModelChildProvider implements IModelComponentChildProvider
{
	public boolean addChildrenToList(
		WindowedModelComponentChildList childList, 
		IModelComponentChildProvider defaultProvider, 
		IModelComponent parent, 
		int maxToAdd, 
		boolean previous, 
		IModelComponent referenceChild )
	{
		// Get a list of all Objectivity projects 
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		int max = projects.length;
		for( int i = 0; i < max; i++ )
		{
			try
			{
				// hasNature throws for closed or missing projects, so those are skipped without
				// ending the loop.
				if( projects[i].hasNature( "com.dorvevik.assist.core.objectivityNature" ) )
				{
					childList.add( new FdProject( projects[i] ), false );
				}
			}
			catch( CoreException e ) 
			{
			}
		}
	
		// True is returned even when no project qualifies.
		return true;
	}
}
