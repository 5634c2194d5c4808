/*
 * Collects a time as text. Each edit runs both handleEvent, which covers the empty case, and
 * verifyTime, which parses the value and stores it for getValue. Only text that passes verifyTime
 * is kept, so getValue returns the last valid entry, or null if there was none.
 */
package com.dorvevik.assist.query.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page used to create a Time Literal to be added to a Predicate
 */
public class TimeLiteralWizardPage extends WizardPage implements Listener
{
	private Text mTimeText;
	private String mTimeValue;

	/**
	 * Constructs a wizard page which asks for a time
	 */
	public TimeLiteralWizardPage()
	{
		super("TimeLiteral");
		setTitle(MessageUtil.getString("TimeLiteralPage.title"));
		setDescription(MessageUtil.getString("TimeLiteralPage.description"));
		setPageComplete(false);
	}

	public String getValue()
	{
		return mTimeValue;
	}

	/**
	 * Moves focus to the field when the page is shown; createControl must already have run.
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
			mTimeText.setFocus();
	}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, false));
		// value
		mTimeText = new Text(composite, SWT.BORDER);
		mTimeText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		mTimeText.addListener(SWT.Modify, this);
		mTimeText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(verifyTime());
			}
		});
	}
	/**
	 * Parses hh:mm:ss with an optional space and am or pm after the seconds. "10:30:15 pm" gives
	 * tokens 10, 30 and 15 with ampm "pm", while "10:30" stops after two fields and fails. Minutes
	 * and seconds must be 0 to 59. Hours must be 0 to 23, or 0 to 11 with am/pm, so "12:00:00 pm"
	 * fails.
	 */
	protected boolean verifyTime()
	{
		boolean done = false;
		String raw = mTimeText.getText().trim();
		int[] tokens =
		{ 0, 0, 0 };
		int i = 0;
		String ampm = null;
		int marker1 = 0;
		int marker2 = raw.indexOf(':');
		while (!done)
		{
			try
			{
				if (marker2 == -1)
				{
					// The third field ends at a space or at the end of the text; any suffix other
					// than am or pm fails.
					if (i >= 2)
					{
						marker2 = raw.indexOf(' ', marker1);
						if (marker2 == -1)
							marker2 = raw.length();
						else
						{
							ampm = raw.substring(marker2 + 1);
							if (ampm.equalsIgnoreCase("am") || ampm.equalsIgnoreCase("pm"))
								done = true;
							else
								break;
						}
						tokens[i++] = Integer.parseInt(raw.substring(marker1, marker2));
						done = true;
					}
					else
						break;
				}
				else
				{
					tokens[i++] = Integer.parseInt(raw.substring(marker1, marker2));
					if (marker2 == raw.length())
						break;
					marker1 = ++marker2;
					marker2 = raw.indexOf(':', marker2);
				}
			}
			catch (RuntimeException e)
			{
				// unparsable number or too many fields
				break;
			}
		}

		if (!done || i < 3 || tokens[2] < 0 || tokens[2] > 59 || tokens[1] < 0 || tokens[1] > 59 || tokens[0] < 0
				|| (ampm == null ? tokens[0] > 23 : tokens[0] > 11))
		{
			setErrorMessage("Invalid Time value.\nFormat: hh:mm:ss am/pm");
			return false;
		}

		mTimeValue = mTimeText.getText().trim();
		setErrorMessage(null);
		return true;
	}
	/**
	 * Empty text shows a prompt rather than an error and marks the page incomplete. Non-empty text
	 * clears the messages here, while verifyTime, also run on every edit, judges the value.
	 */
	public void handleEvent(Event event)
	{
		String valueStr = mTimeText.getText().trim();
		if (valueStr.equals(""))
		{
			setErrorMessage(null);
			setMessage(MessageUtil.getString("DateLiteralPage.valueEmpty"));
			setPageComplete(false);
			return;
		}

		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
	}
}
