/*
 * Shows a licensing failure to the user and lets them choose where a license file comes from:
 * either the default location or a file they name. The constructor receives the failure and a boot
 * file path. createControl displays the failure message and the output of the oolicense tool run
 * against that boot file, then builds the location group. Both radio buttons and the path field
 * send events to handleEvent, which revalidates the page and enables the path field and Browse
 * button only while the specified-file option is chosen. Callers read the choice through
 * fromDefault and getSpecifiedLicenseFile once the controls exist.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class LicenseWizardPage extends WizardPage implements Listener
{
    private Button mBrowseButton;
    private Button mFromDefaultButton;
    private Button mSpecifiedFileButton;
    private Text mSpecifiedFileText;
    /**
     * Failure passed in by the caller; only its message is shown, in the read-only error box.
     */
    private CoreException mException;
    /**
     * Passed to oolicense as its last argument to describe the current license, and returned
     * unchanged by getBootFile.
     */
    private String mBootFile;


    public LicenseWizardPage(CoreException exception, String bootFile)
    {
        super("License");
        mException = exception;
        mBootFile = bootFile;
        // Complete from the start because the default location is the initial choice and needs no
        // further input.
        setPageComplete(true);
        setTitle(MessageUtil.getString("LicensePage.Title"));
        setDescription(MessageUtil.getString("LicensePage.Description"));
    }


    public void createControl(Composite parent)
    {
        // Create the control, the standard page does this for us.
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);

        // General container layout
        GridLayout gl = new GridLayout();
        composite.setLayout(gl);

        // Notice label
        Label label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("LicensePage.ErrorLabel"));
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Error notice
        Text text = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        text.setText(mException.getMessage());

        // Current license label
        label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("LicensePage.CurrentLicense"));
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Current license field
        text = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        String msg = "";
        try
        {
        	// Runs the external oolicense command with -notitle on the boot file; its standard
        	// output becomes the current-license text.
        	String[] cmd = { "oolicense", "-notitle", mBootFile };
        	ProcessRunResult result = ProcessRunner.run(cmd);
            msg = result.getStdout();
        }
        catch (IOException e)
        {
            // If running the command throws an IOException, a fixed message replaces the license
            // text so the page still builds.
            msg = "Error getting current license information."; 
        }
        // Trimmed so leading and trailing blank lines from the tool's output do not pad the box.
        text.setText(msg.trim());

        // Add controls for a license file on a new line.
        addLicenseFileGroup(composite);
        
        // Set enables.
        setEnables();

    }


    /**
     * @return Returns true if the default license file location is selected.
     */
    public boolean fromDefault()
    {
        // Reads the radio button directly, so this is only valid after createControl has built the
        // controls; false means the specified-file option is chosen.
        return mFromDefaultButton.getSelection();
    }


    public String getBootFile()
    {
        return mBootFile;
    }


    /**
     * @return Returns the licenseFileSpecified.
     */
    public String getSpecifiedLicenseFile()
    {
        // Trimmed so a path typed with surrounding spaces is still found; validatePage uses this
        // same value for its empty and existence checks.
        return mSpecifiedFileText.getText().trim();
    }


	/**
	 * Handle events.
	 * @param evt 
	 */
	public void handleEvent(Event evt) 
	{
        // Called for radio selections and for every edit of the path field; the page is complete
        // only while validatePage accepts the current choice.
        setPageComplete(validatePage());
        setEnables();
	}


    private void addLicenseFileGroup(Composite composite)
    {
        // Group for choosing the license file location.
        Group group1 = new Group(composite, SWT.NONE);
        group1.setText(MessageUtil.getString("LicensePage.LicenseFileLocation"));
        group1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Three columns hold the specified-file radio, the path field and Browse on one row, while
        // the default radio spans all three.
        group1.setLayout(new GridLayout(3, false));

        mFromDefaultButton = new Button(group1, SWT.RADIO);
        mFromDefaultButton.setText(MessageUtil.getString("LicensePage.DefaultLocation"));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        mFromDefaultButton.setLayoutData(gd);
        mFromDefaultButton.addListener(SWT.Selection, this);

        mSpecifiedFileButton = new Button(group1, SWT.RADIO);
        mSpecifiedFileButton.setLayoutData(new GridData());
        mSpecifiedFileButton.setText(MessageUtil.getString("LicensePage.SpecifiedFile"));
        mSpecifiedFileButton.addListener(SWT.Selection, this);

        mSpecifiedFileText = new Text(group1, SWT.BORDER);
        mSpecifiedFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Modify fires on each keystroke and when Browse sets the text, so the page is revalidated
        // whenever the path changes.
        mSpecifiedFileText.addListener(SWT.Modify, this);

        mBrowseButton = new Button(group1, SWT.PUSH);
        mBrowseButton.setText(MessageUtil.getString("LicensePage.Browse"));
        mBrowseButton.setLayoutData(new GridData());
        mBrowseButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                onBrowseForLicenseFile();
            }
        });

        mFromDefaultButton.setSelection(true);
    }


    private void onBrowseForLicenseFile()
    {
        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
        dlg.setText(MessageUtil.getString("LicensePage.BrowseForLicenseFileDialog.Title"));
        dlg.setFilterExtensions(new String[] { "*.txt","*.*" });
        // open returns null when the dialog is cancelled, and then the path field is cleared; with
        // the specified-file option selected, the empty path leaves the page incomplete.
        String fileName = dlg.open();
        if (fileName != null)
        {
            mSpecifiedFileText.setText(fileName);
        }
        else
        {
            mSpecifiedFileText.setText("");
        }
    }


    private void setEnables()
    {
        // The path field and Browse button are only usable while the specified-file option is
        // chosen.
        mBrowseButton.setEnabled(mSpecifiedFileButton.getSelection());
        mSpecifiedFileText.setEnabled(mSpecifiedFileButton.getSelection());
    }


    private boolean validatePage()
    {
        // With the default option chosen nothing is checked and the page is complete.
        if (mSpecifiedFileButton.getSelection())
        {
            // The specified license file must be given and must exist.
            if (getSpecifiedLicenseFile().length() == 0)
            {
                // An empty path is shown as a normal prompt rather than an error, and any earlier
                // error is cleared.
                setMessage(MessageUtil.getString("LicensePage.LicenseFileNotSpecified"));
                setErrorMessage(null);
                return false;
            }
            File aFile = new File(getSpecifiedLicenseFile());
            // A directory fails here just like a missing path, since the path must name an
            // existing regular file.
            if (!aFile.exists() || !aFile.isFile())
            {
                setMessage(null);
                setErrorMessage(MessageUtil.getString("LicensePage.NotFound"));
                return false;
            }
        }
        // Both messages are cleared so an earlier prompt or error does not stay once the input is
        // accepted.
        setMessage(null);
        setErrorMessage(null);
        return true;
    }
}
