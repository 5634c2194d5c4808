/*
 * Wizard wrapping one StringEditWizardPage. It passes the page the initial text, hex support,
 * layout and maximum length, and keeps the page's result after Finish. Until then, getStringValue
 * returns the initial value.
 */
package com.dorvevik.assist.data.wizards;

import org.eclipse.jface.wizard.Wizard;

public class StringEditWizard extends Wizard {

	private boolean mSupportsHex;

	private boolean mSingleLine;
	/**
	 * Passed through to the page, where 0 turns off all length checks.
	 */
	private int mMaxLen;

	private String mStringValue;
	private StringEditWizardPage mStringEditWizardPage;

	private String mPageTitle;
	private String mPageDescription;

	public StringEditWizard(String initialValue, boolean supportsHex, boolean singleLine, int maxLen, String title) {

		this.mStringValue = initialValue;
		this.mSupportsHex = supportsHex;
		this.mSingleLine = singleLine;
		this.mMaxLen = maxLen;

		this.setNeedsProgressMonitor(false);
		this.setWindowTitle(title);

	}

	@Override
	public void addPages() {

		super.addPages();

		// Title and description are read here, so their setters matter only before the pages are
		// added.
		this.mStringEditWizardPage = new StringEditWizardPage(this.mStringValue, this.mSupportsHex, this.mSingleLine,
				this.mMaxLen, this.mPageTitle, this.mPageDescription);

		this.addPage(this.mStringEditWizardPage);

	}

	public String getStringValue() {
		return this.mStringValue;
	}

	@Override
	public boolean performFinish() {

		this.mStringValue = this.mStringEditWizardPage.getValue();

		return true;

	}

	public void setPageTitle(String title) {
		this.mPageTitle = title;
	}

	public void setPageDescription(String description) {
		this.mPageDescription = description;
	}

}
