/*
 * Creates a query model component scoped to the selected DOM component and opens it in the query
 * editor. The workbench feeds the active part through setActivePart and the selection through
 * selectionChanged. run then builds the component from the scope's document and project, and opens
 * it on the active page of the active window. A CoreException from creating or opening the
 * component is reported through ExceptionHandler against the part's shell.
 */
package com.dorvevik.assist.query.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class QueryActionDelegate implements IObjectActionDelegate 
{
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
        

        IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
        IWorkbenchPage workbenchPage = workbench.getActiveWorkbenchWindow().getActivePage();
        
        try 
        {
            // Create the query model component and open it in the query editor.
            PqlQueryModelComponent pqlQueryMC = PqlQueryModelComponent.create(
                    mScope.getDocument(), mScope.getFdProject(), mScope);
            // The same component serves as both arguments of the editor input. The id string must
            // match the one the query editor is registered under, and true activates the opened
            // editor.
            workbenchPage.openEditor(new ModelComponentEditorInput(pqlQueryMC, pqlQueryMC),
                    "com.dorvevik.assist.query.pqlQueryEditor", true);
        } 
        catch (CoreException e1)
        {
            ExceptionHandler.handle(e1, mWorkbenchPart.getSite().getShell(), "Query", null);
        }
        
    } // run
    
    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        
        Object objectSelected = ((IStructuredSelection)selection).getFirstElement();
        // Unlike the lookup action, an empty selection leaves the previous scope in place, so run
        // keeps using the last selected component.
        if (objectSelected != null) 
        {
            mScope = (IDomComponent)objectSelected;
        }
    } // selectionChanged    
}
