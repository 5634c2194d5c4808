/*
 * Removes an FdProject from the workspace when any node beneath it is chosen for removal.
 */
package com.dorvevik.assist.core.model.project;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

import org.eclipse.core.runtime.CoreException;

public class FdProjectRemovePerformer implements IRemovePerformer
{
	public void performRemove( IModelComponent component ) throws CoreException
	{
		// Climbs parents until an FdProject or a non-ModelComponent is reached; reaching neither
		// removes nothing.
		while( component instanceof ModelComponent && !(component instanceof FdProject) )
			component = ((ModelComponent) component).getParent();
		if( component instanceof FdProject )
		{
			FdProject fdProject = (FdProject) component;
			// The project and its contents are deleted only if disconnect returns true.
			if( ConnectionManager.disconnect( fdProject ) )
				fdProject.getProject().delete( true, true, null );
		}
	}
	
	public boolean willRemove( IModelComponent component ) throws CoreException
	{
		return true;
	}	
}
