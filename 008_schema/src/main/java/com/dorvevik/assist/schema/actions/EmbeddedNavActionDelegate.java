/*
 * Opens the editor for the shape that a selected member embeds. selectionChanged keeps the first
 * selected element only when it is an IDomComponent. run does nothing if no member has been
 * stored. Otherwise it reads the member's embeddedShapeNumber, looks that number up in the
 * enclosing schema and opens an editor on the shape found. Read failures and unknown numbers end
 * the action quietly, while a failure to open the editor is reported with a fixed message.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class EmbeddedNavActionDelegate implements IObjectActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    /**
     * The member stored by the last selection change whose first element was an IDomComponent. It
     * stays null until such a selection arrives.
     */
    private IDomComponent mEmbeddedMember;
    
    /**
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction action, IWorkbenchPart targetPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
        /*-----------------------------------------------------------------------------------*/
        { // Do nothing.
        }
    
    /**
     * @see IActionDelegate#run(IAction action)
     */
    public void run(IAction action)
        /*-----------------------------------------------------------------------------------*/
        {
        // The guard is needed because selectionChanged may never have stored a member, for example
        // when the first selection was not a DOM component.
        if (mEmbeddedMember == null)
            return;
        // The shape number is resolved inside the schema that encloses the member.
        SchemaDomComponent schema = SchemaDomComponent.getEnclosingSchema(mEmbeddedMember);
        String shapeNumber;
        try
            {
            shapeNumber = mEmbeddedMember.getAttribute("embeddedShapeNumber");
            }
        catch (CoreException e)
            {
            // If the attribute cannot be read, the action ends without any message.
            return;
            }
        
        // When the number matches no shape, the result is null and no editor is opened.
        IDomComponent shape = schema.getShape(shapeNumber);
        if (shape != null)
            {
            try
                {
                // A failure to open the editor is reported to the user.
                CorePlugin.openEditor(shape, true);
                }
            catch (PartInitException e)
                {
                // The dialog gets a null shell and a fixed title and text, not the exception's
                // message.
                ExceptionHandler.handle(e, null, "Open Editor", "The editor for the embedded shape could not be opened.");
                }
            }
        }

    /**
     * @see IActionDelegate#selectionChanged(IAction action, ISelection selection)
     */
    public void selectionChanged(IAction action, ISelection selection)
        /*-----------------------------------------------------------------------------------*/
        {
        IStructuredSelection structuredSelection = (IStructuredSelection)selection;
        // When the selection is empty, this is null and fails the instanceof check below.
        Object selected = structuredSelection.getFirstElement();

        // If it is a member, then use that.
        if (selected instanceof IDomComponent)
            {
            // Any other kind of element, or an empty selection, leaves the previously stored
            // member in place rather than clearing it.
            mEmbeddedMember  = (IDomComponent)selected;
            }
        }
}
