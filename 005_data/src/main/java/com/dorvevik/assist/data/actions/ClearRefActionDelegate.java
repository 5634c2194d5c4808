/*
 * Clears the reference of each selected element by setting its oid attribute to "0-0-0-0".
 * selectionChanged keeps the whole structured selection, and run issues one
 * SetAttributeValueCommand per element through CommandProcessor. A CoreException is shown with the
 * ClearRefs error texts on the active workbench window's shell.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The action that clears the selected reference(s).
 */
public class ClearRefActionDelegate implements IObjectActionDelegate
{
	// ----------- private fields
	private IStructuredSelection mSelection;
	private IWorkbenchPart mWorkbenchPart;
	
	/*
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		mWorkbenchPart = targetPart;
	}

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action)
	{
		try {
			// If no selection has been stored yet, run does nothing.
			if (mSelection != null) {
				Iterator itr = mSelection.iterator();
				while (itr.hasNext()) {
					IDomComponent referencer = (IDomComponent) itr.next();
					// Each element gets its own command, so a failure ends the loop at that
					// element and later elements are not processed.
					CommandProcessor.execute(new SetAttributeValueCommand(referencer, "oid", "0-0-0-0", true, true, false));
				}
			}
		} catch (CoreException e) {
			String title = MessageUtil.getString("ClearRefs.Error.Title");
			String message = MessageUtil.getString("ClearRefs.Error.Message");
			IWorkbench iwb = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
			ExceptionHandler.handle(e, iwb.getActiveWorkbenchWindow().getShell(), title, message);
		}
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// The cast assumes a structured selection, and run later treats every element of it as an
		// IDomComponent.
		mSelection = (IStructuredSelection) selection;
	}
}
