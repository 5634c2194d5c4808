package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

/**
 * The class is a wizard that enables the selection of a predicate item
 * 
 */
public class BuildPredicateWizard extends Wizard {
	
	private AttributeList 			mAttributeList;
	private BuildPredicateWizardPage 	mBuildPredicateWizardPage;
	private Predicate 						mPredicate;
	private String 							mPredicateText;
	private IPredicateElement 				mPredicateElement;
	private String							mClassName;
	protected HashMap 						mShapes;
    
	
    /**
     * Constructor.
	 * 
	 * @param className the class for which this predicate is being built
	 * @param attributeList The list of all possible attributes that can be used
	 * 						in this predicate.
	 * @param predicate  An existing predicate that is to be edited. May be null
	 * @param predicateText the text of a predicate that is to be edited. May be null
	 * @param predicateElement the current predicate element that is to be edited.  May be null
	 * @param shapes Set of other shapes to be considered in expansion.
     */
    public BuildPredicateWizard(String className, AttributeList attributeList, Predicate predicate, String predicateText, IPredicateElement predicateElement, HashMap shapes)
    {
        super();
        
        mClassName				= className;
        mAttributeList			= attributeList;
        // A null predicate is replaced by an empty one, so mPredicate is never null after
        // construction and beginEdit below always has a target.
        if (predicate != null)
        	mPredicate = predicate;
        else
        	mPredicate = new Predicate();
        mPredicateText			= predicateText;
        mPredicateElement	= predicateElement;
        
        setNeedsProgressMonitor(false);
        
        try {
        		// The predicate enters edit mode before any page exists. A failure is reported in
        		// an error dialog, and construction still completes.
        		mPredicate.beginEdit();
        	}
		catch (CoreException e) {
			handleException (e);
		}
        
		setWindowTitle(MessageUtil.getString("BuildPredicateWizard.title"));     		//$NON-NLS-1$
		mShapes = shapes;
    }

	/**
	 * Handle an exception.
	 * 
	 * @param e the exception.
	 */
	private void handleException (CoreException e) {
		String errorTitle = MessageUtil.getString("Error.Title");
		String errorMessage = MessageUtil.getString("Error.Message");
		// The error dialog is parented on the shell of the active workbench window.
		ExceptionHandler.handle (e, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), errorTitle, errorMessage);
	}

	/** 
	 * Add the pages to the wizard.
	 *  
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		
		super.addPages();

		// The page is created only once. A repeated addPages call keeps the existing page instead
		// of adding a second one.
		if (mBuildPredicateWizardPage == null) {
			mBuildPredicateWizardPage = new BuildPredicateWizardPage(mClassName, mAttributeList, mPredicate, mPredicateText, mPredicateElement, mShapes);
			addPage(mBuildPredicateWizardPage);
		}

	}

	/**
	 * Perform cancel.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performCancel()
	 */
	public boolean performCancel() {
		
		// Cancel copies the page's state back just as finish does. After either, the getters
		// return what the page held, not the constructor arguments.
		mPredicate					= mBuildPredicateWizardPage.getPredicate();
		mPredicateText				= mBuildPredicateWizardPage.getPredicateText();
		mPredicateElement			= mBuildPredicateWizardPage.getPredicateElement();

		return true;
	}

	/**
	 * Perform the predicate wizard items.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		
		mPredicate					= mBuildPredicateWizardPage.getPredicate();
		mPredicateText				= mBuildPredicateWizardPage.getPredicateText();
		mPredicateElement			= mBuildPredicateWizardPage.getPredicateElement();

		return true;
	}

	/**
	 * Get the result class of this predicate.
	 * 
	 * @return the class for the result class of the predicate.
	 * @throws CoreException 
	 */
	public String getPredicateClass () throws CoreException {
		String    	className = null;
		
		// Returns null when the predicate has no head element. When the head element names no
		// result class, falls back to the class given to the constructor.
		if (this.mPredicate.getHeadElement() != null) {
			if ((this.mPredicate.getHeadElement().getResultAssociatedClass()) != null) {
				className = this.mPredicate.getHeadElement().getResultAssociatedClass();
			} else {
				className = mClassName;
			}
		}
		
		return className;
	}
	
	/**
	 * Get the resultant text of the predicate.
	 * 
	 * @return the text of the predicate.
	 */
	public String getPredicateText () {
		return mPredicateText;
	}
	
	/**
	 * Get the resultant predicate.
	 * 
	 * @return the predicate.
	 */
	public Predicate getPredicate () {
		return mPredicate;
	}
	
	/**
	 * Get the current predicate element.
	 * 
	 * @return the predicate element.
	 */
	public IPredicateElement getPredicateElement () {
		return mPredicateElement;
	}
		
	/**
	 * Set the current predicate text.
	 * 
	 * @param predText the predicate text.
	 */
	public void setPredicateText (String predText) {
		mPredicateText = predText;
	}

	/**
	 * Set the current predicate element.
	 * 
	 * @param predElement the predicate element.
	 */
	public void setPredicateElement (IPredicateElement predElement) {
		mPredicateElement = predElement;
	}

	/**
	 * Set the predicate.
	 * 
	 * @param predicate the predicate.
	 */
	public void setPredicate (Predicate predicate) {
		mPredicate = predicate;
	}
	
	/**
	 * Clear the predicate.
	 * 
	 */
	public void clearPredicate () {
		// The cleared predicate is handed back to the page so the page shows the same object. The
		// text becomes empty, not null.
		mPredicate.clear();
		mPredicateText				= "";
		mBuildPredicateWizardPage.setPredicate(mPredicate);
	}
}
