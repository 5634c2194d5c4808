/*
 * Opens the plug-in's log viewer view in the active page of its window. As a connection listener,
 * it turns itself on once a project connection completes. The connecting callback leaves the
 * enabled state as it is.
 */
package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.connection.IConnectionListener;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class ShowLogAction extends Action implements IConnectionListener {

    private final IWorkbenchWindow window;
    
    public ShowLogAction(String text, IWorkbenchWindow window) {
        super(text);
        this.window = window;
        // These ids differ from the log viewer view id opened in run.
        setId("com.dorvevik.assist.rcp.logopen");
        setActionDefinitionId("com.dorvevik.assist.rcp.logopen");
        setImageDescriptor(Activator.getImageDescriptor("/icons/log.gif"));
    }
    
    @Override
    public void run() {
        IWorkbenchPage page = window.getActivePage();
        try {
            page.showView("com.dorvevik.assist.core.views.logViewer");
        } catch (CoreException e) {
            e.printStackTrace();
        } 
    }

    @Override
    public void onConnectingToProject(FdProject project) {
    }

    @Override
    public void onConnectedToProject(FdProject project) {
        // Enabling happens only after the connection finishes, not while it is still being made.
        setEnabled(true);
    }

}
