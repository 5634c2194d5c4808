package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * The class is a wizard that enables the selection of a class
 * for a literal.
 * 
 */
public class ClassLiteralWizard extends Wizard {
	
	private Predicate  					mPredicate;
	private ClassLiteralWizardPage 		mClassLiteralWizardPage;
    
	
    /**
     * Constructor.
     * 
     * @param predicate an IPredicate we are adding the literal to.
     */
    public ClassLiteralWizard(Predicate predicate)
    {
        super();
        
        mPredicate = predicate;
        
		setWindowTitle(MessageUtil.getString("ClassLiteralWizard.title"));     		//$NON-NLS-1$
    }

	/** 
	 * Add the pages to the wizard.
	 *  
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		
		super.addPages();

		// A new page is built on each addPages call and receives the predicate the literal goes
		// into.
		mClassLiteralWizardPage = new ClassLiteralWizardPage(mPredicate);
		addPage(mClassLiteralWizardPage);
	}

	/**
	 * Insert the selected class as a literal into the predicate.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 * 
	 */
	public boolean performFinish() {
		try {
			// The page already prefixes the class name with "class:". On a CoreException an error
			// is shown and false is returned, so the wizard stays open.
			mPredicate.insertElement(new Literal (ooQDataType.getLiteral("Class"), mClassLiteralWizardPage.getSelectedClassName()));
		} catch (CoreException e) {
			e.printStackTrace();
			ExceptionHandler.handle(e, getShell(), getWindowTitle(), null);
			return false;
		}
		return true;
	}

}
