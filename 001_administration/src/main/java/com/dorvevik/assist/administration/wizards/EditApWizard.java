/*
 * Edits an existing AP by running the external oochange tool. init takes the AP component from the
 * selection and records its current hosts, directories, lock server and weight. addPages fills an
 * ApSpecificationWizardPage with the AP's attributes, so init must run before addPages. On finish,
 * an EditApCommand goes through CommandProcessor inside the container's run. The command compares
 * the page's values with the recorded ones and passes oochange only the options that changed, then
 * the project's boot file. Any "error" text on stderr becomes a CoreException, which is shown to
 * the user and followed by a refresh of the AP.
 */
package com.dorvevik.assist.administration.wizards;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.actions.Refresh;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Wizard used for updating an Ap.
 */
public class EditApWizard
    extends Wizard
    implements INewWizard {

    /**
     * Ap specification page.
     */
    private ApSpecificationWizardPage mApSpecificationWizardPage;

    /**
     * Dom component for the Ap being edited.
     */
    private IDomComponent mAp;

    /**
     * System name of AP.
     */
    private String mSystemName;

    /**
     * Current host of the boot file.
     */
    private String mBootFileHost;

    /**
     * Current path of boot file.
     */
    private String mBootFilePath;

    /**
     * Current host of the system file.
     */
    private String mDbHost;

    /**
     * Current path of system file.
     */
    private String mDbPath;

    /**
     * Current host of the journal directory.
     */
    private String mJnlDirHost;

    /**
     * Current path of the journal directory.
     */
    private String mJnlDirPath;

    /**
     * Current host of the lock server.
     */
    private String mLockServerHost;

    /**
     * Current partiion weight.
     */
    private String mPartitionWeight;

    /**
     * Class constructor.
     */
    public EditApWizard() {
        super();
        // performFinish runs the update through getContainer().run, so the container needs a
        // progress monitor.
        setNeedsProgressMonitor(true);
    }

    /**
     * @see Wizard#addPages()
     */
    public void addPages() {
        super.addPages();

        // Add page used for collecting user input.
        try {
            // Every attribute is read here, so any CoreException skips the page entirely.
            // mApSpecificationWizardPage then stays null and performFinish returns false. mAp must
            // already be set by init, since only CoreException is caught.
            mApSpecificationWizardPage =
                new ApSpecificationWizardPage("ApSpecificationWizardPage",
                                                          mAp.getAttribute("systemName"),
                                                          mAp
                                                              .getAttribute("bootFileHost"),
                                                          mAp
                                                              .getAttribute("bootFile"),
                                                          mAp
                                                              .getAttribute("sysDbHost"),
                                                          mAp
                                                              .getAttribute("sysDbFile"),
                                                          mAp
                                                              .getAttribute("jnlDirHost"),
                                                          mAp
                                                              .getAttribute("jnlDir"),
                                                          mAp
                                                              .getAttribute("lockServerHost"),
                                                          mAp
                                                              .getAttribute("partitionWeight"),
                                                          false);

            addPage(mApSpecificationWizardPage);
        } catch (CoreException e) {
            ExceptionHandler.handle(e, getShell(),
                                    MessageUtil.getString("EditApWizard.Error.Title"),
                                    MessageUtil.getString("EditApWizard.Error.Message"));
        }
    }

    /**
     * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // Only the first selected element is edited, and it must be an IDomComponent or the cast
        // throws.
        mAp = (IDomComponent) selection.getFirstElement();
        setWindowTitle(MessageUtil.getString("EditApWizard.Title"));

        try {
            mBootFileHost = mAp.getAttribute("bootFileHost");

            // Only the directory of the boot file is kept, e.g. "/data/ap1/boot" gives
            // "/data/ap1". EditApCommand derives the page value the same way, so the two
            // directories are what get compared.
            String bootFile = mAp.getAttribute("bootFile");
            IPath path = new Path(bootFile);
            mBootFilePath = path.removeLastSegments(1).toOSString();

            mDbHost = mAp.getAttribute("sysDbHost");

            // The system database file is reduced to its directory in the same way as the boot
            // file.
            String dbFile = mAp.getAttribute("sysDbFile");
            path = new Path(dbFile);
            mDbPath = path.removeLastSegments(1).toOSString();

            mJnlDirHost = mAp.getAttribute("jnlDirHost");
            // The journal path is kept whole because it is itself a directory, and it is compared
            // whole later.
            mJnlDirPath = mAp.getAttribute("jnlDir");
            mLockServerHost = mAp.getAttribute("lockServerHost");
            mPartitionWeight = mAp.getAttribute("partitionWeight");
            mSystemName = mAp.getAttribute("systemName");
        } catch (CoreException e) {
            mBootFileHost = null;
            mBootFilePath = null;
            mDbHost = null;
            mDbPath = null;
            mJnlDirHost = null;
            mJnlDirPath = null;
            mLockServerHost = null;
            mPartitionWeight = null;
            mSystemName = null;
        }
    }

    /**
     * This method is automatically called to save the Wizard's state.
     *
     * @return
     *      True if the finish was successful, otherwise false.
     */
    public boolean performFinish() {
        // The page is null when addPages could not read the AP's attributes, so there is nothing
        // to submit.
        if (mApSpecificationWizardPage == null) {
            return false;
        }

        IRunnableWithProgress op = getRunnable();

        try {
            // fork is false, so the runnable runs on the calling UI thread; cancelable is true. A
            // CoreException from the command arrives here wrapped in an InvocationTargetException.
            getContainer().run(false, true, op);
        } catch (InvocationTargetException e) {
            String title = MessageUtil
                .getString("EditApWizard.Error.Title");
            String message = MessageUtil.getString("EditApWizard.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);

            // After a failed update, the AP component in the active part is refreshed so the view
            // shows its real state, not the values the user typed. Returning false keeps the
            // wizard open.
            IWorkbenchPart workbenchPart =
                CorePlugin.getActivePage().getActivePart();
            Refresh refresh = new Refresh(workbenchPart, mAp, false);
            refresh.performRefresh();

            return false;
        } catch (InterruptedException e) {
            // Do nothing.
            return false;
        }

        return true;
    }

    /**
     * Returns the runnable that is called when the Wizard
     * is finished.
     *
     * @return
     *      Runnable that is called when the Wizard
     *      is finished.
     */
    private IRunnableWithProgress getRunnable() {
        return new IRunnableWithProgress() {
            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
             */
            public void run(IProgressMonitor monitor)
                throws InvocationTargetException,
                    InterruptedException {
                IProgressMonitor m = monitor;

                // The container may pass null, so a NullProgressMonitor keeps the beginTask and
                // done calls valid.
                if (m == null) {
                    m = new NullProgressMonitor();
                }

                // The task has a single unit of work, and done in the finally block closes it on
                // success or failure.
                m.beginTask(MessageUtil
                    .getString("EditApWizard.UpdateOperation.Description"), 1);

                try {
                    // The command runs first, then CommandProcessor.startup. The VALUE_CHANGE
                    // event on the AP is sent only if both complete without a CoreException.
                    CommandProcessor.execute(new EditApCommand());
                    CommandProcessor.startup();
                    mAp.dispatchEvent(new Event(mAp, IEvent.VALUE_CHANGE));
                } catch (CoreException e) {
                    // CoreException is wrapped because run may only throw
                    // InvocationTargetException or InterruptedException; performFinish unwraps it
                    // for the error dialog.
                    throw new InvocationTargetException(e);
                } finally {
                    m.done();
                }
            }
        };
    }

    /**
     * Command that handles editing of an AP.
     */
    private class EditApCommand
        extends Command {
        /*
         * (non-Javadoc)
         *
         * @see com.dorvevik.assist.core.model.Command#getName()
         */
        public String getName() {
            return "Edit AP";
        }

        /*
         * (non-Javadoc)
         *
         * @see com.dorvevik.assist.core.model.Command#execute()
         */
        public void execute()
            throws CoreException {
            // The page's values are read when the command executes, after the user pressed Finish.
            String bootFileHost = mApSpecificationWizardPage
                .getBootFileHost();
            String bootFile = mApSpecificationWizardPage.getBootFile();
            IPath path = new Path(bootFile);
            String bootFilePath = path.removeLastSegments(1).toOSString();

            String sysDbHost = mApSpecificationWizardPage.getSystemDbHost();

            String sysDbFile = mApSpecificationWizardPage.getSystemDb();
            path = new Path(sysDbFile);

            String sysDbPath = path.removeLastSegments(1).toOSString();

            String jnlDirHost = mApSpecificationWizardPage.getJournalDirHost();
            String jnlDir = mApSpecificationWizardPage.getJournalDir();
            String lockServerHost = mApSpecificationWizardPage
                .getLockServerHost();
            String partitionWeight = mApSpecificationWizardPage
                .getPartitionWeight();

            // Hosts are compared without case and paths with case. For example, "DBHOST" against
            // "dbhost" in the same directory is not a move, while "/a/b" against "/a/c" is.
            boolean bootFileMoved = !bootFileHost.equalsIgnoreCase(mBootFileHost)
                                    || !bootFilePath.equals(mBootFilePath);

            boolean sysDbMoved = !sysDbHost.equalsIgnoreCase(mDbHost)
                                 || !sysDbPath.equals(mDbPath);

            // The journal directory is compared as a full path, matching how mJnlDirPath was
            // stored.
            boolean jnlDirMoved = !jnlDirHost.equalsIgnoreCase(mJnlDirHost)
                                  || !jnlDir.equals(mJnlDirPath);

            boolean lcokServerChanged = !lockServerHost
                .equalsIgnoreCase(mLockServerHost);
            boolean weightChanged = !partitionWeight.equals(mPartitionWeight);

            // The argument list always starts with the tool name, -notitle and -ap with the
            // recorded system name. If only the weight changed from "1" to "5", the list becomes
            // oochange, -notitle, -ap, name, -weight, 5, bootfile.
            List cmdArray = new ArrayList();
            cmdArray.add("oochange");
            cmdArray.add("-notitle");
            cmdArray.add("-ap");

            // The recorded name is used, not the page's, since the AP's system name identifies
            // what oochange updates.
            cmdArray.add(mSystemName);

            if (lcokServerChanged) {
                cmdArray.add("-lockserverhost");
                cmdArray.add(lockServerHost);
            }

            // Detection uses the directory, but the full file path from the page is what gets
            // passed.
            if (bootFileMoved) {
                cmdArray.add("-bootfilehost");
                cmdArray.add(bootFileHost);
                cmdArray.add("-bootfilepath");
                cmdArray.add(bootFile);
            }

            if (sysDbMoved) {
                cmdArray.add("-sysfilehost");
                cmdArray.add(sysDbHost);
                cmdArray.add("-sysfilepath");
                cmdArray.add(sysDbFile);
            }

            if (jnlDirMoved) {
                cmdArray.add("-jnldirhost");
                cmdArray.add(jnlDirHost);
                cmdArray.add("-jnldirpath");
                cmdArray.add(jnlDir);
            }

            if (weightChanged) {
                cmdArray.add("-weight");
                cmdArray.add(partitionWeight);
            }

            // Get boot file.
            IModelComponent project = mAp.getParent();

            // Climbs the parent chain from the AP until it reaches the FdProject that owns it.
            while (!(project instanceof FdProject)) {
                project = project.getParent();
            }

            FdProject fdProject = (FdProject) project;
            // The project's boot file is always the last argument, after every option.
            cmdArray.add(fdProject.getBootFile());

            ProcessRunResult runResult = null;

            try {
                // The raw List holds Objects, so each element is cast to String when the array for
                // ProcessRunner is filled.
                String[] cmds = new String[cmdArray.size()];

                for (int i = 0; i < cmds.length; i++) {
                    cmds[i] = (String) cmdArray.get(i);
                }

                runResult = ProcessRunner
                    .run(cmds);
            } catch (IOException e) {
                // A failure to start or read the process becomes a CoreException with a fixed
                // message. performFinish then reports it like any other update error.
                Status status =
                    new Status(IStatus.ERROR, "com.dorvevik.assist.administration",
                               0, "Error executing oochange process", null);

                throw new CoreException(status);
            }

            // Success is judged only from stderr. Any occurrence of the lowercase substring
            // "error" fails the command, and the whole stderr becomes the status message shown to
            // the user.
            if (runResult.getStderr().indexOf("error") != -1) {
                Status status =
                    new Status(IStatus.ERROR, "com.dorvevik.assist.administration",
                               0, runResult.getStderr(), null);

                throw new CoreException(status);
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.dorvevik.assist.core.model.Command#noTransaction()
         */
        public boolean noTransaction() {
            // This command reports true from noTransaction for every edit it performs.
            return true;
        }
    }
}
