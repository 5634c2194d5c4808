/*
 * Opens the workbench Content Outline view in the active page of the window held since
 * construction.
 */
package com.dorvevik.assist.rcp;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class ShowOutlineAction extends Action {

    private final IWorkbenchWindow window;
    
    public ShowOutlineAction(String text, IWorkbenchWindow window) {
        super(text);
        this.window = window;
        setId("org.eclipse.ui.views.ContentOutline");
        // Using the view id as the command id lets bindings for the outline command trigger this
        // action.
        setActionDefinitionId("org.eclipse.ui.views.ContentOutline");
    }
    
    @Override
    public void run() {
        IWorkbenchPage page = window.getActivePage();
        try {
            page.showView("org.eclipse.ui.views.ContentOutline");
        } catch (CoreException e) {
            e.printStackTrace();
        } 
    }
}
