/*
 * Opens the commit-changes wizard for the schema supplied by the superclass, in a dialog on the
 * workbench window's shell, and does nothing when the schema is null.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.wizards.CommitChangesWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;

public class CommitAction extends SchemaEditEndAction
    /*-----------------------------------------------------------------------------------*/
    {
    /**
     * Runs the action.
     */
    public void run(IAction action)
    /*-----------------------------------------------------------------------------------*/
    {
    // A null schema skips the wizard entirely, so getWorkbenchWindow is not called in that case.
    if (getSchema() != null)
        {
        CommitChangesWizard wizard = new CommitChangesWizard(getSchema());
        WizardDialog dialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
        dialog.open();
        }
    }
}
