/*
 * Collects one array index, or one index per collection attribute, through a single
 * ArrayIndexWizardPage. addPages builds the page from the values the constructor stored.
 * performFinish copies both of the page's results into fields that the caller reads after the
 * dialog closes. Which of the two is non-null depends on whether attributes were given.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.attributes.Attribute;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;

public class ArrayIndexWizard extends Wizard
{
	private long mMaxValue;
	private ArrayIndexWizardPage mArrayIndexWizardPage;
	private String mValue;                  // the entered index for single dimensional collection
    private Map<String, String> mValueList; // the entered index list for multidimensional collection
    private String mPageTitle;
    private String mPageDescription;
    private List<Attribute> mSetOfAttributes;

	/**
	 * maxValue is handed to the page unchanged; the page replaces -1 with its own limit.
	 */
	public ArrayIndexWizard(final long maxValue, final String title, final String pageTitle, final String pageDescription, final List<Attribute> setOfAttributes) 
	{
		mMaxValue = maxValue;

		setNeedsProgressMonitor(false);
		
		mPageTitle = pageTitle;
		mPageDescription = pageDescription;
		mSetOfAttributes = setOfAttributes;
		
		setWindowTitle(title);
	}
	
	public void addPages() 
	{
		super.addPages();
		
		mArrayIndexWizardPage = new ArrayIndexWizardPage(mMaxValue, mPageTitle, mPageDescription, mSetOfAttributes);
		addPage(mArrayIndexWizardPage);
	}
	
	// get the multidimensional index
	public Map<String, String> getSubscriptIndexes()
	{
	    // Null until performFinish has run, and still null after it when no attributes were given.
	    return mValueList;
	}
	
	public String getArrayIndex()
    {
        // Null until performFinish has run, and also null after it when attributes were given,
        // because the page then has no single field.
        return mValue;
    }
	
	public boolean performFinish() 
	{
	    mValueList = mArrayIndexWizardPage.getValueList();
		mValue = mArrayIndexWizardPage.getValue();
		return true;
	}
}
