/*
 * Opens the "Add Object" wizard for the container last selected in the workbench. setActivePart
 * stores the part and selectionChanged stores the first selected element, and run needs both. run
 * walks up from the container to the component whose toString is "FdProject", takes the first
 * child of its first child as the schema, and passes schema and container to AddObjectWizard in a
 * dialog on the active window's shell.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.data.wizards.AddObjectWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The action delegate that brings up the "Add Object" wizard.
 */
public class AddObjectActionDelegate implements IObjectActionDelegate
{
	private IDomComponent mContainer;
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
		IModelComponent fdProject = mContainer;
		// The walk ends only at a component whose toString is "FdProject", so the container must
		// sit somewhere beneath one.
		while (!fdProject.toString().equals("FdProject")) {
			fdProject = fdProject.getParent();
		}
		SchemaDomComponent schema;
		try {
			schema = (SchemaDomComponent) fdProject.getChildren(true)[0].getChildren(true)[0];
		} catch (CoreException e) {
			// A failure reading the children ends the action without a dialog or an error message.
			return;
		}
		AddObjectWizard wizard = new AddObjectWizard(schema, mContainer);
		IWorkbench iwb = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
		WizardDialog dialog = new WizardDialog(iwb.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// An empty selection leaves the field null; any other first element must be an
		// IDomComponent.
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj != null)
			mContainer = (IDomComponent) obj;
		else
			mContainer = null;
	}
}
