/*
 * Single-page wizard that shows SelectScopeWizardPage and, on Finish, copies the chosen scope into
 * mScope for getScope.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard used to retrieve a scope for use in a wizard
 */
public class SelectScopeWizard extends Wizard
{
	private SelectScopeWizardPage mSelectScopeWizardPage;
	private IDomComponent mScope;

	public SelectScopeWizard()
	{
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("SelectScopeWizard.title"));
	}

	public IDomComponent getScope()
	{
		return mScope;
	}

	public void addPages()
	{
		super.addPages();
		mSelectScopeWizardPage = new SelectScopeWizardPage();
		addPage(mSelectScopeWizardPage);
	}

	public boolean performFinish()
	{
		// Runs only on Finish, so getScope stays null after a cancel.
		mScope = mSelectScopeWizardPage.getScope();
		return true;
	}
}
