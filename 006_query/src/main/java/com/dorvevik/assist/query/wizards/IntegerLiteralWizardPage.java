package com.dorvevik.assist.query.wizards;

import org.eclipse.swt.widgets.Listener;

public class IntegerLiteralWizardPage extends LiteralWizardPage implements Listener 
{
	
	public IntegerLiteralWizardPage() {
        super("IntegerLiteral");
	}

	/**
	 * Adds to the default handling a check that the value is a valid long.
	 */
	@Override
	protected void handleSpecifics( String valueStr ) 
	{
		try {
			// Values outside the long range fail here, so "9223372036854775808" is rejected.
			Long.parseLong(valueStr);
		} catch( RuntimeException e ) {
			setMessage( null );
			// The key comes from the page name, e.g. "IntegerLiteralPage.valueInvalid".
			setErrorMessage( MessageUtil.getString( getName() + "Page.valueInvalid" ) );
			setPageComplete( false );
			return;
		}
		super.handleSpecifics(valueStr);
	}
}
