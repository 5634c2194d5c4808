/*
 * Object action that opens the new-AP wizard in a dialog. The workbench calls setActivePart and
 * selectionChanged to record the part and the selection. run then initialises the wizard with that
 * selection, using the part's workbench, and parents the dialog on the active window's shell.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.administration.wizards.NewApWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

public class AddApActionDelegate
	implements IObjectActionDelegate
{
	private IWorkbenchPart mWorkbenchPart;
	private IStructuredSelection mSelection;
	
	public void run( IAction action )
	{
		NewApWizard wizard = new NewApWizard();
		// Depends on setActivePart having been called before run.
		IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
		wizard.init(workbench, mSelection);
		WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();		
	}

	public void setActivePart( IAction action, IWorkbenchPart targetPart )
	{
		mWorkbenchPart = targetPart;
	}

	public void selectionChanged( IAction action, ISelection selection )
	{
		// The cast assumes the workbench always passes a structured selection.
		mSelection = (IStructuredSelection) selection;
	}
	
}
