/*
 * Single-page wizard that builds a literal of the given type name from the page's quoted text and
 * inserts it into the predicate. The one-argument constructor uses the "String" type.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard used to create a StringLiteral to be added to a Predicate
 */
public class StringLiteralWizard extends Wizard
{
	private StringLiteralWizardPage mStringLiteralWizardPage;
	private Predicate mPredicate;
	private String mTitle;
	private String mType;

	public StringLiteralWizard(Predicate predicate)
	{
		this(predicate, MessageUtil.getString("StringLiteralWizard.title"), "String");
	}

	public StringLiteralWizard(Predicate predicate, String title, String type)
	{
		mPredicate = predicate;
		mTitle = title;
		mType = type;
		setNeedsProgressMonitor(false);
		setWindowTitle(mTitle);
	}

	public void addPages()
	{
		super.addPages();
		// The page name is the type plus "Literal", e.g. "StringLiteral".
		mStringLiteralWizardPage = new StringLiteralWizardPage(mType + "Literal");
		addPage(mStringLiteralWizardPage);
	}

	public boolean performFinish()
	{
		String value = mStringLiteralWizardPage.getValue();
		Literal lit = new Literal(ooQDataType.getLiteral(mType), value);
		// The page wraps its text in single quotes, so a one-character entry x arrives as 'x',
		// with length 3, and becomes a Character literal.
		if (value.length() == 3 && value.startsWith("'") && value.endsWith("'"))
		{
			lit.setType(ooQDataType.oocQChar.getCode());
			lit.setDescription("Character");
		}
		// A failed insert is printed, and Finish returns false, so the wizard stays open.
		try
		{
			mPredicate.insertElement(lit);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
