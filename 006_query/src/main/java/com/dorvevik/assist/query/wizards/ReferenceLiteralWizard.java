package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * ReferenceLiteralWizard is wizard to add a ReferenceLiteral to the query statement
 */
public class ReferenceLiteralWizard extends Wizard 
{
	private ReferenceLiteralWizardPage mReferenceLiteralWizardPage;
	private Predicate mPredicate;
	/**
	 * Constructor
	 * @param predicate Predicate
	 */
	public ReferenceLiteralWizard(Predicate predicate) 
	{
		mPredicate = predicate;
		setWindowTitle(MessageUtil.getString("ReferenceLiteralWizard.title"));
	}

	@Override
	public void addPages() 
	{
		super.addPages();
		// The page is created here, so performFinish relies on addPages having run.
		mReferenceLiteralWizardPage = new ReferenceLiteralWizardPage();
		addPage(mReferenceLiteralWizardPage);
	}

	/**
	 * The work that this wizard does in order to finish
	 */
	public boolean performFinish() 
	{
		try {
			// On CoreException the trace is printed and false is returned, so the wizard
			// stays open instead of closing without the literal.
			mPredicate.insertElement(new Literal(ooQDataType.getLiteral("Reference"), mReferenceLiteralWizardPage.getOID()));
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
