package com.dorvevik.assist.query.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Base page for single-value literals; subclasses add type checks by overriding handleSpecifics.
 */
public class LiteralWizardPage extends WizardPage implements Listener 
{
	protected Text mValueText = null;

	public LiteralWizardPage(String name) 
	{
        super(name);
        // Resource keys come from the page name, e.g. "IntegerLiteral" gives
        // "IntegerLiteralPage.title".
        setTitle( MessageUtil.getString( getName() + "Page.title" ) );
        setDescription( MessageUtil.getString( getName() + "Page.description" ) );
        setPageComplete( false );
	}
	
    public String getValue() 
    {
    	// Returned trimmed, the same form the validators checked.
    	return mValueText.getText().trim();
    }

    @Override
    public void setVisible( boolean visible ) 
    {
        super.setVisible( visible );
        // The null check covers a call to setVisible before createControl has built the field.
        if (visible && mValueText != null) {
        	mValueText.setFocus();
        }
    }

	public void createControl(Composite parent)
	{
        Composite composite = new Composite( parent, SWT.NONE );
        setControl( composite );
		composite.setLayout( new GridLayout( 1, false ) );
		
        mValueText = new Text( composite, SWT.BORDER );
        mValueText.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
        mValueText.addListener( SWT.Modify, this );
	}
	
	public void handleEvent( Event event )
	{
		String valueStr = mValueText.getText().trim();
		// Blank input gets an informational prompt rather than an error and keeps Finish disabled.
		if( valueStr.equals( "" ) ) {
			setErrorMessage( null );
			setMessage( MessageUtil.getString( getName() + "Page.valueEmpty" ) );
			setPageComplete( false );
			return;
		}
		handleSpecifics( valueStr );
	}

	/**
	 * This function is added because the handleEvent function
	 * in this class checks for the emptiness of the mValueText
	 * string.  A sub class might want to verify against a specific
	 * type (like Integer or double) so therefore they can override
	 * this function and do those checks.
	 * 
	 * @param valueStr the trimmed, non-empty value
	 */
	protected void handleSpecifics( String valueStr ) 
	{
		// Both messages are cleared so an earlier error does not remain after the value becomes
		// valid.
		setMessage( null );
		setErrorMessage( null );
		setPageComplete( true );
	}
}
