/*
 * Connects a tree selection to Refresh. The workbench stores the active part and the first
 * selected model component. run builds a Refresh with the transaction flag set to true and
 * performs it.
 */
package com.dorvevik.assist.core.actions;

import com.dorvevik.assist.core.model.IModelComponent;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An {@link IObjectActionDelegate} responsible for
 * refreshing a selected {@link IModelComponent} in
 * the Assist.
 *
 */
public class RefreshActionDelegate
	implements IObjectActionDelegate
{
	private IModelComponent mSelection;
	private IWorkbenchPart mWorkbenchPart;

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		mWorkbenchPart = targetPart;
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// A new Refresh is built on each run, and true makes it call CommandProcessor.startup
		// after connecting. An empty selection leaves a null component, which performRefresh
		// ignores.
		Refresh refresh = new Refresh(mWorkbenchPart, mSelection, true);
		refresh.performRefresh();
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		IStructuredSelection structuredSelection = (IStructuredSelection)selection;
		// Only the first element is kept, so a multi-selection refreshes just one component.
		mSelection = (IModelComponent)structuredSelection.getFirstElement();
	}
}
