/*
 * Offers a one-page wizard that either commits pending schema changes or, if the schema API
 * reports any issues, only lists them. addPages installs an inner listener as the global issue
 * listener, asks for the issues, then clears the listener, and picks the page from whether
 * anything was collected. performFinish runs a CommitCommand through the command processor, which
 * activates the proposals and tells the schema component the commit happened.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooSchemaIssueListener;
import com.dorvevik.assist.api.ooSchemaModel;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class CommitChangesWizard extends Wizard
{
	/**
	 * Adds each reported issue to the enclosing wizard's mIssues list.
	 */
	class SchemaIssueListener extends ooSchemaIssueListener
	{
		public void onSchemaIssue(String issue)
		{
			mIssues.add(issue);
		}
	}
	
	private static String COMMAND_NAME = "Commit Schema Changes";
	
	private SchemaChangesWizardPage mCommitChangesWizardPage;
	private ArrayList<String> mIssues = new ArrayList<String>();
	private SchemaDomComponent mSchema;
	
	/**
	 * Constructs a commit changes wizard for the specified schema
	 * 
	 * @param schema the schema for which the commit wizard is to be created.
	 */
	public CommitChangesWizard(SchemaDomComponent  schema)
	{
		mSchema = schema;
	}

	public void addPages()
	{
		super.addPages();
		SchemaIssueListener schemaIssueListener = new SchemaIssueListener();
		// The listener is installed only around reportIssues and reset to null right after.
		ooSchemaIssueListener.setListener(schemaIssueListener);
		ooSchemaIssueListener.reportIssues();
		ooSchemaIssueListener.setListener(null);
		if (mIssues.isEmpty())
		{
			mCommitChangesWizardPage = new SchemaChangesWizardPage(
				MessageUtil.getString("CommitChangesWizard.pageTitle"),
				MessageUtil.getString("CommitChangesWizard.description"),
				MessageUtil.getString("CommitChangesWizard.message"));
			mCommitChangesWizardPage.setSchema(mSchema);
			addPage(mCommitChangesWizardPage);
		} 
		else
		{
			addPage(new SchemaIssuesWizardPage(mIssues));
		}
		setWindowTitle(MessageUtil.getString("CommitChangesWizard.wizardTitle"));
	}

	public boolean performFinish()
	{
		try
		{
			CommandProcessor.execute(new CommitCommand());
		}
		catch (CoreException e)
		{
			String title = MessageUtil.getString("Commit.Error.Title");
			String message = MessageUtil.getString("Commit.Error.Message");
			ExceptionHandler.handle(e, getShell(), title, message);
			// Returning false keeps the wizard open after the error has been shown.
			return false;
		}
		
		return true;
	}

	class CommitCommand extends Command
	{
		public void execute() throws CoreException
		{
			try
			{
				// API exceptions are wrapped as CoreException so that performFinish's handler
				// reports them.
				ooSchemaModel.activateProposals();
				mSchema.onSchemaCommittedOrAborted();
			}
			catch (ooAssistApiException e)
			{
				throw CorePlugin.createCoreException(e);
			}
		}
	
		public String getName()
		{
			return COMMAND_NAME;
		}
		
		public boolean needsRestart()
		{
			// Reports true to the command processor for both restart and update transaction.
			return true;
		}
		
		public boolean needsUpdateTransaction()
		{
			return true;
		}
    }
}
