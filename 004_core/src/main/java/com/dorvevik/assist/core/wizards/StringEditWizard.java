/*
 * A wizard that edits one string on a single StringEditWizardPage. The constructor stores the
 * value and options. addPages creates the page on its first call and on later calls only resets
 * the page's initial value. performFinish copies the page's value back for getStringValue.
 */
package com.dorvevik.assist.core.wizards;

import org.eclipse.jface.wizard.Wizard;

public class StringEditWizard extends Wizard
    {
	private String mStringValue;
	private String mPageTitle, mPageDescription;
	private boolean mSupportsHex;
	private boolean mSingleLine;
	private int mMaxLen;
    private StringEditWizardPage mStringEditWizardPage;

    public StringEditWizard(String value, boolean supportsHex, boolean singleLine, int maxLen, String title)
        {
        mStringValue = value;
        mSupportsHex = supportsHex;
		mSingleLine = singleLine;
        mMaxLen = maxLen;
        setNeedsProgressMonitor(false);
        setWindowTitle(title);
        }
    
    public void addPages()
        {
        super.addPages();

        // Title and description are passed only when the page is created, so setPageTitle and
        // setPageDescription must be called before this.
        if( mStringEditWizardPage == null)
            {
			mStringEditWizardPage = new StringEditWizardPage( mStringValue, mSupportsHex, mSingleLine, mMaxLen, mPageTitle,
					mPageDescription);
            addPage(mStringEditWizardPage);
            }
        else
            {
            mStringEditWizardPage.setInitialValue(mStringValue);
            }
        }
    
    public String getStringValue()
        {
        return mStringValue;
        }

    public boolean performFinish()
        {
		// Until finish, getStringValue returns the constructor value, and a cancelled wizard
		// leaves it unchanged.
		mStringValue = mStringEditWizardPage.getValue();
        return true;  
        }
    
	public void setPageTitle( String title)
		{
		mPageTitle = title;
		}

	public void setPageDescription( String description)
		{
		mPageDescription = description;
		}
    }
