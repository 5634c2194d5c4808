/*
 * Wizard page that shows an SWT calendar, a time picker or both, chosen by the numeric type given
 * at construction, and turns the picked values into text. Type 6 shows only the calendar, 7 only
 * the time picker and 9 both. Any other value shows neither control, and getValue then returns an
 * empty string. The page is complete from the start, so Finish is available without any selection.
 */
package com.dorvevik.assist.data.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;

public class DateTimeEditWizardPage extends WizardPage {

	private DateTime mTimeEdit = null;
	private DateTime mDateEdit = null;
	private int mType = 0;

	protected DateTimeEditWizardPage(String initialValue, String title, String description, int type) {

		super("DateTimeEditor"); //$NON-NLS-1$

		this.setTitle(title);
		this.setDescription(description);

		this.setType(type);

		this.setPageComplete(true);

	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		this.setControl(composite);

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());

		// One monospaced font is shared by both pickers and disposed with the composite, since an
		// SWT font holds system resources until it is disposed.
		FontData fdata = new FontData("courier new", 10, SWT.NORMAL); //$NON-NLS-1$
		final Font font = new Font(Display.getCurrent(), fdata);
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

		if (this.isTime()) {

			this.mTimeEdit = new DateTime(composite, SWT.TIME);
			this.mTimeEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
			this.mTimeEdit.setFont(font);

			this.mTimeEdit.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					DateTimeEditWizardPage.this.setPageComplete(true);
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}

			});
		}

		if (this.isDate()) {

			this.mDateEdit = new DateTime(composite, SWT.CALENDAR);
			this.mDateEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
			this.mDateEdit.setFont(font);

			this.mDateEdit.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					DateTimeEditWizardPage.this.setPageComplete(true);
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}

			});

		}

	}

	private void setType(int type) {
		this.mType = type;
	}

	private boolean isTime() {
		return this.mType == 7 || this.mType == 9;
	}

	private boolean isDate() {
		return this.mType == 6 || this.mType == 9;
	}

	public String getValue() {
		// Date text comes first and time text second. The time part starts with a space, so type 9
		// gives a form like "3/5/<year> 2:5:9 pm".
		return (this.isDate() ? this.getDate() : "") + (this.isTime() ? this.getTime() : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	// date as month/day/year
	private String getDate() {
		// SWT DateTime months run from 0 to 11, hence the +1. Month 2 and day 5 give "3/5/"
		// followed by the year, with no zero padding.
		return Integer.toString(this.mDateEdit.getMonth() + 1) + "/" + this.mDateEdit.getDay() + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ this.mDateEdit.getYear();
	}

	// time as 12-hour clock with am/pm suffix
	private String getTime() {

		// Hours 13 to 23 lose 12 and get pm, 12 stays 12 with pm, and 0 to 11 keep their value
		// with am. For example, 14:05:09 becomes " 2:5:9 pm" because minutes and seconds are not
		// padded.
		int hours = this.mTimeEdit.getHours();
		String amOrPm = "am";
		if (hours >= 12) {
			amOrPm = "pm";
			if (hours > 12) {
				hours -= 12;
			}
		}
		return " " + Integer.toString(hours) + ":" + this.mTimeEdit.getMinutes() + ":" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ this.mTimeEdit.getSeconds() + " " + amOrPm;
	}

}
