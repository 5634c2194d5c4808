package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * The date time wizard page which brings up a date and a time in a text edit.
 * The page can be used for either a date or a time or both a date and a time. 
 *  
 */

public class DateTimeEditWizardPage extends WizardPage {
	
	private DateTime mTimeEdit					= null;
	private DateTime mDateEdit					= null;
	private int	 	mType						= 0;
	private Text	mText						= null;
	private String  mInitialValue;
	private Button mClearButton;
	 
	
	/**
	 * Create the page.
	 * <p>
	 * 
	 * @param initialValue the initial value.
	 * @param title the title of the page.
	 * @param description The description in the header.
	 * @param type the type of page: date, time, or date time.
	 * <p>
	 */
	protected DateTimeEditWizardPage(String initialValue, String title, String description, int type) {
		super("DateTimeEditor");
		mInitialValue				= initialValue;
		
		setTitle(title);
		setDescription(description);
		setType(type);
		// The page is complete from the start, so Finish is possible with the initial value
		// unchanged.
		setPageComplete(true);
	}
	 
	public void createControl (Composite parent)
	{			
	    Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());
		
		FontData fdata	= new FontData ("courier new", 10, SWT.NORMAL);
		final Font font = new Font(Display.getCurrent(), fdata);
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		
		{
			Composite textComposite = new Composite(composite, SWT.NONE);
			setControl(composite);
			textComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false ));
			textComposite.setLayout(new GridLayout(2, false));
			
			// The field is read-only and changes only through the date and time widgets or the
			// Clear button. The initial value must be non-null, because SWT rejects null text.
			mText = new Text(textComposite, SWT.BORDER | SWT.READ_ONLY);
			mText.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false ));
			mText.setText(mInitialValue);
			mClearButton = new Button(textComposite, SWT.PUSH);
			mClearButton.setText(MessageUtil.getString ("IntervalEditWizardPage.clearInterval"));			
			
			GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
			mClearButton.setLayoutData(gd1);
			mClearButton.setEnabled(true);
			mClearButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent event) {
	            	clearDateTime();	 
	            }
	        });
		}
		
		if (isDate()) {	
			mDateEdit = new DateTime(composite, SWT.CALENDAR);
			// This must run after mDateEdit is created, since it sets the date on that widget.
			extractDate(mInitialValue);
			mDateEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false ));
			mDateEdit.setFont(font);
			
			mDateEdit.addSelectionListener(new SelectionListener() {	
				public void widgetSelected(SelectionEvent e) {
					mText.setText(getValueFromWidget());
					setPageComplete(true);
				}
				
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
		if (isTime()) {
			mTimeEdit = new DateTime(composite, SWT.TIME);
			// This must run after mTimeEdit is created, since it sets the time on that widget.
			extractTime(mInitialValue);
			mTimeEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false ));
			mTimeEdit.setFont(font);
			
			mTimeEdit.addSelectionListener(new SelectionListener() {	
				public void widgetSelected(SelectionEvent e) {
					mText.setText(getValueFromWidget());
					setPageComplete(true);
				}
				
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
	
	}
	
	private void clearDateTime()
	{
		// Only the text is emptied; the widgets keep their selection. getValue then returns an
		// empty string until a widget is changed.
		mText.setText("");
	}
	
	//
	// Set the type of the date time wizard page 
	// date, time, and date time.
	//
	private void setType (int type) {
		mType 							= type;
	}
	
	//
	// Return true if the user or internal requested date time, or time.
	//
	private boolean isTime () {
		return mType == IPredicateElement.TIME  || mType == IPredicateElement.DATE_TIME;
	}
	
	//
	// Return true if the user or internal requested date time, or date.
	//
	private boolean isDate () {
		return mType == IPredicateElement.DATE || mType == IPredicateElement.DATE_TIME;
	}
	
	/**
	 * 
	 * @return the value from the Text Widget.
	 */
	public String getValue () {
		return mText.getText();
	}

	/**
	 * Get the value from the date and time controls.
	 * 
	 * @return the value selected in the date and time controls.
	 */
	public String getValueFromWidget () {
		// The date part comes first, then the time part, which carries its own leading space.
		// Minutes and seconds are not zero-padded, so 13:05:09 becomes " 1:5:9 pm".
		return ((isDate()) ? getDate() : "") + ((isTime()) ? getTime() : "");
	}
	
	//
	// Return the date in the correct format.
	//
	private String getDate () {
		// The widget's month is zero-based, so 1 is added.
		return Integer.toString(this.mDateEdit.getMonth()+ 1) + "/" + this.mDateEdit.getDay() + "/" + this.mDateEdit.getYear();
	}
	
	//
	//  From a string initial value, get the date.
	//
	private void extractDate (String stringValue) {
		int ind0;
		int ind1;
		int ind2;
		String dateValue;
		
		stringValue = stringValue.trim();
		// A value with no space is taken whole as the date.
		ind0 = stringValue.indexOf(" ");
		
		dateValue = (ind0 == -1) ? stringValue : stringValue.substring(0, ind0);
		
		// The widget's month is zero-based.
		if ((ind1 = dateValue.trim().indexOf("/")) > -1)
			if ((ind2 = dateValue.trim().indexOf("/", ind1+1)) > -1)
				this.mDateEdit.setDate(Integer.parseInt(dateValue.substring(ind2+1)), Integer.parseInt(dateValue.substring(0, ind1)) - 1, Integer.parseInt(dateValue.substring(ind1+1, ind2)));	
	}
	
	//
	// Return the time in the correct format.
	//
	private String getTime () {
		int hours					= this.mTimeEdit.getHours();
		String amOrPm				= "am";
		
		// This converts 24-hour to 12-hour time: 0 becomes 12 am, 12 stays 12 pm, and 13 to 23
		// become 1 to 11 pm.
		if (hours >= 12) {
			amOrPm = "pm";
			if (hours > 12)
				hours -= 12;
		} else if (hours == 0) {
			hours = 12;
		}
		return " " + Integer.toString(hours) + ":" + this.mTimeEdit.getMinutes() + ":" + this.mTimeEdit.getSeconds() + " " + amOrPm;
	}
	
	//
	//  From a string initial value, get the time.
	//
	private void extractTime (String stringValue) {
		int ind0;
		int ind1;
		int ind2;
		int ind3;
		String timeValue;
		int hour;
		
		stringValue = stringValue.trim();
		ind0 = stringValue.indexOf(" ");
		
		// The time part is everything after the first space, in the form "h:m:s am", unless the
		// value holds the time alone.
		timeValue = (ind0 == -1 || stringValue.substring(0, ind0).indexOf(":") > -1) ? stringValue : stringValue.substring(ind0+1).trim();
		
		if ((ind1 = timeValue.trim().indexOf(":")) > -1) {
			// The hour is parsed before the rest is checked, so a non-numeric hour throws even if
			// the remaining format does not match.
			hour = Integer.parseInt(timeValue.substring(0, ind1));
			if ((ind2 = timeValue.trim().indexOf(":", ind1+1)) > -1)
				 if ((ind3 = timeValue.trim().indexOf(" ", ind2+1)) > -1) {
					 String amOrPm = timeValue.trim().substring(ind3+1);
					 if (amOrPm.equalsIgnoreCase("pm")) {
						 // This reverses getTime: 12 am becomes 0, 1 to 11 pm become 13 to 23, and
						 // 12 pm stays 12.
						 if (hour < 12)
							 hour += 12;
					 } else if (hour == 12) {
						 hour = 0;
					 }
					 this.mTimeEdit.setTime(hour, Integer.parseInt(timeValue.substring(ind1+1, ind2)), Integer.parseInt(timeValue.substring(ind2+1, ind3)));	
				 }
		}	
	}

}
