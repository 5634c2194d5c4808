package com.dorvevik.assist.core.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.IModelComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An {@link IObjectActionDelegate} responsible for scrolling
 * to the next group of {@link IModelComponent} children.
 * 
 */
public class NextActionDelegate
	implements IObjectActionDelegate
{
	private IModelComponent mSelection;
	private IWorkbenchPart mWorkbenchPart;
	/**
	 * The page size passed to getNextChildren. It is fixed by subclasses at 20, 100 or 200.
	 */
	private int mNumberToGet;
	
	/**
	 * Constructor
	 * @param numberToGet A number representing the number
	 * of children that should be placed in the new group.
	 */
	protected NextActionDelegate(int numberToGet)
	{
		mNumberToGet = numberToGet;
	}
	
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
		// Paging acts on the parent of the selected element, not on the element itself.
		try
		{
			//Get the next children for the selected model component's parent.
			mSelection.getParent().getNextChildren(mNumberToGet);
		}
		catch(CoreException coreEx)
		{
			String title =
				MessageUtil.getString("NextMarker.Error.Title");
				
			String message =
				MessageUtil.getString("NextMarker.Error.Message");
				
			// The error dialog uses the shell of the active part, so setActivePart must have been
			// called before run.
			ExceptionHandler.handle(
				coreEx,
				mWorkbenchPart.getSite().getShell(),
				title,
				message);
		}
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// Only the first selected element is kept, so with several selected only one parent is
		// paged.
		mSelection = (IModelComponent)((IStructuredSelection)selection).getFirstElement();
	}
}
