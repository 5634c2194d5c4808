package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * The class is a wizard that enables the selection of a date or time
 * for a predicate.
 * 
 */
public class DateTimeLiteralWizard extends Wizard {
	
	private DateTimeLiteralWizardPage mDateTimeLiteralWizardPage;
	private Predicate 			mPredicate;
	private String 		mStringValue;
	private String		mPageTitle;
	private String		mPageDescription;
	private int			mType = 0;
	
	    
    /**
     * Constructor.
     * 
     * @param predicate an existing predicate we are adding the date to.
     * @param initialValue the initial value to apply to the wizard
     * @param title the title of the wizard
     * @param type the type of wizard, either date or time or date time, see IPredicateElement.
     */
    public DateTimeLiteralWizard(Predicate predicate, String initialValue, String title, int type)
    {
        super();
        
        mPredicate					= predicate;
        mStringValue				= initialValue;
        // One title serves as both the window title and the page title.
        mPageTitle					= title;
        mType						= type;

        setNeedsProgressMonitor(false);
        
		setWindowTitle(mPageTitle);
    }

	/** Add the pages to the wizard.
	 *  
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		super.addPages();

		mDateTimeLiteralWizardPage = new DateTimeLiteralWizardPage(mStringValue, mPageTitle, mPageDescription, mType);
		addPage(mDateTimeLiteralWizardPage);
	}

	/**
	 * Perform performFinish
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		try {
			// The same type value selects the page's widgets and the literal's data type through
			// ooQDataType.get. A CoreException is printed, and false is returned, so the wizard
			// stays open.
			mPredicate.insertElement(new Literal (ooQDataType.get(mType), mDateTimeLiteralWizardPage.getValue()));
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
