/*
 * Opens the editor for the base shape of the selected component. selectionChanged stores the first
 * selected element cast to IDomComponent. run reads that element's baseShapeNumber attribute,
 * looks the number up in the enclosing schema and opens an editor on the shape it finds. A failed
 * attribute read or a missing shape ends the action with no editor opened. A failure to open the
 * editor is reported through ExceptionHandler.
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

public class BaseNavActionDelegate implements IObjectActionDelegate
	/*-----------------------------------------------------------------------------------*/
	{
    /**
     * The component whose baseShapeNumber is followed. It is replaced on every selection change.
     */
    private IDomComponent mBaseShape;
    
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
        // The schema that encloses the component holds the table in which the shape number is
        // looked up.
        SchemaDomComponent schema = SchemaDomComponent.getEnclosingSchema(mBaseShape);
        String shapeNumber;
        try
            {
            shapeNumber = mBaseShape.getAttribute("baseShapeNumber");
            }
        catch (CoreException e)
            {
            // If the attribute cannot be read, the action ends without showing any message.
            return;
            }
        
        // Shapes are looked up by the attribute's string value. When no shape matches, the result
        // is null and no editor opens.
        IDomComponent shape = schema.getShape(shapeNumber);
        if (shape != null)
            {
            // An editor that fails to open is reported in an error dialog.
            try
                {
				CorePlugin.openEditor(shape, true);
                }
            catch (PartInitException e)
                {
                // The error dialog gets a null shell, a fixed title, and the exception's own
                // message as its text.
                ExceptionHandler.handle(e, null, "Open Base Shape", e.getMessage());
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
        // The cast throws ClassCastException when the first element is not an IDomComponent. An
        // empty selection stores null.
        mBaseShape = (IDomComponent)structuredSelection.getFirstElement();
		}
}
