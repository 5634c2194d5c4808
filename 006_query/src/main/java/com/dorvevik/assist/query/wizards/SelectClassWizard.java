/*
 * Runs a single SelectClassWizardPage and keeps the chosen class name for the caller. The initial
 * value becomes the page's starting selection, and getSelectedClass returns it unchanged until
 * performFinish copies the page's current selection. A cancelled wizard therefore still reports
 * the initial value.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.model.dom.SchemaDomComponent;

import org.eclipse.jface.wizard.Wizard;

public class SelectClassWizard extends Wizard
{
	private SelectClassWizardPage mSelectClassWizardPage;
	private SchemaDomComponent mSchema;
	private String mSelectedClass;
	private String mBaseClass;
	
	
	public SelectClassWizard(SchemaDomComponent schema, String baseClass, String initialValue )
	{
		mSchema = schema;
		mBaseClass = baseClass;
		mSelectedClass = initialValue;

		setWindowTitle(MessageUtil.getString("SelectClassWizard.Title")); //$NON-NLS-1$
	}

	public String getSelectedClass()
	{
		return mSelectedClass;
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
		mSelectClassWizardPage = new SelectClassWizardPage(mSchema, mBaseClass, mSelectedClass);
		addPage(mSelectClassWizardPage);
	}

	@Override
    public boolean performFinish()
	{
		// Always succeeds; the page itself controls when Finish is enabled.
		mSelectedClass = mSelectClassWizardPage.getSelectedClassName();
		return true;
	}

}
