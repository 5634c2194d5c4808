/*
 * Lets a context-menu action on any element inside a schema open the abort-changes dialog for that
 * schema. The workbench calls selectionChanged, which resolves the enclosing schema of the first
 * selected element and keeps it in mSchema. run later opens the dialog on that stored schema.
 * setActivePart only records the target part.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.wizards.AbortChangesDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AbortSchemaChangesActionDelegate implements IObjectActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    private SchemaDomComponent mSchema;
    private IWorkbenchPart mWorkbenchPart;
    
    public void run(IAction action)
    /*-----------------------------------------------------------------------------------*/
        {
		// The dialog uses the schema from the most recent selectionChanged call, so its result
		// depends on that call having come first. The dialog is given an empty second argument.
		AbortChangesDialog dialog = new AbortChangesDialog(mSchema, "");
		dialog.open();
        }

    public void selectionChanged(IAction action, ISelection selection)
    /*-----------------------------------------------------------------------------------*/
        {
        // Get out the schema.
        IStructuredSelection structuredSelection = (IStructuredSelection)selection;
        // Only the first element is examined, so any further selected items have no effect on
        // which schema is used.
        Object element = structuredSelection.getFirstElement();
        // getEnclosingSchema maps the selected element, whatever its depth in the model, to the
        // schema that contains it.
        mSchema = SchemaDomComponent.getEnclosingSchema(element);;
        }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    /*-----------------------------------------------------------------------------------*/
        {
        mWorkbenchPart = targetPart;
        }

}
