package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.connection.IConnectionListener;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.views.FdExplorer;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This thing is responsible for disconnecting the FD that is open.
 */
public class FDDisconnectAction extends Action implements IConnectionListener
{
	private final IWorkbenchWindow	window;
	private FdProject						mProject;

	public FDDisconnectAction(String text, IWorkbenchWindow window)
	{
		super(text);
		this.window = window;
		// The id is used to refer to the action in a menu or toolbar
		setId("com.dorvevik.assist.rcp.fddisconnect");
		// Associate the action with a pre-defined command, to allow key bindings.

		setActionDefinitionId("com.dorvevik.assist.rcp.fddisconnect");
		setImageDescriptor(Activator.getImageDescriptor("/icons/disconnect.gif"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		// There is nothing to disconnect until a connected project has been reported.
		if (mProject == null)
			return;

		// true asks the user to save dirty editors before the connection is dropped.
		window.getActivePage().closeAllEditors(true);

		if (ConnectionManager.disconnect(mProject))
		{
			//  then collapse and we're done.
			FdExplorer fdExplorer = (FdExplorer) window.getActivePage().findView("com.dorvevik.assist.core.views.FdExplorer");
			// Assumes the explorer view is open. The perspective makes it non-closeable.
			fdExplorer.collapseTree();
			setEnabled(mProject != null);
		}
	}

	/**
	 * A null project means disconnected. The enabled state follows whether a project is held.
	 */
	public void onConnectedToProject(FdProject project)
	{
		setEnabled(project != null);
		mProject = project;
	}

	public void onConnectingToProject(FdProject project)
	{
		// Ignore
	}
}
