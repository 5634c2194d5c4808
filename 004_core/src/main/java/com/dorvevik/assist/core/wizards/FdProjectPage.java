/*
 * A wizard page where the user either names an existing boot file or, in read-write connection
 * mode, describes a new one through an ApSpecification composite. Both radio buttons and the boot
 * file text send their events to handleEvent. That method refreshes which controls are enabled and
 * revalidates the selected branch. Until the project creation page joins the wizard, it also
 * copies a name derived from the boot file into that page. getNextPage adds the creation page the
 * first time it is asked. mLastSystemName holds the name last pushed there, so repeated events do
 * not reset it.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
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
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * The page registers itself as the SWT listener for the radio selections and boot file text edits.
 */
public class FdProjectPage extends WizardPage implements Listener {
	
	private Text mExistingFdBootFileText;
	private Button mExistingFdBootFileBrowse;
	private final Wizard mWizard;
	private final WizardNewProjectCreationPage mCreationPage;
	private Button mExistingFdButton;
	private Button mNewFdButton;
	/**
	 * The last project name pushed into the creation page; a name equal to it is not pushed again.
	 */
	private String mLastSystemName;
	
	private ApSpecification mApSpecificationComposite;
	
	public FdProjectPage(String pageName, WizardNewProjectCreationPage creationPage, Wizard wizard) {
		super(pageName);
		mCreationPage = creationPage;
		mWizard = wizard;
		setPageComplete(false);
		setTitle(MessageUtil.getString("FdProjectPage.Title"));
		
		// Built before any widgets exist; its own controls are created only by
		// createNewFdControls.
		mApSpecificationComposite = new ApSpecification(this, ".fdb", true, true);

	}
	
	/**
	 * Reads the trimmed text while the existing-file radio is selected, which is the default;
	 * otherwise it asks the composite.
	 */
	public String getBootFile() {
		if (mExistingFdButton.getSelection()) {
			return mExistingFdBootFileText.getText().trim();
		} else {
			return mApSpecificationComposite.getBootFile();
		}
	}

	public String getBootFileHost() {
		return mApSpecificationComposite.getBootFileHost();
	}

	public void setInitialControlStates() {
		setEnables();
		mApSpecificationComposite.setInitialControlStates();
	}
	
	public String getJournalDir() {
		return mApSpecificationComposite.getJournalDir();
	}

	public String getJournalDirHost() {
		return mApSpecificationComposite.getJournalDirHost();
	}

	public String getLockServerHost() {
		return mApSpecificationComposite.getLockServerHost();
	}
	
	/**
	 * A page count of 1 means only this page has been added, so the creation page is appended once
	 * and then always returned as the next page.
	 */
	public IWizardPage getNextPage() {
		if (mWizard.getPageCount() == 1) {
			mWizard.addPage(mCreationPage);
		}
		return mCreationPage;
	}
	
	public String getSystemDbDir() {
		return mApSpecificationComposite.getSystemDbDir();
	}
	
	public String getSystemDbHost() {
		return mApSpecificationComposite.getSystemDbHost();
	}
	
