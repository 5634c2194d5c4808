/*
 * Opens a LookupByOIDWizard over whatever the user last selected in the workbench. The workbench
 * calls setActivePart and selectionChanged before run. setActivePart supplies the part whose site
 * leads to the window whose shell parents the dialog. selectionChanged records the first selected
 * element as the scope handed to the wizard.
 */
package com.dorvevik.assist.query.actions;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.wizards.LookupByOIDWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

public class LookupByOIDActionDelegate implements IObjectActionDelegate 
{
    /**
     * Scope passed to the wizard; it is null when the selection has no first element.
     */
    private IDomComponent mScope;
    private IWorkbenchPart mWorkbenchPart;

    
    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) 
    {
    	mWorkbenchPart  = targetPart;
    } // setActivePart
    
    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) 
    {
        LookupByOIDWizard lookupByOIDWizard = new LookupByOIDWizard(mScope);
        
        // Both callbacks must have run first: this line dereferences mWorkbenchPart, and mScope
        // goes to the wizard as it stands.
        IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
        WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(),
        		lookupByOIDWizard);
        dialog.open();
       
    } // run
    
    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        // The cast assumes a structured selection whose first element, if any, is an
        // IDomComponent; any other element type throws ClassCastException.
        Object objectSelected = ((IStructuredSelection)selection).getFirstElement();
        if (objectSelected != null) 
        {
            mScope = (IDomComponent)objectSelected;
        }
        else {
        	mScope = null;
        }
    } // selectionChanged    
}
