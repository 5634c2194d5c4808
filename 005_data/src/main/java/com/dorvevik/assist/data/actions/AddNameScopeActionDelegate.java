/*
 * Opens the scope-name wizard for the component last selected in the workbench. selectionChanged
 * stores the first selected element, or null for an empty selection, and setActivePart stores the
 * part. run needs both: it builds AddScopeNameWizard from the stored component and shows it in a
 * dialog on the active workbench window's shell.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.data.wizards.AddScopeNameWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The action delegate that creates the add scope wizard
 */
public class AddNameScopeActionDelegate implements IObjectActionDelegate
{
	// ----------- private fields
	private IDomComponent mObject;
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
		AddScopeNameWizard wizard = new AddScopeNameWizard(mObject);
		IWorkbench iwb = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
		WizardDialog dialog = new WizardDialog(iwb.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// The cast assumes a structured selection whose first element, when present, is an
		// IDomComponent.
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj != null)
			mObject = (IDomComponent) obj;
		else
			mObject = null;
	}
}
