package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Wizard that creates a project for a new or existing federated database.
 *
 */
public class FdProjectWizard extends Wizard implements INewWizard {

	private FdProjectPage mFdProjectPage;
	private WizardNewProjectCreationPage mCreationPage;
	private IProject mProject;
	private String mBootfile;

	/**
	 * Creates the wizard with an empty boot file; the wizard shows a progress monitor.
	 */
	public FdProjectWizard() {
		mBootfile = "";
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Creates the wizard for the given boot file; the wizard shows a progress monitor.
	 * @param bootfile
	 */
	public FdProjectWizard(String bootfile) {
		this.mBootfile = bootfile;
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Returns the runnable 
	 * @return IRunnableWithProgress
	 */
	public IRunnableWithProgress getRunnable() {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				monitor.beginTask(MessageUtil.getString("FdProjectWizard.CreationOperation.Description"), 5);
				try {
					IProject project = createProject(new SubProgressMonitor(monitor, 3));					
					configureProject(project, new SubProgressMonitor(monitor, 1));
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
	}

	/**
	 * Creates the project
	 * @param monitor
	 * @return the created project
	 * @throws CoreException
	 */
	private IProject createProject(IProgressMonitor monitor) throws CoreException {
		try {
			IProgressMonitor dummyMonitor = new SubProgressMonitor(monitor, 1);
			dummyMonitor.beginTask("Dummy", 1);
			dummyMonitor.done();
			
			String bootFile = mFdProjectPage.getBootFile();
			if (mFdProjectPage.newFdSelected()) {
				IProgressMonitor newFdMonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
				try {
					newFdMonitor.beginTask(MessageUtil.getString("FdProjectWizard.CreationOperation.NewFd"), 2);
					newFd(mFdProjectPage.getFDName(), mFdProjectPage.getSystemDbHost(), mFdProjectPage.getSystemDbDir(),
						mFdProjectPage.getJournalDirHost(), mFdProjectPage.getJournalDir(),
						mFdProjectPage.getLockServerHost());
				} finally {
					newFdMonitor.done();
				}
			} else {
				monitor.worked(1);
			}

			
			if (getPageCount() == 1) {
				addPage(mCreationPage);
				getContainer().showPage(mCreationPage);
			}
			
		mProject = mCreationPage.getProjectHandle();
		IPath projectLocation = mCreationPage.getLocationPath();
		FdProject.createProject(mProject, projectLocation, new SubProgressMonitor(monitor, 2), bootFile);
			
		} finally {
			monitor.done();
		}
		return mProject;
	}
	
	/***
	 * Adds the Fd project nature to the project.
	 * @param project
	 * @param monitor
	 */
	private void configureProject(IProject project, IProgressMonitor monitor) throws CoreException, InterruptedException {
		FdProject.addNature(project, monitor);
	}

	/**
	 * Overrides super class method.  Called when user presses finish.
	 */
	public boolean performFinish() {
		boolean isSuccessful = true;
		IRunnableWithProgress op = new WorkspaceModifyDelegatingOperation(getRunnable());
		try {
			getContainer().run(false, true, op);	
		} catch (InvocationTargetException e) {
			String title = MessageUtil.getString("FdProjectWizard.Error.Title");
			String message = MessageUtil.getString("FdProjectWizard.Error.Message");
			ExceptionHandler.handle(e, getShell(), title, message);
			isSuccessful = false;
		} catch (InterruptedException e) {
			isSuccessful = false;
		}
		
		return isSuccessful;
	}

	/**
	 * Overrides super class method
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(MessageUtil.getString("FdProjectWizard.Title"));
	}

	/**
	 * Overrides super class method to create the WizardNewProjectCreationPage
	 * and add the FdProjectPage to the page list.
	 */
	public void addPages() {
		super.addPages();
		mCreationPage = new WizardNewProjectCreationPage("WizardNewProjectCreationPage");
		mCreationPage.setTitle(MessageUtil.getString("FdProjectWizard.CreationPage.Title"));			
		mCreationPage.setDescription(MessageUtil.getString("FdProjectWizard.CreationPage.Description"));
			
		mFdProjectPage = new FdProjectPage("FdProjectPage", mCreationPage, this);
		addPage(mFdProjectPage);
	}

	/**
	 * Overrides super class method to determine when finish button should be enabled.
	 */
	public boolean canFinish() {
		return mFdProjectPage.isPageComplete() && mCreationPage.isPageComplete();
	}
	
	/**
	 * Create a new fd
	 * @param fdName
	 * @param systemDbHost
	 * @param fdDirPath
	 * @param journalDirHost
	 * @param journalDir
	 * @param lockServerHost
	 * @throws CoreException 
	 */
	public static void newFd(String fdName, String systemDbHost, String fdDirPath, String journalDirHost, String journalDir, String lockServerHost) throws CoreException {

		ProcessRunResult runResult = null;

		List<String> cmdList = new ArrayList<String>();

		cmdList.add("objy");
		cmdList.add("CreateFd");
		cmdList.add("-fdname");
		cmdList.add(fdName);

		// if lockServerHost specified, add to command generation list
		if ((lockServerHost != null) && (lockServerHost.length() > 0)){
			cmdList.add("-lockserverhost");
			cmdList.add(lockServerHost);
		} 

		// if systemDbHost specified, add to command generation list
		if ((systemDbHost != null) && (systemDbHost.length() > 0)){
			cmdList.add("-fddirhost");
			cmdList.add(systemDbHost);
		} 

		// if fdDirPath specified, add to command generation list
		if ((fdDirPath != null) && (fdDirPath.length() > 0)){
			cmdList.add("-fddirpath");
			cmdList.add(fdDirPath);
		} 

		// if journalDirHost specified, add to command generation list
		if ((journalDirHost != null) && (journalDirHost.length() > 0)){
			cmdList.add("-jnldirhost");
			cmdList.add(journalDirHost);
		} 

		// if journalDir specified, add to command generation list
		if ((journalDir != null) && (journalDir.length() > 0)){
			cmdList.add("-jnldirpath");
			cmdList.add(journalDir);
		} 

		String[] cmdArray = new String[cmdList.size()];
		cmdList.toArray(cmdArray);

		try {
			runResult = ProcessRunner.run(cmdArray);	
		} catch (IOException e) {
			Status status = new Status(IStatus.ERROR, "com.dorvevik.assist.core", 0,
					"Error executing objy CreateFd process", null);
			throw new CoreException(status);
		}

		// Check for errors
		if (runResult.getStderr().length() > 0) {
			Status status = new Status(IStatus.ERROR, "com.dorvevik.assist.core", 0,
					"Error executing objy CreateFd process: " + runResult.getStderr(), null);
			throw new CoreException(status);
		}

		// Check for success confirmation message from Objectivity
		if (runResult.getStdout().indexOf("Federated Database successfully created") == -1) {
			Status status = new Status(IStatus.ERROR, "com.dorvevik.assist.core", 0,
					"Error executing objy CreateFd process: " + runResult.getStdout(), null);
			throw new CoreException(status);
		}
	}

	/**
	 * Initialize the pages
	 */
	public boolean initPages() {
		boolean ok = mFdProjectPage.setBootfile(mBootfile);
		if (ok) {
			mFdProjectPage.handleEvent(null);
		}
		return ok;
	}
	
	/**
	 * Return the FdProjectPage
	 * @return the FdProjectPage
	 */
	public FdProjectPage getFdProjectPage() {
		return mFdProjectPage;
	}
	
	/**
	 * Return the WizardNewProjectCreationPage
	 * @param fdPage
	 * @return the WizardNewProjectCreationPage
	 */
	public WizardNewProjectCreationPage getNextPage(FdProjectPage fdPage) {
		return mCreationPage;
	}
	
	/**
	 * Return true
	 */
	public boolean needsPreviousAndNextButtons() {
		return true;
	}
	

}
