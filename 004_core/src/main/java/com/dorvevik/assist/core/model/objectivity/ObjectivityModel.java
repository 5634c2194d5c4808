/*
 * Keeps one shared root model component whose children are FdProject wrappers for workspace
 * projects that carry the objectivity nature. ObjectivityModelChildProvider supplies the first set
 * of children. After that, the resource-change listener registered in the constructor keeps the
 * set current: it adds projects found in POST_CHANGE deltas and removes projects on PRE_DELETE.
 * Removals are posted to the Display of the thread that created the singleton.
 */
package com.dorvevik.assist.core.model.objectivity;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

public class ObjectivityModel extends ModelComponent implements IResourceChangeListener  
{
	/**
	 * Created during class initialization, so the constructor runs once, on whichever thread first
	 * touches this class. That one run registers the listener and captures smMainThread.
	 */
	private static ObjectivityModel smInstance = new ObjectivityModel();
	private static ObjectivityModelChildProvider smChildrenProvider = new ObjectivityModelChildProvider();
	/**
	 * PRE_DELETE handling looks up this thread's Display, so it relies on the class being first
	 * loaded on a thread that owns one.
	 */
	private static Thread smMainThread;
     
	private ObjectivityModel( )
	{
		super( "ObjectivityModel", null );
		
		// With no event mask, the workspace delivers its default event types, PRE_CLOSE,
		// PRE_DELETE and POST_CHANGE, so the auto-build cases below are not reached through this
		// registration.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this );
		
		smMainThread = Thread.currentThread();		
	}
	
	public static ObjectivityModel getInstance()
	{
		return smInstance;
	}
	 
	/**
	 * This method does nothing as the set of children of the 
	 * Objectivity model is managed by the listener on the resource 
	 * workspace
	 */
	@Override
	public void refresh( boolean makeDirty )
	{		
	}
	
	/*
	 * Notification that a IWorkspace resource has changed
	 */	
	public void resourceChanged( IResourceChangeEvent event )
	{
		// Only events raised by the workspace itself are handled; any other source is ignored.
		if( event.getSource() instanceof IWorkspace )
		{
			final IResource resource = event.getResource();
			IResourceDelta delta = event.getDelta();
		
			switch( event.getType() )
			{
				case IResourceChangeEvent.PRE_CLOSE :
					break;
					
				case IResourceChangeEvent.PRE_DELETE :

					try
					{
						// if it's an Objectivity project, or a closed one whose nature cannot be read, delete it from the model
						if( resource.getType() == IResource.PROJECT && ( !((IProject) resource).isOpen() || ((IProject) resource).hasNature( "com.dorvevik.assist.core.objectivityNature" ) ) )
						{
							// The event arrives before the delete and on the deleting thread;
							// asyncExec defers the model change to the UI thread. deleting()
							// compares only names, so it still works with a handle whose project
							// is gone by then.
							Display display = Display.findDisplay( smMainThread );
							display.asyncExec(
								new Runnable()
								{
									public void run()  
									{
										deleting( (IProject) resource );
									}
								} );
						}
					} 
					catch( CoreException e )
					{
					}
					break;
					
				case IResourceChangeEvent.PRE_AUTO_BUILD :
					break;	

				case IResourceChangeEvent.POST_AUTO_BUILD :

					break;	
					
				case IResourceChangeEvent.POST_CHANGE :
					if( delta != null )
					{
						// Walks the delta tree from the workspace root to find new or changed
						// projects.
						checkProjectsBeingAddedOrRemoved( delta );
					}
					break;
			}
		}
	}
	
	public IModelComponentChildProvider getDefaultChildProvider()
	{
		return smChildrenProvider;
	}
	
	private void addToProjects( IProject project ) throws CoreException
	{
		FdProject newProject = new FdProject( project );
		// The FdProject constructor has already read the boot-file property if the project is
		// open.
		addChildToWindowedList( newProject, null, true );
	}
	
	private void checkProjectsBeingAddedOrRemoved( IResourceDelta delta )
	{
		IResource resource = delta.getResource();
		switch( resource.getType() )
		{
			// The root only fans out to its project deltas; the PROJECT case does not recurse, so
			// files and folders are never visited.
			case IResource.ROOT :
				IResourceDelta[] children = delta.getAffectedChildren();
				int numChildren = children.length;
				for( int i = 0; i < numChildren; i++ )
				{
					checkProjectsBeingAddedOrRemoved( children[i] );
				}
				break;
				
			case IResource.PROJECT :
				int deltaKind = delta.getKind();
				// A CHANGED project with the nature is added if not already in the model, just as an ADDED one is.
				if( deltaKind == IResourceDelta.ADDED ||
					deltaKind == IResourceDelta.CHANGED )
				{
					IProject project = (IProject) resource;
					try
					{
						// CHANGED fires for any edit inside a project, so the isInModel check
						// keeps one FdProject per project name. A closed project makes hasNature
						// throw and is skipped.
						if( project.hasNature( "com.dorvevik.assist.core.objectivityNature" ) && !isInModel( project ) )
						{
							addToProjects( (IProject) resource );
						}
					}
					catch( CoreException e )
					{
					}
				}
				break;
		}
	}
	
	/**
	 * Matches by project name rather than by handle; children that are not FdProject are passed
	 * over.
	 */
	private boolean isInModel( IProject project ) throws CoreException
	{
		Object[] projects = getChildren( true );
		for( int i = 0; i < projects.length; i++ )
		{
			if( projects[i] instanceof FdProject && ((FdProject) projects[i]).getProject().getName().equals( project.getName() ) )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes only the first child whose name matches; a project that was never in the model
	 * leaves it unchanged.
	 */
	private void deleting( IProject project )
	{
		try
		{
			Object[] projects = getChildren( true );
			FdProject fdProject;
			for( int i = 0; i < projects.length; i++ )
			{
				fdProject = (FdProject) projects[i];
				if( fdProject.getProject().getName().equals( project.getName() ) )
				{
					removeChildFromList( fdProject, true );
					break;
				}
			}
		}
		catch( CoreException e )
		{
		}
	}
	
	@Override
	public boolean isSameNode( IModelComponent component )
	{
		// Identity comparison: there is only the single instance.
		return component == this;
	}
}
