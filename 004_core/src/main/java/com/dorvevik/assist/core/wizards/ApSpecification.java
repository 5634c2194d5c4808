/*
 * Builds and validates the SWT controls that describe an AP on a wizard page: FD name, system
 * database host and directory, derived boot file and system database file names, journal host and
 * directory, lock server host and, unless a new FD is being created, a partition weight. The
 * caller first calls createControls on a grid composite, then setInitialValues and
 * setInitialControlStates to fill the fields, and later calls validate and the getters. Every text
 * field sends its Modify events here, and handleEvent rebuilds the two derived file names,
 * forwards the event to the enclosing listener and updates which browse buttons are enabled.
 */
package com.dorvevik.assist.core.wizards;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Implements Listener so it can be registered directly as the Modify listener of each text field
 * made by createText.
 */
public class ApSpecification implements Listener
{
	/**
	 * Accepted partition weights run from 1 to 65535 inclusive; validatePartitionWeight rejects
	 * anything outside, and an empty initial weight starts at DEFAULT_PARTITION_WEIGHT.
	 */
	private static final int MIN_PARTITION_WEIGHT = 1;
	private static final int MAX_PARTITION_WEIGHT = 65535;
    private static final int DEFAULT_PARTITION_WEIGHT = 1;
    private Button mBootFileDirButton;
    private Button mJournalDirButton;
    private Button mSystemDbDirButton;
    private Label mBootFileResultLabel;
    private Label mSystemDbFileResultLabel;
    private Listener mEnclosingListener;
    /**
     * Values held from setInitialValues until setInitialControlStates copies them into the
     * controls; a null leaves a field unset, or for hosts and the weight falls back to the local
     * host name or the default weight.
     */
    private String mInitialBootFile;
    private String mInitialBootFileHost;
    private String mInitialJournalDir;
    private String mInitialJournalDirHost;
    private String mInitialLockServerHost;
    private String mInitialPartitionWeight;
    private String mInitialSystemDb;
    private String mInitialSystemDbHost;
    private String mInitialSystemName;
    /**
     * Local host name, looked up in setInitialControlStates and empty if the lookup fails; while
     * it is still null, setEnables does nothing. Host fields are compared with it, ignoring case,
     * to decide whether browsing and local existence checks apply.
     */
    private String mLocalHost;
    private String mSystemDbExtention;
    private Text mBootFileDirText;
	private Text mBootFileHostText;
    private Text mJournalDirHostText;
	private Text mJournalDirText;
	private Text mLockServerHostText;
    private Text mPartitionWeightText;
	private Text mSystemDbDirText;
	private Text mSystemDbHostText;
    private Text mFDNameText;
    /**
     * mNewAp makes the FD name editable; mNewFd drops the boot file host row and the partition
     * weight field and skips weight validation. Either flag turns on the check that the boot file
     * and system database do not already exist.
     */
    private boolean mNewAp;
    private boolean mNewFd;

    /**
     * Constructs a specification for an AP.
     * 
     * @param enclosingListener
     * @param systemDbExtention
     * @param newAp
     * @param newFd
     */
    public ApSpecification(Listener enclosingListener, String systemDbExtention, boolean newAp, boolean newFd)
    {
        super();
		// handleEvent calls the enclosing listener unconditionally on every field change, so it
		// must be non-null before any text is modified.
		mEnclosingListener = enclosingListener;
        mSystemDbExtention = systemDbExtention;
        mNewAp = newAp;
        mNewFd = newFd;
	}

	public String getBootFile()
	{
        // Returns the derived boot file path shown in the result label, not a value the user
        // typed.
        return mBootFileResultLabel.getText().trim();
	}

	public String getBootFileHost()
	{
		// Without a boot file host field this yields an empty string rather than null.
		if (mBootFileHostText != null)
		{
			return mBootFileHostText.getText().trim();
		}
		else
		{
			return "";
		}
	}

