package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.editors.WorkspaceUtil;
import com.dorvevik.assist.core.util.StringUtil;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to save the predicate visible in the predicate editor
 */
public class SavePredicateWizard extends Wizard {
	// References to UI controls
	private SavePredicateWizardPage	mSavePredicateWizardPage;

	// Information passed in/out of the wizard
	private String						mClassName;
	private String						mPredicateName;
	private String						mPredicateString;
	
	/**
	 * Constructor
	 */
	public SavePredicateWizard(String className, String predicateName, String predicateString) {
		super();	
		mClassName = className;
		mPredicateName = predicateName;
		mPredicateString = predicateString;
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("SavePredicateWizard.title"));
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();
		// The page is shown only the part after the last ':', so "Emp:byAge" becomes "byAge".
		mSavePredicateWizardPage = new SavePredicateWizardPage(
			mClassName,
			mPredicateName.lastIndexOf(':') != -1 ? mPredicateName.substring(mPredicateName.lastIndexOf(':') + 1) : mPredicateName,
			mPredicateString);
		addPage(mSavePredicateWizardPage);
	}

	/**
	 * Close the wizard, handle overwrite of predicate name
	 * @return is it OK to close the wizard
	 */
	@Override
	public boolean performFinish() {
		mPredicateName = mSavePredicateWizardPage.getPredicateName();
		mPredicateString = mSavePredicateWizardPage.getPredicateString();
		/*
		 * ------------------------------------------------------
		 * Check if predicate exists
		 * ------------------------------------------------------
		 */
		String savedPredicate = WorkspaceUtil.getAttributeValueFromWorkspace("com.dorvevik.assist.core", "predicate" + mClassName + ":" + mPredicateName);
		boolean isTheSamePredicate = StringUtil.isTheSamePredicate(savedPredicate, mPredicateString);

		// Confirmation is asked only when a different predicate is already stored under that key.
		// Returning false keeps the wizard open.
		if( savedPredicate != null && !isTheSamePredicate) {
			if (!confirmedToSave(mPredicateName, mPredicateString)) {
				return false;
			}
		}
		
		// An identical predicate is neither confirmed nor written again.
		if (!isTheSamePredicate) {
			WorkspaceUtil.setAttributeValueToWorkspace("com.dorvevik.assist.core",
					"predicate" + mSavePredicateWizardPage.getClassName() + ":" + mPredicateName, mPredicateString);			
		}
		
		return true;
	}

	/**
	 * Confirmation dialog
	 * @param name
	 * @param value
	 * @return is overwrite allowed
	 */
	private boolean confirmedToSave(String name, String value) {
		String title = MessageUtil.getString("SavePredicateWizard.overwrite");
		String message = MessageUtil.getString("SavePredicateWizard.overwriteMessage");
		ConfirmOverwritePredicateDialog dialog = new ConfirmOverwritePredicateDialog(name, value, title, message);
		if (dialog.open() == 0) { // yes was clicked
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Access to name and predicate values selected by the user
	 */
	public String getSelectedPredicateName() { return mPredicateName; }
	public String getSelectedPredicateString() { return mPredicateString; }
	
	/**
	 * Has the page enough information to allow the dialog to finish 
	 */
	@Override
	public boolean canFinish() {
		// Finish is enabled only when the class name, predicate name and predicate string are all
		// non-empty.
		return super.canFinish() 
			&& mSavePredicateWizardPage.hasClassName()
			&& mSavePredicateWizardPage.hasPredicateName() 
			&& mSavePredicateWizardPage.hasPredicateString();
	}
}
