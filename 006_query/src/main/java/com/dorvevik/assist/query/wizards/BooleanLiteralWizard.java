/*
 * Inserts a Boolean literal into the given predicate, taking its text from the combo on a
 * BooleanLiteralWizardPage. performFinish builds the Literal with the "Boolean" literal data type
 * and hands it to Predicate.insertElement.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class BooleanLiteralWizard extends Wizard 
{
	private Predicate mPredicate;
	private BooleanLiteralWizardPage mBooleanLiteralWizardPage;

	public BooleanLiteralWizard(Predicate predicate)
	{
		mPredicate = predicate;
		
		setWindowTitle(MessageUtil.getString("BooleanLiteralWizard.title"));
	}
	
	public void addPages() 
	{
		super.addPages();
		mBooleanLiteralWizardPage = new BooleanLiteralWizardPage(mPredicate);
		addPage(mBooleanLiteralWizardPage);
	}
	
	public boolean performFinish()
	{
		try {
			// On a normal finish the text is "true" or "false", since the page stays incomplete
			// while the text is empty; onDoubleClick can reach this with "" as well.
			mPredicate.insertElement(new Literal(ooQDataType.getLiteral("Boolean"), mBooleanLiteralWizardPage.getSelectedBooleanName()));			
		} catch (CoreException e) {
			// On failure nothing is inserted, the error is shown and the dialog stays open.
			e.printStackTrace();
			ExceptionHandler.handle(e, getShell(), getWindowTitle(), null);
			return false;
		}

		return true;
	}
}
