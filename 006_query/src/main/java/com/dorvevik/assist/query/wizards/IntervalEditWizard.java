/*
 * Edits an interval string without touching any predicate. The initial value seeds the page's four
 * fields. After Finish, getStringValue returns the edited text; if the wizard was cancelled, it
 * returns the initial value.
 */
package com.dorvevik.assist.query.wizards;

import org.eclipse.jface.wizard.Wizard;

public class IntervalEditWizard extends Wizard 
{
    private IntervalEditWizardPage	mIntervalEditWizardPage;
    private String			mStringValue;
    @SuppressWarnings("unused")
	private String			mPageTitle;
    @SuppressWarnings("unused")
	private String			mPageDescription;
	@SuppressWarnings("unused")
	private int				mType = 0;


    public IntervalEditWizard( String initialValue, String title, int type ) 
    {
    	super();
    	mStringValue = initialValue;
        setNeedsProgressMonitor( false	 );
        setWindowTitle( title );
        mType = type;
     }

    @Override
    public void addPages() 
    {
        super.addPages();
        mIntervalEditWizardPage = new IntervalEditWizardPage(mStringValue);
        addPage( mIntervalEditWizardPage );
    }

	public String getStringValue() {
		return mStringValue;
	}

    public boolean performFinish() 
    {
    	// An interval with any blank field comes back as "", which is how a cleared interval is
    	// reported.
    	mStringValue = mIntervalEditWizardPage.getValue();
        return true;
    }

	public void setPageTitle(String title) 
	{
		mPageTitle = title;
	}

	public void setPageDescription(String description) 
	{
		mPageDescription =description;
	}
}
