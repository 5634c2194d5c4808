/*
 * Edits an interval as four text fields for day, hour, minute and second, seeded by splitting an
 * initial "d:h:m:s" string. Every modification re-runs verifyInterval. verifyInterval accepts
 * either all fields blank or all four holding whole numbers in range, and sets the page's
 * completion and message to match. getValue joins the fields back with colons, and a Clear button
 * blanks them so the interval can be removed.
 */
package com.dorvevik.assist.query.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class IntervalEditWizardPage extends WizardPage implements Listener 
{
	private Text mDayText    = null;
	private Text mHourText   = null;
	private Text mMinuteText = null;
	private Text mSecondText = null;
	private String mInitialValue;
	private Button mClearButton;
	
	public IntervalEditWizardPage( String initialValue) 
	{
        super("IntervalEdit");
        mInitialValue = initialValue;
        setTitle( MessageUtil.getString( "IntervalEditWizardPage.title" ) );
        setDescription( MessageUtil.getString( "IntervalEditWizardPage.description" ) );
	}

    /**
     * Joins the trimmed fields as "day:hour:minute:second", e.g. "1:2:30:0". If any field is
     * blank the result is "" rather than a partial value.
     */
    public String getValue() 
    {
    	if (mDayText.getText().trim().length() > 0 && mHourText.getText().trim().length() > 0
    			&& mMinuteText.getText().trim().length() > 0 && mSecondText.getText().trim().length()> 0)
    		return mDayText.getText().trim() + ":" + mHourText.getText().trim() + ":" + mMinuteText.getText().trim() + ":" + mSecondText.getText().trim();
    	else
    		return "";
    }

    @Override
    public void setVisible( boolean visible ) 
    {
        super.setVisible( visible );
        if (visible) {
        	// Puts the cursor in the day field each time the page is shown.
        	mDayText.setFocus();
        }
    }

	public void createControl(Composite parent)
	{
        Composite composite = new Composite( parent, SWT.NONE );
        setControl( composite );
		// Four columns: the first row holds the labels, the second the matching text fields, and
		// the third row carries the Clear button.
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

		// Placeholders filling the first three cells of the third row, so the Clear button lands
		// in the fourth column under the second field.
		new Label( composite, SWT.NONE );
		new Label( composite, SWT.NONE );
		new Label( composite, SWT.NONE );
		mClearButton = new Button( composite, SWT.PUSH );
		mClearButton.setText(MessageUtil.getString( "IntervalEditWizardPage.clearInterval" ));
		GridData clearData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
		mClearButton.setLayoutData(clearData);
		mClearButton.setEnabled(true);
		mClearButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				clearValues();
			}
		});
		
		// mInitialValue must not be null here. Setting the fields fires their modify listeners,
		// which are already registered above.
		if (mInitialValue.length() > 0)
		{
			extractValues(mInitialValue);
		}
		// Evaluated once more because no modify event fires when the initial value is empty, yet
		// the page still needs its completion state.
		setPageComplete(verifyInterval());
	}

	public void handleEvent( Event event )
	{
		setPageComplete( verifyInterval() );
	}

	private boolean verifyInterval()
	{
		// All four fields blank is valid, which lets the user clear the interval. A partly filled
		// interval falls through, and its first blank field fails to parse, which reports that
		// field as invalid.
		if (mDayText.getText().trim().length() == 0 && mHourText.getText().trim().length() == 0
    			&& mMinuteText.getText().trim().length() == 0 && mSecondText.getText().trim().length() == 0)
		{ // everything is blank, so that is OK
			setErrorMessage(null);
			setMessage(null);
			return true;
		}
		// Fields are checked in order and only the first failure is reported. Limits are
		// inclusive, so hour 24 and minute 60 pass, while day 32 gives the Day out-of-range
		// message.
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
		String idStr = txt.getText().trim();
		int val;
		try {
			// Blank or non-numeric text, including decimals like "1.5", lands in the catch. A
			// leading sign is accepted, so "-1" parses and is then caught by the range check.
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

	private void extractValues(String stringValue)
	{
		// Splits at the first three colons: "1:2:30:0" fills all four fields, and "1:2" fills only
		// the day with "1". Text without a colon fills nothing, and everything after the third
		// colon, as in "1:2:3:4:5", goes to the second field.
		int ind1 = stringValue.indexOf(":");
		if (ind1 > -1)
		{
			mDayText.setText(stringValue.substring(0, ind1));
			int ind2 = stringValue.indexOf(":", ind1+1);
			if (ind2 > -1)
			{
				mHourText.setText(stringValue.substring(ind1+1, ind2));
				int ind3 = stringValue.indexOf(":", ind2+1);
				if (ind3 > -1)
				{
					mMinuteText.setText(stringValue.substring(ind2+1, ind3));
					mSecondText.setText(stringValue.substring(ind3+1));
				}
			}
		}
	}

	private void clearValues()
	{
		// Each setText fires a modify event; once all four fields are empty, verifyInterval
		// accepts the blank interval and the page becomes complete.
		mDayText.setText("");
		mHourText.setText("");
		mMinuteText.setText("");
		mSecondText.setText("");
	}
}