    /**
     * Enables or disables every input at once, skipping the boot file and partition weight
     * controls when they are null; the browse buttons are set directly, without the local-host
     * rule that setEnables applies.
     */
    public void setEnabled(boolean enabled)
    {
		mFDNameText.setEnabled(enabled);
    	mSystemDbHostText.setEnabled(enabled);
    	mSystemDbDirText.setEnabled(enabled);
		mSystemDbDirButton.setEnabled(enabled);
		if (mBootFileHostText != null)
		{
			mBootFileHostText.setEnabled(enabled);
			mBootFileDirText.setEnabled(enabled);
			mBootFileDirButton.setEnabled(enabled);
		}
    	mJournalDirHostText.setEnabled(enabled);
    	mJournalDirText.setEnabled(enabled);
		mJournalDirButton.setEnabled(enabled);
    	mLockServerHostText.setEnabled(enabled);
    	if (mPartitionWeightText != null)
    	{
    		mPartitionWeightText.setEnabled(enabled);
    	}
    }
    
	public void setFocus()
	{
		mFDNameText.setFocus();  // set focus to first item
	}
	
	/**
	 * Sets the initial states of the controls with the values that were 
	 * previously set on the calling wizard page.
	 */
	public void setInitialControlStates()
	{
        // Move the initial values to the user interface controls.
        if (mInitialSystemName != null) 
            mFDNameText.setText(mInitialSystemName);
        
        // The stored boot file path fills the result label and its parent folder fills the
        // directory field; for example /data/fd/sales.boot gives /data/fd.
        if (mInitialBootFile != null)
        {
            mBootFileResultLabel.setText(mInitialBootFile);
            Path path = new Path(mInitialBootFile);
            if (mBootFileDirText != null)
                mBootFileDirText.setText(path.removeLastSegments(1).toOSString());
        }
            
        if (mInitialSystemDb != null)
        {
            mSystemDbFileResultLabel.setText(mInitialSystemDb);
            Path path = new Path(mInitialSystemDb);
            // Setting the directory text fires a Modify event, so handleEvent recomputes both
            // result labels from this directory and the FD name, replacing the label text set just
            // above.
            mSystemDbDirText.setText(path.removeLastSegments(1).toOSString());
        }
            
        if (mInitialJournalDir != null)
            mJournalDirText.setText(mInitialJournalDir);
		
		try
		{
			// The local host name is the fallback for every host field left null by
			// setInitialValues and the reference for the local-only checks; if it cannot be
			// resolved it becomes empty, so only an empty host field would then count as local.
			mLocalHost = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException ex)
		{
			mLocalHost = "";
		}
		if (mBootFileHostText != null)
		{
			if (mInitialBootFileHost != null)
			{
				mBootFileHostText.setText(mInitialBootFileHost);
			}
			else
			{
				mBootFileHostText.setText(mLocalHost);
			}
		}
		if (mInitialSystemDbHost != null)
		{
			mSystemDbHostText.setText(mInitialSystemDbHost);
		}
		else
		{
			mSystemDbHostText.setText(mLocalHost);
		}		
		if (mInitialJournalDirHost != null)
		{
			mJournalDirHostText.setText(mInitialJournalDirHost);
		}
		else
		{
			mJournalDirHostText.setText(mLocalHost);
		}
		if (mInitialLockServerHost != null)
		{
			mLockServerHostText.setText(mInitialLockServerHost);
		}
		else
		{
			mLockServerHostText.setText(mLocalHost);
		}
		if (mPartitionWeightText != null)
		{
			if (mInitialPartitionWeight != null)
			{
				mPartitionWeightText.setText(mInitialPartitionWeight);
			}
			else
			{
				mPartitionWeightText.setText(Integer.toString(DEFAULT_PARTITION_WEIGHT));
			}
		}
		// Runs once mLocalHost is known, so the browse buttons reflect the hosts just filled in.
		setEnables();
	}

