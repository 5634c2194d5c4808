/*
 * Opens the workbench Problems view in the active page of the window given at construction.
 */
package com.dorvevik.assist.rcp;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class ShowErrorLogAction extends Action {

    private final IWorkbenchWindow window;
    
    public ShowErrorLogAction(String text, IWorkbenchWindow window) {
        super(text);
        this.window = window;
        // The command id is the same as the view id, so key bindings for that command reach this
        // action.
        setId("org.eclipse.ui.views.ProblemView");
        setActionDefinitionId("org.eclipse.ui.views.ProblemView");
    }
    
    @Override
    public void run() {
        IWorkbenchPage page = window.getActivePage();
        try {
            page.showView("org.eclipse.ui.views.ProblemView");
        } catch (CoreException e) {
            e.printStackTrace();
        } 
    }
}
