/*
 * Opens the add-namespace wizard on a module derived from the selection. selectionChanged checks
 * the first selected element's toString text. A schema resolves to its first child and a module is
 * used as is. Anything else clears the target. run passes the stored module to the wizard as a
 * one-element selection and shows the wizard in a dialog on the active workbench window.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.wizards.AddNameSpaceWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

public class AddNameSpaceActionDelegate implements IObjectActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    /**
     * Module chosen by the last selection change. It is null for an unrecognised element or when
     * the schema's children could not be read.
     */
    private IDomComponent mModule;
    /**
     * Set by setActivePart. run needs it in order to reach the workbench.
     */
    private IWorkbenchPart mWorkbenchPart;
    
    /**
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction action, IWorkbenchPart targetPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    /*-----------------------------------------------------------------------------------*/
        {
        mWorkbenchPart = targetPart;
        }
    
    /**
     * @see IActionDelegate#run(IAction action)
     */
    public void run(IAction action)
    /*-----------------------------------------------------------------------------------*/
        {
        AddNameSpaceWizard wizard = new AddNameSpaceWizard();
        IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
        // The module is handed over as the wizard's initial selection, whatever value the last
        // selection change left.
        wizard.init(workbench, new StructuredSelection(mModule));
    	WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
    	dialog.open();
        }

    /**
     * @see IActionDelegate#selectionChanged(IAction action, ISelection selection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    /*-----------------------------------------------------------------------------------*/
        {
        // A null first element skips every branch, so mModule keeps its previous value.
        Object selected = ((IStructuredSelection)selection).getFirstElement();
        if (selected != null)
            {
            // The kind of element is decided only by its toString text matching "Schema" or
            // "Module".
            if (selected.toString().equals("Schema"))
                {
                IDomComponent schema = (IDomComponent)selected;
                try
                    {
                    // A schema's first child is taken as its module. A CoreException while reading
                    // the children clears the target.
                    mModule = (IDomComponent)(schema.getChildren(true)[0]);
                    }
                catch (CoreException coreException)
                    {
                    mModule = null;
                    }
                }
            else if (selected.toString().equals("Module"))
                {
                mModule = (IDomComponent)selected;
                }
            else
                {
                // A namespace or any other element clears the module, so a stale choice is not
                // carried into run.
                mModule = null;
                }
            }
        }
    }
