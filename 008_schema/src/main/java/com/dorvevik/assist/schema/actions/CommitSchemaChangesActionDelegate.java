/*
 * Lets a context-menu action on any element inside a schema open the commit-changes wizard for
 * that schema. selectionChanged resolves the enclosing schema of the first selected element, and
 * setActivePart records the part whose site supplies the dialog's shell. run builds the wizard on
 * the stored schema and opens it with a minimum page size. Both callbacks must have run before run
 * for it to have a schema and a shell.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.wizards.CommitChangesWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CommitSchemaChangesActionDelegate implements IObjectActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    private SchemaDomComponent mSchema;
    private IWorkbenchPart mWorkbenchPart;
    
    public void run(IAction action)
    /*-----------------------------------------------------------------------------------*/
        {
        // The wizard is built on the schema stored by the last selection change.
        CommitChangesWizard wizard = new CommitChangesWizard(mSchema);
        // The dialog is parented to the shell of the part recorded by setActivePart.
        WizardDialog dialog = new WizardDialog(mWorkbenchPart.getSite().getShell(), wizard);
        // The minimum page size of 600 by 300 is set before open so that it applies to the first
        // layout.
        dialog.setMinimumPageSize(600, 300);
        dialog.open();
        }

    public void selectionChanged(IAction action, ISelection selection)
    /*-----------------------------------------------------------------------------------*/
        {
        // Get out the schema.
        IStructuredSelection structuredSelection = (IStructuredSelection)selection;
        // Only the first selected element is used to find the schema.
        Object element = structuredSelection.getFirstElement();
        mSchema = SchemaDomComponent.getEnclosingSchema(element);;
        }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    /*-----------------------------------------------------------------------------------*/
        {
        mWorkbenchPart = targetPart;
        }

}
