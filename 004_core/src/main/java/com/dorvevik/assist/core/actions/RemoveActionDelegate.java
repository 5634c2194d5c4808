package com.dorvevik.assist.core.actions;

import com.dorvevik.assist.core.model.dom.DomComponentRemovePerformer;
import com.dorvevik.assist.core.wizards.IRemovePerformer;
import com.dorvevik.assist.core.wizards.RemoveWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An {@link IObjectActionDelegate} responsible for removing
 * selected {@link IModelComponent} in the Assist.
 * 
 */
public abstract class RemoveActionDelegate
	implements IObjectActionDelegate
{
	/**
	 * The whole structured selection is kept, so the wizard gets every selected element, not just
	 * the first.
	 */
	private IStructuredSelection mSelection;
	private IWorkbenchPart mWorkbenchPart;
	
	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		mWorkbenchPart = targetPart;
	}
	
	/**
	 * Returns an operating text.
	 * @return a {@link String} containing
	 * an operating text.
	 */
	public abstract String getOperatingText();
	
	/**
	 * Returns an operation text.
	 * @return a {@link String} containing
	 * an operation text.
	 */
	public abstract String getOperationText();
	
	/**
	 * Returns an type text.
	 * @return a {@link String} containing
	 * an type text.
	 */
	public abstract String getTypeText();
	
	/**
	 * Returns an warning text.
	 * @return a {@link String} containing
	 * an warning text.
	 */
	public abstract String getWarningText();
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// A new wizard is built on each run. Note that the operation text comes before the
		// operating text here, which is the reverse of the getter order above.
		RemoveWizard wizard = new RemoveWizard(
				getOperationText(),
				getOperatingText(),
				getTypeText(),
				getWarningText(),
				getRemovePerformer());
				
		IWorkbench workbench =
			mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
		
		// The selection passes through prepareSelection before init, so subclasses can filter or
		// reshape what the wizard removes.
		wizard.init(workbench, prepareSelection(mSelection));
		
		// The dialog uses the part's shell through getShell, which subclasses may override.
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		mSelection = (IStructuredSelection)selection;
	}
	
	/**
	 * Returns an {@link IRemovePerformer}.
	 * @return an {@link IRemovePerformer} to use
	 * in RemoveWizard.
	 */
	protected IRemovePerformer getRemovePerformer()
	{
		// This is the default performer. DeleteFdProjectActionDelegate overrides it with
		// FdProjectRemovePerformer.
		return new DomComponentRemovePerformer();
	}
	
	/**
	 * Returns the shell for the wizard dialog.
	 * @return the shell for the wizard dialog.
	 */
	protected Shell getShell()
	{
		return mWorkbenchPart.getSite().getShell();
	}
	
	/**
	 * Returns the list of selected {@link IModelComponent}.
	 * @param selection the list of selected {@link IModelComponent}.
	 * @return the list of selected {@link IModelComponent} that
	 * should be removed.
	 */
	protected IStructuredSelection prepareSelection(IStructuredSelection selection)
	{
		// By default the selection is passed on unchanged.
		return selection;
	}
}
