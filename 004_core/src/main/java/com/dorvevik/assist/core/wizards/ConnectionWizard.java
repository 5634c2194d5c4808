/*
 * Wraps a single ConnectionWizardPage showing the given warning; finishing does nothing but close
 * the wizard with success.
 */
package com.dorvevik.assist.core.wizards;

import org.eclipse.jface.wizard.Wizard;

public class ConnectionWizard extends Wizard
{
    private ConnectionWizardPage mWizardPage;

    public ConnectionWizard(String warning)
    {
        mWizardPage = new ConnectionWizardPage(warning);
        setWindowTitle(MessageUtil.getString("ConnectionPage.Title"));
        setNeedsProgressMonitor(false);
    }

    public void addPages()
	{
		super.addPages();
		addPage(mWizardPage);
	}

	public boolean performFinish()
	{
	    return true;
	}
}
