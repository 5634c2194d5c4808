/*
 * Opens a wizard dialog for adding a container under the component last selected in the workbench.
 * Eclipse calls setActivePart and selectionChanged before run: the first keeps the part whose
 * window supplies the dialog's shell, the second keeps the first selected element. run climbs the
 * parent chain from the selection to the component whose toString is "FdProject", takes the first
 * child of that component's first child as the schema, and hands schema and selection to
 * AddContainerWizard.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.data.wizards.AddContainerWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The action delegate that brings up the "Add Container" wizard.
 */
public class AddContainerActionDelegate implements IObjectActionDelegate
{
	// ----------- private fields
	private IDomComponent mDb;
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
		IModelComponent fdProject = mDb;
		// The loop stops only on a component whose toString is "FdProject", so the selection or
		// one of its ancestors must be one.
		while (!fdProject.toString().equals("FdProject")) {
			fdProject = fdProject.getParent();
		}
		SchemaDomComponent schema;
		try {
			// The schema is found by position, first child of the first child, so the project tree
			// must keep that order for the cast to hold.
			schema = (SchemaDomComponent) fdProject.getChildren(true)[0].getChildren(true)[0];
		} catch (CoreException e) {
			// If the children cannot be read, the action ends without opening the wizard or
			// reporting anything.
			return;
		}
		AddContainerWizard wizard = new AddContainerWizard(schema, mDb);
		IWorkbench iwb = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
		WizardDialog dialog = new WizardDialog(iwb.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj != null)
			mDb = (IDomComponent) obj;
		else
			mDb = null;
	}
}