    /**
     * Sets the values in the specification for use in associated user interface
     * controls. These values come from the calling page, and are the initial
     * state values for various user interface controls.
     * 
     * @param systemName
     * @param bootFileHost
     * @param bootFile
     * @param systemDbHost
     * @param systemDb
     * @param journalDirHost
     * @param journalDir
     * @param lockServerHost
     * @param partitionWeight
     */
    public void setInitialValues(
		String systemName,
		String bootFileHost,
		String bootFile,
		String systemDbHost,
		String systemDb,
		String journalDirHost,
		String journalDir,
		String lockServerHost,
		String partitionWeight)
    {
        // Only stores the values; nothing reaches the controls until setInitialControlStates runs,
        // so this may be called before the controls exist.
        mInitialSystemName = systemName;
        mInitialBootFileHost = bootFileHost;
        mInitialBootFile = bootFile;
        mInitialSystemDbHost = systemDbHost;
        mInitialSystemDb = systemDb;
        mInitialJournalDirHost = journalDirHost;
        mInitialJournalDir = journalDir;
        mInitialLockServerHost = lockServerHost;
        mInitialPartitionWeight = partitionWeight;
    }
    
	public String getJournalDir()
	{
        return mJournalDirText.getText().trim();
	}

	public String getJournalDirHost()
	{
		return mJournalDirHostText.getText().trim();
	}

	public String getLockServerHost()
	{
        return mLockServerHostText.getText().trim();
	}

	public String getPartitionWeight()
	{
        // Only usable when the controls were created with newFd false, since the partition weight
        // field exists only then; the text is returned unparsed.
        return mPartitionWeightText.getText().trim();
	}

	public String getSystemDb()
	{
		return mSystemDbFileResultLabel.getText().trim();
	}

	public String getSystemDbDir()
	{
        return mSystemDbDirText.getText().trim();
	}

	public String getSystemDbHost()
	{
        return mSystemDbHostText.getText().trim();
	}

    /**
     * Returns the FD name as indicated on the page.
     * 
     * @return the trimmed FD name
     */
	public String getFDName()
    {
        return mFDNameText.getText().trim();
    }

    public void createControls(Composite composite)
    {
        // Rows are added in order, each filling three cells: a label, an input, then a browse
        // button or an empty filler label. The setEnables call here has no effect until
        // setInitialControlStates has set mLocalHost.
        createSystemDbControls(composite);
        createBootFileControls(composite);
        createJournalDirControls(composite);
        createLockServerControls(composite);
        if (!mNewFd)
            createPartitionWeightControls(composite);
        
        setEnables();
    }

    /**
     * Event handling method
     */
    public void handleEvent(Event e)
    {
        // Compute the name on the fly.
        String bootFile =  getCanonicalDir(mSystemDbDirText.getText().trim()) + File.separator + 
            mFDNameText.getText().trim() + ".boot";
        // Both derived names use the canonical system database directory plus the FD name; with
        // directory /data/fd, FD name sales and extension .db, the labels read /data/fd/sales.boot
        // and /data/fd/sales.db. An empty directory resolves against the process working
        // directory.
        mBootFileResultLabel.setText(bootFile);
        
        // Compute the name on the fly.
        String systemDb = getCanonicalDir(mSystemDbDirText.getText().trim()) + File.separator + 
            mFDNameText.getText().trim() + mSystemDbExtention;

        mSystemDbFileResultLabel.setText(systemDb);
        
        /*
         * Propagate the event in case the calling page needs to take action
         * based on this change.
         */
        mEnclosingListener.handleEvent(e);
        
        // Re-evaluated on every change so a browse button is on only while its host field names
        // the local host.
        setEnables();
    }
    
