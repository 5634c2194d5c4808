package com.dorvevik.assist.query.wizards;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The class is a wizard page for a literal date.
 * 
 */
public class DateLiteralWizardPage extends LiteralWizardPage implements Listener
{
	private	Text	mDateText;
	private	Date	mDateValue;
	private DateFormat mDateFormat;
	
    /**
     * Constructor
     */
	public DateLiteralWizardPage() {
		super("DateLiteral");
		// The pattern is fixed to month/day/year regardless of the locale's usual order. A
		// single-digit month or day parses and is written back zero-padded to two digits.
		mDateFormat = new SimpleDateFormat ("MM/dd/yyyy", Locale.getDefault());
	}
	
	/**
	 * The value of the date in true date format.
	 * 
	 * @return date value.
	 */
	public String getValue () {
		// The result is meaningful only after verifyDate has succeeded. mDateValue holds the last
		// text that parsed.
		return mDateFormat.format(mDateValue);
	}
	
    /**
     * Set the visibility of the entry field when the page is initially seen
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible) {
            mDateText.setFocus();
        }
    }

    /**
     * Creates the control for the wizard page.
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayout(new GridLayout(1, false));
        mDateText = new Text (composite, SWT.BORDER);
        mDateText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mDateText.addListener(SWT.Modify, this);
        mDateText.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        		// The text is reparsed on every edit, and the page is complete only while the
        		// current text parses.
        		setPageComplete(verifyDate());
        	}
        });
    }
    
    /**
     * Verify that the date is a valid java date.  This does not necessarily
     * mean that it is a valid Objectivity date.
     * 
     * @return true if the date is acceptable
     */
    protected boolean verifyDate () {
    		
		try {
			// Surrounding whitespace is trimmed before parsing.
			mDateValue = mDateFormat.parse(mDateText.getText().trim());  
		} catch (ParseException e) {
			// On failure the parser's message is shown, and mDateValue keeps the last value that
			// did parse.
			setErrorMessage(e.getLocalizedMessage());
			return false;
		}
		setErrorMessage(null);
		return true;
		
	}

}
