/*
 * Single-page wizard that inserts a Time literal into the given predicate, holding the text last
 * accepted by TimeLiteralWizardPage.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard used to create a TimeLiteral to be added to a Predicate
 */
public class TimeLiteralWizard extends Wizard
{
	private TimeLiteralWizardPage mTimeLiteralWizardPage;
	private Predicate mPredicate;

	public TimeLiteralWizard(Predicate predicate)
	{
		mPredicate = predicate;
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("TimeLiteralWizard.title"));
	}

	public void addPages()
	{
		super.addPages();
		mTimeLiteralWizardPage = new TimeLiteralWizardPage();
		addPage(mTimeLiteralWizardPage);
	}

	public boolean performFinish()
	{
		try
		{
			mPredicate.insertElement(new Literal(ooQDataType.getLiteral("Time"), mTimeLiteralWizardPage.getValue()));
		}
		catch (CoreException e)
		{
			// A failed insert is only printed; Finish still returns true, so the dialog closes.
			e.printStackTrace();
		}
		return true;
	}
}
