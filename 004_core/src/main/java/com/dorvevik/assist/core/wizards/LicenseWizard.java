/*
 * A single-page wizard that, on Finish, runs an external license command against a boot file using
 * the choices made on LicenseWizardPage. The command runs inside a workspace-modify operation. A
 * failure becomes a CoreException wrapped in InvocationTargetException, which performFinish
 * reports through ExceptionHandler.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;

public class LicenseWizard extends Wizard {

	private LicenseWizardPage mWizardPage;

	/**
	 * sets exception and bootfile
	 * 
	 * @param ce
	 * @param bootFile
	 */
	public LicenseWizard(CoreException ce, String bootFile) {
		// The page is built here from the exception and boot file, so it already exists when
		// addPages adds it.
		mWizardPage = new LicenseWizardPage(ce, bootFile);
		setWindowTitle(MessageUtil.getString("LicenseWizard.Title"));
	}

	/**
	 * overrides method in super class. Add wizard page.
	 */
	public void addPages() {
		super.addPages();
		addPage(mWizardPage);
	}

	/**
	 * Called when the finish button is pressed.
	 */
	public boolean performFinish() {
		IRunnableWithProgress op = new WorkspaceModifyDelegatingOperation(
				getRunnable());
		try {
			// The runnable runs without forking and can be cancelled. Returning false on either
			// failure path keeps the wizard open.
			getContainer().run(false, true, op);
			return true;
		} catch (InvocationTargetException e) {
			String title = MessageUtil.getString("LicenseWizard.Error.Title");
			String message = MessageUtil
					.getString("LicenseWizard.Error.Message");
			ExceptionHandler.handle(e, getShell(), title, message);
			return false;
		} catch (InterruptedException e) {
			// Cancellation returns false without showing an error dialog.
			return false;
		}

	}

	/**
	 * Returns the runnable that runs oolicense on the boot file.
	 * 
	 * @return the runnable
	 */
	private IRunnableWithProgress getRunnable() {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				monitor.beginTask(
						MessageUtil
								.getString("LicenseWizard.UpdateOperation.Description"),
						1);
				try {
					ArrayList<String> cmdArray = new ArrayList<String>();
					cmdArray.add("oolicense");
					cmdArray.add("-notitle");
					// The arguments are either the default-source flag or the license file flag
					// plus a path, with the boot file always last, e.g. name, -notitle,
					// -licensefile, path, boot.
					if (mWizardPage.fromDefault()) {
						cmdArray.add("-fromdefault");
					} else {
						cmdArray.add("-licensefile");
						cmdArray.add(mWizardPage.getSpecifiedLicenseFile());
					}
					cmdArray.add(mWizardPage.getBootFile());
					ProcessRunResult runResult = null;
					try {
						// Convert to string array
						String[] cmds = new String[cmdArray.size()];
						for (int index = 0; index < cmds.length; index++) {
							cmds[index] = cmdArray.get(index);
						}
						runResult = ProcessRunner.run(cmds);

					} catch (IOException e) {
						IStatus status = new Status(IStatus.ERROR,
								"com.dorvevik.assist.core", 0,
								"Error executing oolicense process", null);
						throw new CoreException(status);
					}
					// Check standard error for errors
					if (runResult.getStderr().indexOf("Error") != -1) {
						IStatus status = new Status(IStatus.ERROR,
								"com.dorvevik.assist.core", 0, runResult.getStderr(),
								null);
						throw new CoreException(status);
					}

				} catch (CoreException e) {
					// Wrapping lets the container's run method deliver the failure to
					// performFinish's InvocationTargetException handler.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
	}

}
