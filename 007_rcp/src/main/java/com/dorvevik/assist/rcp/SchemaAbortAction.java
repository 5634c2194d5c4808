/*
 * Opens an AbortChangesDialog for the connected project's schema node. onConnectedToProject finds
 * that node and subscribes to its edit events. onHaveEdits and onNoLongerHaveEdits then enable and
 * disable the action, so connection changes alone never change its enabled state.
 */
package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.connection.IConnectionListener;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.ISchemaListener;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.wizards.AbortChangesDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class SchemaAbortAction extends Action implements IConnectionListener, ISchemaListener
{
	/**
	 * The schema node currently listened to. It is null when no project is connected or no Schema
	 * child was found, and run then does nothing.
	 */
	private SchemaDomComponent mSchema;
	private final IWorkbenchWindow window;

	public SchemaAbortAction(String text, IWorkbenchWindow window)
	{
		super(text);
		this.window = window;
		setId(ICommandIds.CMD_SCHEMA_ABORT);
		// Associate the action with a pre-defined command, to allow key bindings.

		setActionDefinitionId(ICommandIds.CMD_SCHEMA_ABORT);
		setImageDescriptor(Activator.getImageDescriptor("/icons/Abort.gif"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		if (mSchema != null)
		{
			AbortChangesDialog dialog = new AbortChangesDialog(mSchema, "");
			dialog.open();
		}
	}

	public void onConnectedToProject(FdProject project)
	{
		// Detaches from the previous schema before the lookup, so edit events from a project no
		// longer connected cannot toggle this action.
		if (mSchema != null)
			mSchema.removeListener(this);
		mSchema = lookupSchema(project);
		if (mSchema != null)
			mSchema.addListener(this);
	}

	public void onConnectingToProject(FdProject project)
	{
	}

	public void onHaveEdits()
	{
		setEnabled(true);
	}

	public void onNoLongerHaveEdits()
	{
		setEnabled(false);
	}

	private SchemaDomComponent lookupSchema(FdProject project)
	{
		if (project == null)
			return null;

		SchemaDomComponent schema = null;

		try
		{
			// Takes the project's first child as the FD node. For example, if its children's
			// toString values are X, Schema, Y, the loop stops at Schema and casts it. With no
			// such child, or on a CoreException, the method returns null.
			IDomComponent fd = (IDomComponent) project.getChildren(true)[0];

			// Get the FD child nodes.
			Object[] fdChildren = fd.getChildren(true);

			// Check for the schema node.
			for (int index = 0; index < fdChildren.length; index++)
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

		// Return the schema node or null if not found.
		return schema;
	}

}
