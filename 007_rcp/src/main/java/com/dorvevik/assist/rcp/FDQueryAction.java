package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.IConnectionListener;
import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.views.FdExplorer;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

//  This just opens the Pql editor. It does this on the selected container, or the top query node if there is no selection.
public class FDQueryAction extends Action implements IConnectionListener
{
	private final IWorkbenchWindow	window;

	public FDQueryAction(String text, IWorkbenchWindow window)
	{
		super(text);
		this.window = window;
		// The id is used to refer to the action in a menu or toolbar
		setId("com.dorvevik.assist.rcp.query");
		// Associate the action with a pre-defined command, to allow key bindings.

		setActionDefinitionId("com.dorvevik.assist.rcp.query");
		setImageDescriptor(Activator.getImageDescriptor("/icons/search.gif"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		IWorkbenchPage page = window.getActivePage();
		FdExplorer fdExplorer = (FdExplorer) page.findView("com.dorvevik.assist.core.views.FdExplorer");

		// Falls back to the top query node when nothing suitable is selected. If both are null,
		// run does nothing.
		IModelComponent selection = fdExplorer.getSelectionForQuery();

		if (selection == null)
		{
			selection = fdExplorer.getTopQueryNode();
		}
		
		if (selection != null)
		{
			// The cast requires the explorer's nodes to be IDomComponent.
			IDomComponent obj = (IDomComponent) selection;
			try
			{
				// The query is built on the node's document and project, then passed as both
				// editor input arguments.
				PqlQueryModelComponent pqlQuery = PqlQueryModelComponent.create(obj.getDocument(), obj.getFdProject(), obj);
				ModelComponentEditorInput  input = new ModelComponentEditorInput(pqlQuery, pqlQuery);

				page.openEditor(input, "com.dorvevik.assist.query.pqlQueryEditor");

			}
			catch (CoreException e1)
			{
				// The title and message both end with the node's label text, so the error names
				// the kind of node that failed.
				String type = selection.getDefinition().getPresentation().getLabelText(selection);
				String errorTitle = MessageUtil.getString("Error.Title") + type;
				String errorMessage = MessageUtil.getString("Error.Message") + type;

				ExceptionHandler.handle(e1, window.getShell(), errorTitle, errorMessage);
			}
		}
	}

	public void onConnectedToProject(FdProject project)
	{
		// Enabled exactly while a project is connected.
		setEnabled(project != null);
	}

	public void onConnectingToProject(FdProject project)
	{
		// ignore
	}
}
