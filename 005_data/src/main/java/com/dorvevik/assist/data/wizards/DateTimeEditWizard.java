/*
 * Wizard wrapping one DateTimeEditWizardPage. It holds a string value that is replaced by the
 * page's formatted date/time text when Finish is pressed, and callers read it back through
 * getStringValue.
 */
package com.dorvevik.assist.data.wizards;

import org.eclipse.jface.wizard.Wizard;

public class DateTimeEditWizard extends Wizard {

	private String mStringValue;
	private DateTimeEditWizardPage mDateTimeEditWizardPage;
	private String mPageTitle;
	private String mPageDescription;
	private int mType = 0;

	public DateTimeEditWizard(String initialValue, String title, int type) {

		this.mStringValue = initialValue;

		this.setNeedsProgressMonitor(false);
		this.setWindowTitle(title);
		this.mType = type;

	}

	@Override
	public void addPages() {

		super.addPages();

		// Title and description are read here, so setPageTitle and setPageDescription take effect
		// only if called before the pages are added.
		this.mDateTimeEditWizardPage = new DateTimeEditWizardPage(this.mStringValue, this.mPageTitle,
				this.mPageDescription, this.mType);

		this.addPage(this.mDateTimeEditWizardPage);

	}

	public String getStringValue() {
		return this.mStringValue;
	}

	@Override
	public boolean performFinish() {

		this.mStringValue = this.mDateTimeEditWizardPage.getValue();

		return true;

	}

	public void setPageTitle(String title) {
		this.mPageTitle = title;
	}

	public void setPageDescription(String description) {
		this.mPageDescription = description;
	}
}
