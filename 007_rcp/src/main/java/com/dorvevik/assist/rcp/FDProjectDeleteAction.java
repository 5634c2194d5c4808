package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.actions.DeleteFdProjectActionDelegate;
import com.dorvevik.assist.core.actions.RemoveActionDelegate;
import com.dorvevik.assist.core.connection.IConnectionListener;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This thing is responsible for deleting the FD that is open.
 */
public class FDProjectDeleteAction extends Action implements IConnectionListener, ISelectionListener
{
	private final IWorkbenchWindow	window;
	private RemoveActionDelegate	mRemover;
	private IStructuredSelection	mSelection;
	private FdProject						mProject;
	private FdProject						mSelectedProject;
	private int						mOpenProjects;

	public FDProjectDeleteAction(String text, IWorkbenchWindow window)
	{
		super(text);
		this.window = window;
		// The id is used to refer to the action in a menu or toolbar
		setId("com.dorvevik.assist.rcp.delete");
		// Associate the action with a pre-defined command, to allow key bindings.

		setActionDefinitionId("com.dorvevik.assist.rcp.delete");
		setImageDescriptor(Activator.getImageDescriptor("/icons/remove.gif"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		// Editors are closed before the delete, and the user is asked to save dirty ones.
		window.getActivePage().closeAllEditors(true);

		// The remover gets the latest workbench selection. mRemover exists only after a non-null
		// project has connected.
		mRemover.selectionChanged(null, mSelection);
		mRemover.run(this);
		// After the delete, the action stays enabled only while a project is still connected.
		setEnabled(mProject != null);
	}

	public void onConnectedToProject(FdProject project)
	{
		// A selection listener is added on every connection event.
		window.getActivePage().addSelectionListener(this);

		if (project != null)
		{
			mRemover = new DeleteFdProjectActionDelegate();
			mRemover.setActivePart(this, window.getActivePage().findView("com.dorvevik.assist.core.views.FdExplorer"));
			mOpenProjects++;
		}

		// set enabled if project is non-null or if current selected project
		// and mProject are different.

		setEnabled(project != null || mSelectedProject != mProject);
		mProject = project;
	}

	public void onConnectingToProject(FdProject project)
	{
		// ignore
	}

	// Remembers the selection and the last selected top level project.
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		// Structured selections of ModelComponent are taken; others, such as text selected in an
		// editor, are ignored. Selecting a node that is not a project leaves mSelectedProject
		// unchanged.
		if (!(selection instanceof IStructuredSelection))
		{
			return;
		}
		mSelection = (IStructuredSelection) selection;
		
		ModelComponent node = (ModelComponent)mSelection.getFirstElement();
		
		if ((node instanceof FdProject))
		{
			mSelectedProject = (FdProject)node;
		}
	}
}
