package com.dorvevik.assist.query.wizards;

import org.eclipse.jface.wizard.Wizard;

/**
 * The date time wizard which brings up the wizard page for the selection of a date and a time or either a date or a time. 
 *  
 */
public class DateTimeEditWizard extends Wizard {
	
	private DateTimeEditWizardPage mDateTimeEditWizardPage;
	private String 		mStringValue;
	private String		mPageTitle;
	private String		mPageDescription;
	/**
	 * The type is compared on the page against IPredicateElement.DATE, TIME and DATE_TIME.
	 */
	private int			mType = 0;
	
	    
    /**
     * Constructor.
     * 
     * @param initialValue The initial value of the wizard.
     * @param title The title of the wizard.
     * @param type the type of wizard: date, time, or date time.
     */
    public DateTimeEditWizard (String initialValue, String title, int type)
    {
        super();
        
        mStringValue				= initialValue;

        setNeedsProgressMonitor(false);
        
		setWindowTitle(title);
		mType						= type;
    }

	/** Add the pages to the wizard.
	 *  
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		super.addPages();

		// Title and description are read here, so setPageTitle and setPageDescription take effect
		// only if called before addPages.
		mDateTimeEditWizardPage = new DateTimeEditWizardPage(mStringValue, mPageTitle, mPageDescription, mType);
		addPage(mDateTimeEditWizardPage);
	}

	/*
	 * The return value of the wizard.
	 * 
	 * @return the string that is the result from user interaction.
	 */
	public String getStringValue () {
		// Returns the initial value until finish. After finish it returns the page's text, which
		// is empty if Clear was pressed.
		return mStringValue;
	}
	
	/**
	 * Perform performFinish.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		
		mStringValue = mDateTimeEditWizardPage.getValue();	
		
		return true;
	}
	
	/**
	 * Set the title of the page.
	 * 
	 * @param title the title of the page.
	 */
	public void setPageTitle (String title) {
		mPageTitle = title;
	}
	
	/**
	 * Set the description of the page.
	 * 
	 * @param description the description.
	 */
	public void setPageDescription (String description) {
		mPageDescription = description;
	}
}
