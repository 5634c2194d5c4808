package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to enter a regular expression
 */
public class RegExLiteralWizard extends Wizard {
	// References to UI controls
	private RegExLiteralWizardPage		mRegExLiteralWizardPage;
	
	// Predicate to append String literal to
	private Predicate				mPredicate;

	/**
	 * Constructor
	 * @param predicate
	 */
	public RegExLiteralWizard(Predicate predicate) {
		super();
		mPredicate = predicate;	
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("RegExLiteralWizard.title"));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();
		mRegExLiteralWizardPage = new RegExLiteralWizardPage();
		addPage(mRegExLiteralWizardPage);
	}
	
	/**
	 * Insert a string literal holding the regular expression into the predicate
	 */
	@Override
	public boolean performFinish() {
		try {
			// Inserted as a String-typed literal whose value the page has already wrapped in
			// quotes. A CoreException keeps the wizard open, since nothing was inserted.
			mPredicate.insertElement(new Literal(ooQDataType.get(ooQDataType.oocQString.getCode()), mRegExLiteralWizardPage.getValue()));
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
