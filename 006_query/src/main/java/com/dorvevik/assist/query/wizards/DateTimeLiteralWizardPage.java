/*
 * Builds a wizard page for entering a date, time or date-time literal as text. The type passed to
 * the constructor decides, through isTime and isDate, which SWT DateTime pickers are created.
 * Every picker change rewrites the text box from the current picker values. The text box stays
 * freely editable, and its content is what getValue returns. The page is set complete at
 * construction and on every edit, and nothing sets it incomplete.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * DateTimeLiteralWizardPage serves date, time, and date-time literals.
 */
public class DateTimeLiteralWizardPage extends WizardPage
{
	private DateTime mTimeEdit    = null;
	private DateTime mDateEdit    = null; 
	private Text     mTextEdit    = null;
	/**
	 * One of the IPredicateElement type constants: TIME and DATE_TIME enable the time picker,
	 * while DATE and DATE_TIME enable the calendar.
	 */
	private int      mType        = 0;
	
	protected DateTimeLiteralWizardPage(String initialValue, String title, String description, int type)
	{
        super("DateTimeEditor");
        setTitle(title);
        setDescription(description);
        setType(type);
        setPageComplete(true);
        
	}
	
	public void createControl(Composite parent)
	{
        Composite		composite = new Composite (parent, SWT.NONE);
        setControl(composite);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setLayout(new GridLayout());

        // Fixed width font for the date/time widgets and the text box
        FontData fdata = new FontData( "courier new", 10, SWT.NORMAL );
        // SWT fonts are operating-system resources that garbage collection does not free, so the
        // listener below disposes this one together with the composite.
        final Font font = new Font(Display.getCurrent(), fdata);
        composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) { font.dispose(); }
        });
                
        if( isTime() ) {
	        mTimeEdit = new DateTime( composite, SWT.TIME );
	        mTimeEdit.setLayoutData( new GridData(SWT.CENTER, SWT.CENTER, true, false) );
	        mTimeEdit.setFont( font );
	        mTimeEdit.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) 
				{
					// mTextEdit is created further down in this method, but selection events only
					// arrive after createControl has returned, so it exists by then.
					mTextEdit.setText(getDateTimeValue());
					setPageComplete(true);
				}

				public void widgetDefaultSelected(SelectionEvent e) {}

	        });
        }
        if( isDate() ) {
	        mDateEdit = new DateTime( composite, SWT.CALENDAR );
	        mDateEdit.setLayoutData( new GridData(SWT.CENTER, SWT.CENTER, true, false) );
	        mDateEdit.setFont( font );
	        mDateEdit.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) 
				{
					mTextEdit.setText(getDateTimeValue());
					setPageComplete(true);
				}

				public void widgetDefaultSelected(SelectionEvent e) {}

	        });
        }

        mTextEdit = new Text( composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.BORDER );
        mTextEdit.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
        mTextEdit.setFont( font );
        // Seeds the text box from the pickers' starting values, so it must run after the pickers
        // above are built.
        mTextEdit.setText(getDateTimeValue());
        mTextEdit.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e)
			{
				setPageComplete(true);
			}
        	
        } );
	}

	private void setType(int type) 
	{
		mType = type;
	}

	private boolean isTime()
	{
		return(mType == IPredicateElement.TIME || mType == IPredicateElement.DATE_TIME);
	}
	
	private boolean isDate()
	{
		return(mType == IPredicateElement.DATE || mType == IPredicateElement.DATE_TIME);
	}

	public String getValue() 
	{
		return mTextEdit.getText();
	}
	
	private String getDateTimeValue()
	{
		// For DATE_TIME the date comes first and the time part supplies its own leading space,
		// giving e.g. "3/5/2021 2:7:9:000 pm".
		return (isDate() ? getDate() : "") + (isTime() ? getTime() : "");
	}

	private String getDate() 
	{
		// get the selected date, and convert to string format "MM/DD/YYYY"
		return Integer.toString(mDateEdit.getMonth() + 1) + "/" +
			   mDateEdit.getDay()   + "/" +
			   mDateEdit.getYear();
	}

	private String getTime() 
	{
		// get the selected time, and convert to string format "hh:mm:ss:mmm am/pm"
		int hours = mTimeEdit.getHours();
		String amOrPm = "am";
		// Converts the 24-hour picker value: 14 becomes 2 with pm, 12 stays 12 with pm, and hours
		// below 12 keep their value with am.
		if( hours >= 12 ) {
			amOrPm = "pm";
			if( hours > 12 ) {
				hours -= 12;
			}
		}
		// Fields are not zero padded and the milliseconds part is always "000"; 14:07:09 yields "
		// 2:7:9:000 pm".
		return 	" " + Integer.toString( hours ) + ":" +
				mTimeEdit.getMinutes() + ":" +
				mTimeEdit.getSeconds() + ":" + "000" + " " + amOrPm;
	}

}
