/*
 * Displays the warning text as one wrapped, horizontally filling label under a localized title and
 * description.
 */
package com.dorvevik.assist.core.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ConnectionWizardPage extends WizardPage
{
    private String mWarning;
    
    public ConnectionWizardPage(String message)
    {
        super("Connection");
        mWarning = message;
        // Marked complete from the start, so Finish is available without any input.
        setPageComplete(true);
        setTitle(MessageUtil.getString("ConnectionPage.Title"));
        setDescription(MessageUtil.getString("ConnectionPage.Description"));
    }
    
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		setControl(composite);
		
		composite.setLayout(new GridLayout());
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;

		// SWT.WRAP lets a long warning break across lines within the width given by the fill
		// layout data.
		Label warningLabel = new Label(composite, SWT.NULL | SWT.WRAP);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		warningLabel.setLayoutData(gd);
		warningLabel.setText(mWarning);
	}
}