	public String getFDName() {
		return mApSpecificationComposite.getFDName();
	}
	

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			mExistingFdBootFileText.setFocus();
		}
	}

	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(2, false));

		createExistingControls(composite);
		// In read-only mode the new-database group is never built, so mNewFdButton stays null;
		// newFdSelected and setEnables check for that.
		if (CorePlugin.isConnectionModeReadWrite()) {
			createNewFdControls(composite);
			setInitialControlStates();
		}
	}

	/**
	 * Enablement is updated before validation so the page checks the branch just chosen. The
	 * project name is seeded only while the creation page has not yet been added.
	 * FdProjectWizard.initPages also calls this with a null event.
	 */
	public void handleEvent(Event event) {
		setEnables();
		setPageComplete(validatePage());
		if (mWizard.getPageCount() == 1) {
			setCreationPageProjectName();
		}
	}
	
	/**
	 * For example, "/data/sys.boot" becomes "/data/sys" and then "sys". An empty string gives a
	 * path with no segments, so lastSegment returns null.
	 */
	public String getProjectNameFromBootfileName(String bootfile) {
		IPath bootFilePath = new Path(bootfile);
		IPath bootFilePathWithoutExtention = bootFilePath.removeFileExtension();
		return bootFilePathWithoutExtention.lastSegment();
	}
	
	public void setCreationPageProjectName() {
		String systemName = getProjectNameFromBootfileName(getBootFile());
		// A null name, or one equal to the last pushed name, leaves the creation page untouched.
		if (systemName != null &&
				(mLastSystemName == null || !systemName.equals(mLastSystemName)))
		{
			mLastSystemName = systemName;
			mCreationPage.setInitialProjectName(systemName);
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// A name the workspace rejects, or one whose project already exists, marks the
			// creation page incomplete and clears its initial name.
			IStatus nameStatus = workspace.validateName(systemName, IResource.PROJECT);
			IProject project = mCreationPage.getProjectHandle();
			boolean goodProjectName = nameStatus.isOK() && ! project.exists(); 
			mCreationPage.setPageComplete(goodProjectName);
			if (! goodProjectName) {
				mCreationPage.setInitialProjectName(null);
			}
			// The completeness of another page may have changed, so the container's Next and
			// Finish buttons are refreshed.
			getContainer().updateButtons();
		}
	}
	
	public boolean newFdSelected() {
		return mNewFdButton != null && mNewFdButton.getSelection();
	}
	
	/**
	 * The browse button and text follow the existing-file radio, and the composite follows the
	 * new-database radio when that radio exists.
	 */
	private void setEnables() {
		mExistingFdBootFileBrowse.setEnabled(mExistingFdButton.getSelection());
		mExistingFdBootFileText.setEnabled(mExistingFdButton.getSelection());
		if (mNewFdButton != null) {
			mApSpecificationComposite.setEnabled(mNewFdButton.getSelection());
		}
	}

	private void addLabel(Composite parent, String textKey) {
		Label label = new Label(parent, SWT.RIGHT);
		label.setText(MessageUtil.getString(textKey));
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	}

	private void createExistingControls(Composite composite) {
		mExistingFdButton = new Button(composite, SWT.RADIO);
		// Preselecting this radio makes the existing-file branch the default for getBootFile and
		// validatePage.
		mExistingFdButton.setSelection(true);
		mExistingFdButton.addListener(SWT.Selection, this);
		
		Group group = new Group(composite, SWT.NONE);
		group.setText(MessageUtil.getString("FdProjectPage.ExistingFd"));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(createGridLayout(3));
		
		addLabel(group, "FdProjectPage.BootFile");
		mExistingFdBootFileText = createText(group);
		mExistingFdBootFileBrowse = new Button(group, SWT.PUSH);
		mExistingFdBootFileBrowse.setText(MessageUtil.getString("FdProjectPage.Browse"));
		mExistingFdBootFileBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onBrowseForBootFile();
			}
		});
	}
	
	private GridLayout createGridLayout(int numberOfColumns) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		layout.numColumns = numberOfColumns;
		return layout;
	}

	private void createNewFdControls(Composite composite) {
		mNewFdButton = new Button(composite, SWT.RADIO);
		mNewFdButton.addListener(SWT.Selection, this);
		
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(createGridLayout(3));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(MessageUtil.getString("FdProjectPage.NewFd"));

		mApSpecificationComposite.createControls(group);
	}

	private Text createText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every edit triggers handleEvent, so validation, including running the external check,
		// happens on each keystroke.
		text.addListener(SWT.Modify, this);
		return text;
	}

	private void onBrowseForBootFile() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(MessageUtil.getString("FdProjectPage.BrowseForBootFileDialog.Title"));
		String[] filterExtensions = new String[] { "*.boot", "*.*" };
		dialog.setFilterExtensions(filterExtensions);
		// open returns null on cancel, which leaves the text unchanged.
		String fileName = dialog.open();
		if (fileName != null) {
			mExistingFdBootFileText.setText(fileName);
		}
	}
	
	/**
	 * Runs an external command on the path and accepts the file only if stdout contains the
	 * boot-file marker text. On rejection the info message is cleared and an error is shown
	 * instead.
	 */
	private boolean validateBootFile(String bootfile) {
		ProcessRunResult runResult;
		try {
			String[] cmdArray = new String[] {"oofile", bootfile};
			runResult = ProcessRunner.run(cmdArray);
		} catch (IOException e) {
			// ignore, return true;
			return true;
		}
		if (runResult.getStdout().indexOf("File Type : Boot File") == -1) {
			setMessage(null);
				setErrorMessage(MessageUtil.getString("FdProjectPage.NotABootFile"));
				return false;
			}
		return true;
	}
	
	/**
	 * An empty path produces a prompt message rather than an error. A missing path or a directory
	 * produces an error before the external content check is run. Both messages are cleared only
	 * when every check passes.
	 */
	public boolean validateExistingFd() {
		
		String bootfile = mExistingFdBootFileText.getText().trim();
		if (bootfile.equals("")) {
			setErrorMessage(null);
			setMessage(MessageUtil.getString("FdProjectPage.BootFileEmpty"));
			return false;
		} else {
			File file = new File(bootfile);
			if (!file.exists() || file.isDirectory()) {
				setMessage(null);
				setErrorMessage(MessageUtil.getString("FdProjectPage.BootFileNotExist"));
				return false;
			}
		}

		if (!validateBootFile(bootfile)) {
			return false;
		}
				
		setMessage(null);
		setErrorMessage(null);
		return true;
	}

	/**
	 * Validation is delegated to the composite with this page passed in, and the messages are
	 * cleared only after it succeeds.
	 */
	private boolean validateNewFd() {
		if (! mApSpecificationComposite.validate(this)) {
			return false;
		}
		setErrorMessage(null);
		setMessage(null);
		return true;
	}
	
	private boolean validatePage() {
		if (mExistingFdButton.getSelection()) {
			return validateExistingFd();
		} else {
			return validateNewFd();
		}
	}

	/**
	 * Selects the existing-file branch and fills in the path. FdProjectWizard.initPages calls
	 * this, and its result decides whether handleEvent follows. With the default wizard
	 * constructor the path is empty, so this returns false.
	 */
	public boolean setBootfile(String boot) {
		mExistingFdBootFileText.setText(boot);
		mExistingFdBootFileText.setEnabled(true);
		mExistingFdButton.setSelection(true);
		return validateExistingFd();
	}
	
	/**
	 * Lets a caller preset the name so that setCreationPageProjectName skips pushing an identical
	 * one.
	 */
	public void setLastSystemName(String name) {
		mLastSystemName = name;
	}
	public String getLastSystemName() {
		return mLastSystemName;
	}
}
