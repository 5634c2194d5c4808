/*
 * Runs a single SelectPredicateWizardPage and, on finish, copies the page's selected class,
 * predicate name and predicate string into its own fields for the caller. It also erases each
 * predicate the user deleted on the page by writing an empty value to a workspace attribute. That
 * attribute's key is "predicate", then the selected class name, a colon and the predicate name.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.editors.WorkspaceUtil;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public class SelectPredicateWizard extends Wizard
{
	private SelectPredicateWizardPage mSelectPredicateWizardPage;
	private String mSelectedClassName;
	private String mSelectedPredicateName;
	private String mSelectedPredicateString;
	private String mClassName;

	public SelectPredicateWizard(String className)
	{
		mClassName = className;
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("SelectPredicateWizard.title"));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
    public void addPages()
	{
		super.addPages();
		mSelectPredicateWizardPage = new SelectPredicateWizardPage(mClassName);
		addPage(mSelectPredicateWizardPage);
	}

	public String getSelectedClassName()
	{
		return mSelectedClassName;
	}

	public String getSelectedPredicateName()
	{
		return mSelectedPredicateName;
	}
	
	public String getSelectedPredicateString()
	{
		return mSelectedPredicateString;
	}
	
	public List<String> getPredicatesDeleted() {
		return mSelectPredicateWizardPage.getPredicatesDeleted();
	}

	@Override
	public boolean performFinish()
	{
		mSelectedClassName = mSelectPredicateWizardPage.getSelectedClassName();
		mSelectedPredicateName = mSelectPredicateWizardPage.getSelectedPredicateName();
		mSelectedPredicateString = mSelectPredicateWizardPage.getSelectedPredicateString();
		List<String> predicatesDeleted = mSelectPredicateWizardPage.getPredicatesDeleted();
		// Deletions reach the workspace only here, so cancelling the wizard leaves them unsaved.
		// For class Foo and deleted predicate bar, the key is "predicateFoo:bar" under
		// "com.dorvevik.assist.core", and its value becomes the empty string.
		if (!predicatesDeleted.isEmpty()) {
			for (String predicate: mSelectPredicateWizardPage.getPredicatesDeleted())
			WorkspaceUtil.setAttributeValueToWorkspace(
					"com.dorvevik.assist.core", "predicate"
						+ mSelectPredicateWizardPage.getSelectedClassName() + ":"
						+ predicate, "");
		}
		return true;
	}
}
