package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.util.StringUtil;

import org.eclipse.swt.widgets.Listener;

/**
 * Wizard page for StringLiteral wizard
 */
public class StringLiteralWizardPage extends LiteralWizardPage implements Listener
{
	/**
	 * Constructs a wizard page which asks for a string value
	 */
	public StringLiteralWizardPage(String name)
	{
		super(name);
	}

	public String getValue()
	{
		// The result always starts and ends with a single quote, wrapped around the trimmed text
		// after StringUtil.stripLeadingAndTrailingQuotes.
		return "'" + StringUtil.stripLeadingAndTrailingQuotes(mValueText.getText().trim()) + "'";
	}
}
