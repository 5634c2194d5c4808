package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * The class is a wizard that enables the selection of a date
 * for a predicate.
 * 
 */
public class DateLiteralWizard extends Wizard {
	
	private DateLiteralWizardPage mDateLiteralWizardPage;
	private Predicate 			mPredicate;
	    
    /**
     * Constructor.
     * 
     * @param predicate an existing predicate we are adding the date to.
     */
    public DateLiteralWizard(Predicate predicate)
    {
        super();
        
        mPredicate					= predicate;
        
        setNeedsProgressMonitor(false);
        
		setWindowTitle(MessageUtil.getString("DateLiteralWizard.title"));     		//$NON-NLS-1$
    }

	/** 
	 * Add the pages to the wizard.
	 *  
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		
		super.addPages();

		// The page takes no arguments. Its value is read only in performFinish.
		mDateLiteralWizardPage = new DateLiteralWizardPage();
		addPage(mDateLiteralWizardPage);
	}

	/**
	 * Perform the Date literal wizard.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		
		try {
			// The page returns the date re-formatted as MM/dd/yyyy. A CoreException is only
			// printed, and true is still returned, so the wizard closes.
			mPredicate.insertElement(new Literal (ooQDataType.getLiteral("Date"), mDateLiteralWizardPage.getValue()));
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return true;
	}
}
