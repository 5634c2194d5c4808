/*
 * Opens the add-class wizard on a namespace derived from the selected schema, module or namespace.
 * selectionChanged tells these kinds apart by the element's toString text and walks down the tree
 * to reach a namespace. A schema goes to its first module and then to that module's first child. A
 * module goes to its first child, and a namespace is used directly. run wraps the result in a
 * selection for the wizard and shows the wizard in a dialog on the active workbench window.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.wizards.AddClassWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

public class AddClassActionDelegate implements IObjectActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    /**
     * Namespace picked by the last selection change. It is null when the selection was not
     * recognised or its children could not be read.
     */
    private IDomComponent mNameSpace;
    /**
     * Stored by setActivePart. run reaches the workbench through it, so run needs setActivePart to
     * have been called first.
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
        AddClassWizard wizard = new AddClassWizard();
        IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
        // The wizard receives whatever namespace the last selection change stored, as a
        // one-element selection.
        wizard.init(workbench, new StructuredSelection(mNameSpace));
    	WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
    	dialog.open();
        }

    /**
     * @see IActionDelegate#selectionChanged(IAction action, ISelection selection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    /*-----------------------------------------------------------------------------------*/
        {
        // When the first element is null, as with an empty selection, mNameSpace keeps its
        // previous value.
        Object selected = ((IStructuredSelection)selection).getFirstElement();
        if (selected != null)
            {
            // Element kinds are recognised only by exact toString text, so a component must print
            // exactly "Schema", "NameSpace" or "Module" to be handled.
            if (selected.toString().equals("Schema"))
                {
                IModelComponent schema = (IModelComponent)selected;
                try
                    {
                    // Index 0 is taken at both levels: the schema's first module, then that
                    // module's first namespace.
                    IModelComponent defaultModule = schema.getChildren(true)[0];
                    mNameSpace =(IDomComponent)(defaultModule.getChildren(true)[0]);
                    }
                catch (CoreException coreException)
                    {
                    // If either child read fails, the target is cleared instead of leaving a
                    // namespace from an earlier selection.
                    mNameSpace = null;
                    }
                }
            else if (selected.toString().equals("NameSpace"))
                {
                mNameSpace = (IDomComponent)selected;
                }
            else if (selected.toString().equals("Module"))
                {
                IDomComponent module = (IDomComponent)selected;
                try
                    {
                    mNameSpace = (IDomComponent)module.getChildren(true)[0];
                    }
                catch (CoreException coreException)
                    {
                    mNameSpace = null;
                    }
                }
            else
                {
                // Any other kind of element clears the target, so run never reuses a namespace
                // from a previous selection.
                mNameSpace = null;
                }
            }
        }
    }
