/*
 * Creates a Db together with its first DbImage in the model. init accepts either the "Data" node
 * or the Dbs container and from it resolves Aps, Dbs, Data and the project. It then finds the Ap
 * whose boot file host and file name match those on the element above the enclosing node; that
 * Ap's system name, system db host and directory become the page's defaults in addPages.
 * performFinish runs createDb in the container. createDb appends a Db, then a DbImage under it,
 * dispatches ADD events for both and refreshes Data.
 */
package com.dorvevik.assist.administration.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewDbWizard extends Wizard implements INewWizard {
    private DbSpecificationWizardPage mDbSpecificationWizardPage;

    private IDomComponent mAps;

    private IDomComponent mDbs;

    private IModelComponent mData;

    private String mBootApSystemDbHost;

    private String mBootApSystemDbPath;

    private String mBootApSystemName;

    private FdProject mFdProject;

    public NewDbWizard() {
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        super.addPages();
        // Seeded with the boot Ap's host, directory and name; the system name, file and weight
        // slots are null. init must run first so these fields are set.
        mDbSpecificationWizardPage = new DbSpecificationWizardPage(true, true, mAps, null, null, mBootApSystemDbHost,
                mBootApSystemDbPath, null, null, mBootApSystemName);
        addPage(mDbSpecificationWizardPage);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        try {
            IModelComponent selected = (IModelComponent) selection.getFirstElement();
            IDomComponent fd;
            // From Data, fd is its parent, and fd's second child is the catalog whose first and
            // second children are Aps and Dbs. Otherwise the selection is Dbs itself, fd is two
            // levels up, and fd's third child is Data.
            if (selected.toString().equals("Data")) {
                mData = selected;
                fd = (IDomComponent) selected.getParent();
                mFdProject = fd.getFdProject();
                IModelComponent catalog = fd.getChildren(true)[1];
                mAps = (DomComponent) catalog.getChildren(true)[0];
                mDbs = (DomComponent) catalog.getChildren(true)[1];
            } else {
                mDbs = (DomComponent) selected;
                mAps = (IDomComponent) mDbs.getParent().getChildren(true)[0];
                fd = (IDomComponent) selected.getParent().getParent();
                mFdProject = fd.getFdProject();
                mData = fd.getChildren(true)[2];
            }
            // The DOM element above fd carries the boot file attributes used to pick the boot Ap.
            ooDomElement objyXml = (ooDomElement) fd.getDomElement().getParentNode();
            String bootFileHost = objyXml.getAttribute("bootFileHost");
            String bootFile = objyXml.getAttribute("bootFile");
            // Keeps only the file name, splitting on the platform separator. Example:
            // "/opt/boot/sys.boot" becomes "sys.boot".
            int ind = bootFile.lastIndexOf(File.separatorChar);
            if (ind != -1) {
                bootFile = bootFile.substring(ind + 1);
            }
            // Same path to the Aps children as init uses for mAps: fd's second child, then its
            // first child.
            IModelComponent[] aps = fd.getChildren(true)[1].getChildren(true)[0].getChildren(true);
            for (int index = 0; index < aps.length; index++) {
                IDomComponent ap = (IDomComponent) aps[index];
                String apBootFileHost = ap.getAttribute("bootFileHost");
                String apBootFile = ap.getAttribute("bootFile");
                ind = apBootFile.lastIndexOf(File.separatorChar);
                if (ind != -1) {
                    apBootFile = apBootFile.substring(ind + 1);
                }
                // Host and file name are compared ignoring case, and directories are ignored. The
                // first match wins; with none, the three boot Ap fields stay null.
                if (apBootFileHost.equalsIgnoreCase(bootFileHost) && apBootFile.equalsIgnoreCase(bootFile)) {
                    mBootApSystemName = ap.getAttribute("systemName");
                    mBootApSystemDbHost = ap.getAttribute("sysDbHost");
                    Path path = new Path(ap.getAttribute("sysDbFile"));
                    // Only the directory of sysDbFile is kept, the same way EditDbImageWizard
                    // derives mDbPath.
                    mBootApSystemDbPath = path.removeLastSegments(1).toOSString();
                    break;
                }
            }
        } catch (ooAssistApiException e) {
            mBootApSystemName = null;
            mBootApSystemDbHost = null;
            mBootApSystemDbPath = null;
        } catch (CoreException e) {
            mBootApSystemName = null;
            mBootApSystemDbHost = null;
            mBootApSystemDbPath = null;
        }
        setWindowTitle(MessageUtil.getString("NewDbWizard.Title")); //$NON-NLS-1$
    }

    public boolean performFinish() {
        IRunnableWithProgress op = getRunnable();
        try {
            // fork false runs createDb in the UI thread; true makes it cancelable.
            getContainer().run(false, true, op);
        } catch (InvocationTargetException e) {
            String title = MessageUtil.getString("NewDbWizard.Error.Title");
            String message = MessageUtil.getString("NewDbWizard.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
            return false;
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    private IRunnableWithProgress getRunnable() {
        return new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // A null monitor is replaced so that beginTask and done can always be called.
                if (monitor == null) {
                    monitor = new NullProgressMonitor();
                }
                monitor.beginTask(MessageUtil.getString("NewDbWizard.CreationOperation.Description"), 1); //$NON-NLS-1$
                try {
                    createDb();
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        };
    }

    private void createDb() throws CoreException {
        try {
            ooDomDocument document = mDbs.getDocument();
            // The Db element gets only a systemName; the location details go on its DbImage.
            ooDomElement dbElement = document.createElement("Db");
            dbElement.setAttribute("systemName", mDbSpecificationWizardPage.getDbSystemName());
            IDomComponent dbComponent = DomComponentFactory.create(dbElement, mFdProject);
            // The Db must be appended before the image, because the image is appended under
            // dbComponent.
            CommandProcessor.execute(new AppendChildCommand(mDbs, dbComponent, false, true));
            ooDomElement dbImageElement = document.createElement("DbImage");
            // The image reuses the Db's system name and takes its host, file, ap and weight from
            // the page.
            dbImageElement.setAttribute("systemName", mDbSpecificationWizardPage.getDbSystemName());
            dbImageElement.setAttribute("host", mDbSpecificationWizardPage.getDbHost());
            dbImageElement.setAttribute("file", mDbSpecificationWizardPage.getDbFile());
            dbImageElement.setAttribute("apSystemName", mDbSpecificationWizardPage.getApSystemName());
            dbImageElement.setAttribute("weight", mDbSpecificationWizardPage.getImageWeight());
            IDomComponent dbImageComponent = DomComponentFactory.create(dbImageElement, mFdProject);
            CommandProcessor.execute(new AppendChildCommand(dbComponent, dbImageComponent, false, true));
            // The ADD events are dispatched explicitly after both appends, first for the Db under
            // Dbs and then for the image under the Db.
            new Event(mDbs, IEvent.ADD, dbComponent, null).dispatch();
            new Event(dbComponent, IEvent.ADD, dbImageComponent, null).dispatch();
            mData.refresh(false);
        } catch (ooAssistApiException e) {
            // API failures become CoreException, which the runnable wraps for the container.
            throw CorePlugin.createCoreException(e);
        }
    }
}
