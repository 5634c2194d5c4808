/*
 * Collects a new interval literal in four text fields for day, hour, minute and second. Every
 * modification re-runs verifyInterval, which sets the page complete only when all four fields hold
 * whole numbers in range. The page starts incomplete, so Finish stays disabled until every field
 * is filled.
 */
package com.dorvevik.assist.query.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class IntervalLiteralWizardPage extends WizardPage implements Listener 
{
	private Text mDayText    = null;
	private Text mHourText   = null;
	private Text mMinuteText = null;
	private Text mSecondText = null;
	
	public IntervalLiteralWizardPage() 
	{
        super("IntervalLiteral");
        setTitle( MessageUtil.getString( "IntervalLiteralWizardPage.title" ) );
        setDescription( MessageUtil.getString( "IntervalLiteralWizardPage.description" ) );
        setPageComplete( false );
	}

    public String getValue() 
    {
    	// Fields are joined trimmed, matching how validation reads them.
    	return mDayText.getText().trim() + ":" + mHourText.getText().trim() + ":" + mMinuteText.getText().trim() + ":" + mSecondText.getText().trim();
    }

    @Override
    public void setVisible( boolean visible ) 
    {
        super.setVisible( visible );
        if (visible) {
        	mDayText.setFocus();
        }
    }

	public void createControl(Composite parent)
	{
        Composite composite = new Composite( parent, SWT.NONE );
        setControl( composite );
		// Four columns put the four labels on the first row and the matching fields directly below
		// them.
		composite.setLayout( new GridLayout( 4, false ) );

		Label label = new Label( composite, SWT.NONE );
		label.setText( MessageUtil.getString( "IntervalLiteralWizardPage.dayEdit" ) );
		
		label = new Label( composite, SWT.NONE );
		label.setText( MessageUtil.getString( "IntervalLiteralWizardPage.hourEdit" ) );
		
		label = new Label( composite, SWT.NONE );
		label.setText( MessageUtil.getString( "IntervalLiteralWizardPage.minuteEdit" ) );
		
		label = new Label( composite, SWT.NONE );
		label.setText( MessageUtil.getString( "IntervalLiteralWizardPage.secondEdit" ) );
		
		mDayText = new Text( composite, SWT.BORDER );
		mDayText.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
		mDayText.addListener( SWT.Modify, this );

		mHourText = new Text( composite, SWT.BORDER );
		mHourText.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
		mHourText.addListener( SWT.Modify, this );
		
		mMinuteText = new Text( composite, SWT.BORDER );
		mMinuteText.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
		mMinuteText.addListener( SWT.Modify, this );
		
		mSecondText = new Text( composite, SWT.BORDER );
		mSecondText.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
		mSecondText.addListener( SWT.Modify, this );
	}
	
	public void handleEvent( Event event )
	{
		setPageComplete( verifyInterval() );
	}

	private boolean verifyInterval()
	{
		// Checks stop at the first failing field, so only one message shows. Limits are inclusive:
		// hour 24 passes, while hour 25 reports Hour out of range.
		if( !validateValue( mDayText, "Day", 0, 31 ) ) {
			return false;
		}
		if( !validateValue( mHourText, "Hour", 0, 24 ) ) {
			return false;
		}
		if( !validateValue( mMinuteText, "Minute", 0, 60 ) ) {
			return false;
		}
		if( !validateValue( mSecondText, "Second", 0, 60 ) ) {
			return false;
		}
		setErrorMessage( null );
		setMessage( null );
		return true;
	}
	
	private boolean validateValue( Text txt, String idName, int lowerLimit, int upperLimit )
	{
		// A field not yet created counts as valid.
		if( txt == null ) {
			return true;
		}
		String idStr = txt.getText().trim();
		// An empty field is shown as an informational message rather than an error, e.g. the
		// DayEmpty text while the day is blank, but the page still stays incomplete.
		if( idStr.equals( "" ) ) {
			setErrorMessage( null );
			setMessage( MessageUtil.getString( "IntervalLiteralWizardPage." + idName + "Empty" ) );
			return false;
		}
		int val;
		try {
			// Non-numeric text such as "2h" fails here and gives the field's Invalid message; "-1"
			// parses and is then rejected by the range check.
			val = Integer.parseInt( idStr );
		} catch( RuntimeException e ) {
			setMessage( null );
			setErrorMessage( MessageUtil.getString( "IntervalLiteralWizardPage." + idName + "Invalid" ) );
			return false;
		}
		
		if( val < lowerLimit || val > upperLimit ) {
				setMessage( null );
				setErrorMessage( MessageUtil.getString( "IntervalLiteralWizardPage." + idName + "OutOfRange" ) );
				return false;
		}
		return true;
	}
}
