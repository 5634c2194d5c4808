/*
 * Opens a CommitChangesWizard in a WizardDialog for the connected project's schema node, following
 * the same pattern as the abort action. Connection callbacks look up the schema and move the
 * listener to it. Only the schema's edit callbacks enable or disable the action.
 */
package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.connection.IConnectionListener;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.ISchemaListener;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.wizards.CommitChangesWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class SchemaCommitAction extends Action implements IConnectionListener, ISchemaListener
{
	/**
	 * Null after a null project or a failed lookup, in which case run opens nothing.
	 */
	private SchemaDomComponent mSchema;
	private final IWorkbenchWindow window;

	public SchemaCommitAction(String text, IWorkbenchWindow window)
	{
		super(text);
		this.window = window;
		setId(ICommandIds.CMD_SCHEMA_COMMIT);
		// Associate the action with a pre-defined command, to allow key bindings.

		setActionDefinitionId(ICommandIds.CMD_SCHEMA_COMMIT);
		setImageDescriptor(Activator.getImageDescriptor("/icons/Commit.gif"));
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
			CommitChangesWizard wizard = new CommitChangesWizard(mSchema);
			// The wizard dialog is modal to this window's shell, which was captured when the
			// action was made.
			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
			dialog.open();
		}
	}

	public void onConnectedToProject(FdProject project)
	{
		// Removes this listener from the old schema first, so only the current project's schema
		// can toggle the action.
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
			// Looks under the first child only. The first child whose toString equals "Schema" is
			// cast and returned. If none matches, or a CoreException is thrown, it returns null
			// and run does nothing.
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
