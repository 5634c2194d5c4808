/*
 * Window action, left for subclasses to run, that is enabled only while the current project's
 * schema has uncommitted edits. init registers it for connection events. onConnectedToProject
 * finds the project's schema, listens to it and sets the initial state. The schema's edit
 * notifications then switch the action on and off. selectionChanged must have supplied the action
 * before any connection or schema event arrives, because those handlers use mAction. dispose
 * removes both listeners.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.connection.IConnectionListener;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.ISchemaListener;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class SchemaEditEndAction implements
		IWorkbenchWindowActionDelegate, IConnectionListener, ISchemaListener
{

	private IAction mAction;
	private SchemaDomComponent mSchema;
	private IWorkbenchWindow mWorkbenchWindow;

	public SchemaEditEndAction()
	{
		super();
	}

	public void dispose()
	{
		ConnectionManager.removeListener(this);
		if (null != mSchema)
		{
			// Clearing mSchema as well lets a later connection start from no schema.
			mSchema.removeListener(this);
			mSchema = null;
		}
	}

	public SchemaDomComponent getSchema()
	{
		return mSchema;
	}

	public IWorkbenchWindow getWorkbenchWindow()
	{
		return mWorkbenchWindow;
	}

	public void init(IWorkbenchWindow window)
	{
		mWorkbenchWindow = window;
		ConnectionManager.addListener(this);
	}

	public void onConnectedToProject(FdProject project)
	{
		if (null != mSchema)
		{
			// The old schema stops notifying this action before a new one is looked up.
			mSchema.removeListener(this);
		}
		if (null != project)
		{
			mSchema = lookupSchema();
		}
		else
		{
			mSchema = null;
		}
		if (null != mSchema)
		{
			mSchema.addListener(this);
			// The starting state comes from the schema itself, and later changes arrive through
			// onHaveEdits and onNoLongerHaveEdits.
			mAction.setEnabled(mSchema.haveUncommittedChanges());
		}
		else
		{
			mAction.setEnabled(false);
		}
	}

	public void onConnectingToProject(FdProject project)
	{
	}

	public void onHaveEdits()
	{
		mAction.setEnabled(true);
	}

	public void onNoLongerHaveEdits()
	{
		mAction.setEnabled(false);
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		// A new action handle starts disabled until a connection or schema event sets its state.
		if (mAction != action)
		{
			mAction = action;
			mAction.setEnabled(false);
		}
	}

	private SchemaDomComponent lookupSchema()
	{
		FdProject project = ConnectionManager.getCurrentProject();
		SchemaDomComponent schema = null;
		try
		{
			// The project's first child is treated as the container, and the schema is the child
			// of it whose toString is "Schema". The result is null if no child matches or if a
			// CoreException occurs; in that case the stack trace is printed.
			IDomComponent fd = (IDomComponent) project.getChildren(true)[0];
			Object[] fdChildren = fd.getChildren(true);
			for (int index = 0; index < fdChildren.length; ++index)
			{
				if (fdChildren[index].toString().equals("Schema"))
				{
					schema = (SchemaDomComponent) fdChildren[index];
					break;
				}
			}
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		return schema;
	}
}
