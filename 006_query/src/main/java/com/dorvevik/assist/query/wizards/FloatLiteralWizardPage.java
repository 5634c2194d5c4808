/*
 * Literal page whose value must also parse with Float.parseFloat; input such as "abc" marks it
 * incomplete with an error, otherwise the base page's completion applies.
 */
package com.dorvevik.assist.query.wizards;

import org.eclipse.swt.widgets.Listener;

public class FloatLiteralWizardPage extends LiteralWizardPage implements Listener 
{
	public FloatLiteralWizardPage() {
        super("FloatLiteral");
	}

	@Override
	protected void handleSpecifics(String valueStr) 
	{
		try {
			Float.parseFloat(valueStr);
		} catch( RuntimeException e ) {
			setMessage( null );
			setErrorMessage( MessageUtil.getString( "FloatLiteralPage.valueInvalid" ) );
			setPageComplete( false );
			return;
		}
		super.handleSpecifics(valueStr);
	}
}
