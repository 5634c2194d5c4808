/*
 * Disconnects the first selected project and then collapses the explorer tree. selectionChanged
 * stores the first selected element as an FdProject. run later passes it to
 * ConnectionManager.disconnect and, only when that returns true, finds the explorer view in the
 * active page and collapses it.
 */
package com.dorvevik.assist.core.actions;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.views.FdExplorer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An {@link IObjectActionDelegate} responsible for
 * disconnecting selected {@link FdProject}s in the Assist.
 * 
 */
public class DisconnectActionDelegate
	implements IObjectActionDelegate
{
	private FdProject mSelection;
	
	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		// no-op
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// A false result leaves the explorer tree as it is.
		if(ConnectionManager.disconnect(mSelection))
		{
			// The view is looked up by its view id string in the active page. The id must match
			// exactly or no view is found.
			FdExplorer fdExplorer =
				(FdExplorer)(Object)CorePlugin.getActivePage().
				findView("com.dorvevik.assist.core.views.FdExplorer");
			
			fdExplorer.collapseTree();
		}
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		IStructuredSelection structuredSelection = (IStructuredSelection)selection;
		// Only the first element is kept, so other selected projects are ignored. A first element
		// that is not an FdProject makes the cast throw ClassCastException.
		mSelection = (FdProject)structuredSelection.getFirstElement();
	}
}