	/**
	 * Checks fields in a fixed order and stops at the first failure, leaving one message on the
	 * page: FD name, system database host and directory, boot file host and directory when
	 * present, absence of the target files for a new AP or FD, journal host and directory, lock
	 * server host, then the weight unless a new FD. Empty fields set a plain message with the
	 * error cleared; bad values set an error message. On an FdProjectPage empty hosts and
	 * directories pass.
	 */
	public boolean validate(WizardPage wizardPage)
	{
		if (!validateFDName(wizardPage))
			return false;
		
		if (!validateHost(wizardPage, mSystemDbHostText, "SystemDbHostEmpty"))
		{
			return false;
		}
		if (!validateDir(wizardPage, mSystemDbDirText, "SystemDbDirEmpty", "SystemDbDirNotExist", mSystemDbHostText.getText()))
		{
			return false;
		}
		if (mBootFileHostText != null) 
		{
			if (!validateHost(wizardPage, mBootFileHostText, "BootFileHostEmpty"))
			{
				return false;
			}
			if (!validateDir(wizardPage, mBootFileDirText, "BootFileDirEmpty", "BootFileDirNotExist", mBootFileHostText.getText()))
			{
				return false;
			}
		}

		if (mNewAp || mNewFd)
		{
			// A new AP/FD must not reuse an existing boot file or system database file.
			if (mBootFileHostText != null)
			{
				if (!validateFile(wizardPage, getBootFile(), "BootFileExists", mBootFileHostText.getText()))
				{
					return false;
				}
			}
			else
			{
				// Without a boot file host field the boot file is checked as if it were on the
				// local host.
				if (!validateFile(wizardPage, getBootFile(), "BootFileExists", mLocalHost))
				{
					return false;
				}
			}
				
			if (!validateFile(wizardPage, getSystemDb(), "SystemDbFileExists", mSystemDbHostText.getText()))
			{
				return false;
			}
		}
		if (!validateHost(wizardPage, mJournalDirHostText, "JournalDirHostEmpty"))
		{
			return false;
		}
		if (!validateDir(wizardPage, mJournalDirText, "JournalDirEmpty", "JournalDirNotExist", mJournalDirHostText.getText()))
		{
			return false;
		}
		if (!validateHost(wizardPage, mLockServerHostText, "LockServerHostEmpty"))
		{
			return false;
		}
		if (!mNewFd && !validatePartitionWeight(wizardPage))
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Canonical form resolves relative parts and links; if that fails the absolute path is used
	 * instead, so a path string is always returned.
	 */
	private String getCanonicalDir(String dir)
	{
		File path = new File(dir);
		String pathName = null;
		try
		{
			pathName = path.getCanonicalPath();
		}
		catch (IOException e)
		{
			// We're ok if we don't get a canonical path. It doesn't really matter.
			pathName = path.getAbsolutePath();
		}
		return pathName;
	}
	
	/**
	 * Each browse button opens a local directory dialog, so it is enabled only when its host text
	 * equals the local host name ignoring case, e.g. MYHOST matches myhost; null buttons and
	 * fields are skipped.
	 */
	private void setEnables()
	{
		if (mLocalHost != null)
		{
			if (mBootFileDirButton != null && mBootFileHostText != null)
			{
				mBootFileDirButton.setEnabled(mBootFileHostText.getText().equalsIgnoreCase(mLocalHost));
			}
			if (mJournalDirButton != null && mJournalDirHostText != null)
			{
				mJournalDirButton.setEnabled(mJournalDirHostText.getText().equalsIgnoreCase(mLocalHost));
			}
			if (mSystemDbDirButton != null && mSystemDbHostText != null)
			{
				mSystemDbDirButton.setEnabled(mSystemDbHostText.getText().equalsIgnoreCase(mLocalHost));
			}
		}
	}
	
	private void addLabel(Composite parent, String textKey)
	{
		Label label = new Label(parent, SWT.RIGHT);
		// Text comes from the message bundle under the ApSpecification prefix, e.g. key JournalDir
		// reads ApSpecification.JournalDir.
		label.setText(MessageUtil.getString("ApSpecification." + textKey));
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	}

	private void createBootFileControls(Composite composite)
	{
		// The two empty labels fill the rest of the boot file host row, since no input is created
		// for it here.
		if (!mNewFd)
		{
			addLabel(composite, "BootFileHost");
			new Label(composite, SWT.NONE);
			new Label(composite, SWT.NONE);
		}
        addLabel(composite, "BootFileResult");
        mBootFileResultLabel = new Label(composite, SWT.BORDER);
		GridData gridData = new GridData();
		// The result label spans the input and button columns.
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		mBootFileResultLabel.setLayoutData(gridData);
	}

	private void createJournalDirControls(Composite composite)
	{
		addLabel(composite, "JournalDirHost");
		mJournalDirHostText = createText(composite);
		new Label(composite, SWT.NONE);
		
		addLabel(composite, "JournalDir");
		mJournalDirText = createText(composite);
		mJournalDirButton = new Button(composite, SWT.PUSH);
		mJournalDirButton.setText(MessageUtil.getString("ApSpecification.Browse"));
		mJournalDirButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				onBrowseDirectory(
					mJournalDirText,
					"ApSpecification.BrowseForJournalDirDialog.Title");
			}
		});
	}
	
	private void createLockServerControls(Composite composite)
	{
		addLabel(composite, "LockServer");
		mLockServerHostText = createText(composite);
		new Label(composite, SWT.NONE);
	}
	
	private void createPartitionWeightControls(Composite composite)
	{
		addLabel(composite, "PartitionWeight");
		mPartitionWeightText = createText(composite);
		new Label(composite, SWT.NONE);
	}
	
	private void createSystemDbControls(Composite composite)
	{
		addLabel(composite, "FdSystemName");
		mFDNameText = createText(composite);
		// The FD name is editable only for a new AP.
		mFDNameText.setEnabled(mNewAp);

		new Label(composite, SWT.NONE);
		
		addLabel(composite, "SystemDbHost");
		mSystemDbHostText = createText(composite);						
		new Label(composite, SWT.NONE);

		addLabel(composite, "FdSystemDbDir");
		mSystemDbDirText = createText(composite);
		mSystemDbDirButton = new Button(composite, SWT.PUSH);
		mSystemDbDirButton.setText(MessageUtil.getString("ApSpecification.Browse"));
		mSystemDbDirButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				onBrowseDirectory(
					mSystemDbDirText,
					"ApSpecification.BrowseForSystemDbDirDialog.Title");
			}
		});

		addLabel(composite, "FdSystemDbResult");
		mSystemDbFileResultLabel = new Label(composite, SWT.BORDER);
		GridData systemDbFileResultLabelGridData = new GridData();
		systemDbFileResultLabelGridData.horizontalSpan = 2;
		systemDbFileResultLabelGridData.horizontalAlignment = GridData.FILL;
		mSystemDbFileResultLabel.setLayoutData(systemDbFileResultLabelGridData);
	}

	private Text createText(Composite parent)
	{
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);	
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Registering this object for Modify makes every typed change run handleEvent.
		text.addListener(SWT.Modify, this);
		return text;
	}

	private boolean dirExists(String dir)
	{
		File file = new File(dir);
		// exists alone would also accept a plain file.
		return file.exists() && file.isDirectory();
	}

	/**
	 * @param textControlToUpdate
	 * @param titleKey
	 */
	private void onBrowseDirectory(Text textControlToUpdate, String titleKey)
	{
		DirectoryDialog dialog = new DirectoryDialog(textControlToUpdate.getShell());
		dialog.setMessage(MessageUtil.getString(titleKey));
		String dirName = textControlToUpdate.getText().trim();
		// The dialog starts at the current field value only when that path exists; an empty or
		// missing path leaves the dialog's own default.
		if (!dirName.equals(""))
		{
			File path = new File(dirName);
			if (path.exists())
			{
				// Getting a path allows us to use the "toOSString" method, which is what we want 
				// for browsing. Otherwise we'd have to do all the conversion ourselves.
				dialog.setFilterPath((new Path(dirName)).toOSString());
			}
		}
		String selectedDirectory = dialog.open();
		// Cancelling returns null and changes nothing. A chosen directory also fills whichever
		// other directory fields are still empty, so picking one location seeds the rest.
		if (selectedDirectory != null)
		{
			textControlToUpdate.setText(selectedDirectory);
			if (mSystemDbDirText.getText().equals(""))
			{
				mSystemDbDirText.setText(selectedDirectory);
			}
			if (mBootFileDirText != null && mBootFileDirText.getText().equals(""))
			{
				mBootFileDirText.setText(selectedDirectory);
			}
			if (mJournalDirText.getText().equals(""))
			{
				mJournalDirText.setText(selectedDirectory);
			}	
		}
	}

	private boolean validateDir(WizardPage wizardPage, Text dirText, String emptyMsg, String notExistMsg, String host)
	{
		String dir = dirText.getText().trim();
		if (dir.equals(""))
		{
			// An empty value is accepted on the FD project page.
			if (wizardPage instanceof FdProjectPage)
			{
				return true;
			}
			else
			{
				wizardPage.setErrorMessage(null);
				wizardPage.setMessage(MessageUtil.getString("ApSpecification." + emptyMsg));
				return false;
			}
		}
		// Existence can only be checked through the local file system, so directories on another
		// host pass unchecked.
		if (host.equalsIgnoreCase(mLocalHost))
		{
			if (!dirExists(dir))
			{
				wizardPage.setMessage(null);
				wizardPage.setErrorMessage(MessageUtil.getString("ApSpecification." + notExistMsg));
				return false;
			}
		}
		return true;
	}
	
	private boolean validateFile(WizardPage wizardPage, String fileName, String existMsg, String host)
	{
		// Same local-only rule as validateDir: a file on another host is never checked, and
		// locally any existing path, file or directory, fails.
		if (!host.equalsIgnoreCase(mLocalHost))
		{
			return true;
		}
		File file = new File(fileName);
		if (file.exists())
		{
			wizardPage.setMessage(null);
			wizardPage.setErrorMessage(MessageUtil.getString("ApSpecification." + existMsg));
			return false;
		}
		return true;
	}

	private boolean validateHost(WizardPage wizardPage, Text hostText, String emptyMsgKey)
	{
		String host = hostText.getText().trim();
		if (host.equals(""))
		{
			// An empty value is accepted on the FD project page.
			if (wizardPage instanceof FdProjectPage)
			{
				return true;
			}
			else
			{
				wizardPage.setErrorMessage(null);
				wizardPage.setMessage(MessageUtil.getString("ApSpecification." + emptyMsgKey));
				return false;
			}
		}
		return true;
	}
	
	private boolean validatePartitionWeight(WizardPage wizardPage)
	{
        String partitionWeightStr = mPartitionWeightText.getText().trim();

        if (partitionWeightStr.equals(""))
        {
            wizardPage.setErrorMessage(null);
            wizardPage.setMessage(MessageUtil.getString("ApSpecification.PartitionWeightEmpty"));
            return false;
        }
        else
        {
        	int val;
        	try
        	{
        		// Non-numeric text or values beyond int range make parseInt throw and are reported
        		// as invalid; e.g. abc is invalid, 0 and 70000 are out of range, 512 passes.
        		val = Integer.parseInt(partitionWeightStr);
        	}
        	catch (RuntimeException e)
        	{
                wizardPage.setMessage(null);
                wizardPage.setErrorMessage(MessageUtil.getString("ApSpecification.PartitionWeightInvalid"));
                return false;
        	}
        	if (val < MIN_PARTITION_WEIGHT || val > MAX_PARTITION_WEIGHT)
        	{
                wizardPage.setMessage(null);
                wizardPage.setErrorMessage(MessageUtil.getString("ApSpecification.PartitionWeightOutOfRange"));
                return false;
        	}
        }
        return true;
	}

	private boolean validateFDName(WizardPage wizardPage)
	{
		/* FIXME: We should validate that the FD name is legal. */
		String fdName = mFDNameText.getText().trim();
		if (fdName.equals(""))
		{
			wizardPage.setErrorMessage(null);
			wizardPage.setMessage(MessageUtil.getString("ApSpecification.FDNameEmpty"));
			return false;
		}
		return true;
	}
}
