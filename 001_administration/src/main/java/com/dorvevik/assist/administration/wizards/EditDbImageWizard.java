/*
 * Edits one DbImage node of the DOM model, either directly or by running an external process. init
 * finds the image from the workbench selection and copies its attributes into the fields; addPages
 * builds the specification page from those fields, so init must run first. performFinish compares
 * the page's values with the copies. A changed weight is written straight to the model with a
 * SetAttributeValueCommand. A changed apSystemName, host or file instead runs EditDbImageCommand
 * in the wizard container; that command launches oochangedb and accepts the result only if the
 * process's standard output holds a fixed success text.
 */
package com.dorvevik.assist.administration.wizards;

import com.dorvevik.assist.administration.AdministrationPlugin;
import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentWrapper;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.ProcessRunResult;
import com.dorvevik.assist.core.util.ProcessRunner;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class EditDbImageWizard extends Wizard {
    private DbSpecificationWizardPage mDbSpecificationWizardPage;

    /**
     * Set by init to the first child of the catalog above the image, and handed to the page.
     */
    private IDomComponent mAps;

    private IDomComponent mDbImage;

    private String mApName;

    /**
     * Full file attribute of the image; mDbPath holds only its directory part.
     */
    private String mDbFile;

    private String mDbHost;

    private String mDbPath;

    private String mImageWeight;

    private String mSystemName;

    public EditDbImageWizard() {
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        super.addPages();
        // Every value the page shows comes from the fields init filled. NewDbWizard passes true,
        // true for the two leading flags where this passes false, false.
        mDbSpecificationWizardPage = new DbSpecificationWizardPage(false, false, mAps, null, mSystemName, mDbHost,
                mDbPath, mDbFile, mImageWeight, mApName);
        addPage(mDbSpecificationWizardPage);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        try {
            IModelComponent selected = (IModelComponent) selection.getFirstElement();
            // A selected Db stands for its first image; with no children, index 0 throws
            // ArrayIndexOutOfBoundsException.
            if (selected.toString().equals("Db")) {
                mDbImage = (IDomComponent) selected.getChildren(true)[0];
            } else {
                IDomComponent selectedImage = (IDomComponent) selected;
                // An image listed under DbImages is traced back to the Db with the same oid, then
                // to that Db's image with the same apSystemName; the first match wins in both
                // loops. Without one, the image the entry wraps is taken.
                if (selectedImage.getParent().toString().equals("DbImages")) {
                    mDbImage = ((DomComponentWrapper) selectedImage).getDomComponent();
                    String ap = selectedImage.getAttribute("apSystemName");
                    String oid = selectedImage.getAttribute("oid");
                    IModelComponent catalog = selectedImage.getParent().getParent();
                    // The catalog's second child is read as the Dbs container, whose children are
                    // Db nodes.
                    IModelComponent[] dbs = catalog.getChildren(true)[1].getChildren(true);
                    for (int index = 0; index < dbs.length; index++) {
                        IDomComponent dbNode = (IDomComponent) dbs[index];
                        if (dbNode.getAttribute("oid").equals(oid)) {
                            IModelComponent[] images = dbNode.getChildren(true);
                            for (int index1 = 0; index1 < images.length; index1++) {
                                IDomComponent dbImageNode = (IDomComponent) images[index1];
                                if (dbImageNode.getAttribute("apSystemName").equals(ap)) {
                                    mDbImage = dbImageNode;
                                    break;
                                }
                            }
                            // Leaves the outer loop once the Db with the matching oid is seen,
                            // even if none of its images matched.
                            break;
                        }
                    }
                } else {
                    mDbImage = (DomComponent) selected;
                }
            }
            // An image lies three levels below the catalog (image, Db, Dbs, catalog), and the
            // catalog's first child is the Aps container.
            IModelComponent catalog = mDbImage.getParent().getParent().getParent();
            mAps = (DomComponent) catalog.getChildren(true)[0];
            mSystemName = mDbImage.getAttribute("systemName");
            mDbHost = mDbImage.getAttribute("host");
            mApName = mDbImage.getAttribute("apSystemName");
            mImageWeight = mDbImage.getAttribute("weight");
            mDbFile = mDbImage.getAttribute("file");
            // Example: file "/data/db/sales.DB" loses its last segment, leaving "/data/db" in OS
            // form.
            Path path = new Path(mDbFile);
            mDbPath = path.removeLastSegments(1).toOSString();
        } catch (CoreException e) {
            mApName = null;
            mDbHost = null;
            mDbPath = null;
        }
        // The title depends on the plugin's showAPs setting.
        if (AdministrationPlugin.getDefault().showAPs()) {
            setWindowTitle(MessageUtil.getString("EditDbImageWizard.Title1"));
        } else {
            setWindowTitle(MessageUtil.getString("EditDbImageWizard.Title2")); //$NON-NLS-1$
        }
    }

    public boolean performFinish() {
        String host = mDbSpecificationWizardPage.getDbHost();
        String file = mDbSpecificationWizardPage.getDbFile();
        String ap = mDbSpecificationWizardPage.getApSystemName();
        String weight = mDbSpecificationWizardPage.getImageWeight();
        // Each flag compares the page value with the copy init made; when the copy is null, equals
        // is false, so the field counts as changed.
        boolean weightChanged = !weight.equals(mImageWeight);
        boolean apChanged = !ap.equals(mApName);
        // Example: host unchanged and file "/a/x.DB" edited to "/b/x.DB" gives moved true, which
        // runs the external process.
        boolean moved = !host.equals(mDbHost) || !file.equals(mDbFile);
        // The weight is written before the process runs; if this fails, finishing returns false,
        // so the wizard stays open and no process is started.
        if (weightChanged) {
            try {
                CommandProcessor.execute(new SetAttributeValueCommand(mDbImage, "weight", weight, true, true, false));
            } catch (CoreException e1) {
                String title = MessageUtil.getString("EditDbImageWizard.Error.Title");
                String message = MessageUtil.getString("EditDbImageWizard.Error.Message");
                ExceptionHandler.handle(e1, getShell(), title, message);
                return false;
            }
        }
        if (apChanged || moved) {
            IRunnableWithProgress op = getRunnable();
            try {
                // fork false runs the operation in the UI thread; true makes it cancelable.
                getContainer().run(false, true, op);
            } catch (InvocationTargetException e) {
                String title = MessageUtil.getString("EditDbImageWizard.Error.Title");
                String message = MessageUtil.getString("EditDbImageWizard.Error.Message");
                ExceptionHandler.handle(e, getShell(), title, message);
                return false;
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    private IRunnableWithProgress getRunnable() {
        return new IRunnableWithProgress() {
            // A null monitor is replaced so that beginTask and done can always be called.
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                if (monitor == null) {
                    monitor = new NullProgressMonitor();
                }
                monitor.beginTask(MessageUtil.getString("EditDbImageWizard.ModifyOperation.Description"), 1); //$NON-NLS-1$
                try {
                    CommandProcessor.execute(new EditDbImageCommand());
                    // startup is called only after EditDbImageCommand has returned without
                    // throwing.
                    CommandProcessor.startup();
                    mDbImage.dispatchEvent(new Event(mDbImage, IEvent.VALUE_CHANGE));
                } catch (CoreException e) {
                    // Wrapping lets getContainer().run report the failure as
                    // InvocationTargetException, which performFinish shows.
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        };
    }

    /**
     * Recomputes the change flags from the page instead of reusing the ones performFinish
     * computed.
     */
    private class EditDbImageCommand extends Command {
        public String getName() {
            return "Edit DB Image";
        }

        public void execute() throws CoreException {
            // The node four levels above the image is the one whose DOM element's parent carries
            // the bootFile attribute passed to the process.
            IDomComponent fd = (IDomComponent) mDbImage.getParent().getParent().getParent().getParent();
            String bootFile;
            try {
                ooDomElement objyXml = (ooDomElement) fd.getDomElement().getParentNode();
                bootFile = objyXml.getAttribute("bootFile");
            } catch (ooAssistApiException e1) {
                throw CorePlugin.createCoreException(e1);
            }

            String oid = mDbImage.getAttribute("oid");
            String host = mDbSpecificationWizardPage.getDbHost();
            String file = mDbSpecificationWizardPage.getDbFile();
            String ap = mDbSpecificationWizardPage.getApSystemName();
            boolean apChanged = !ap.equals(mApName);
            boolean moved = !host.equals(mDbHost) || !file.equals(mDbFile);
            String[] cmdArray;
            // When only host or file changed, the image stays with the old ap. In every other case
            // -movetoap adds the new ap. Example: ap "A" to "B" gives "-ap A ... -movetoap B". The
            // old mApName is always sent with -ap.
            if (!apChanged && moved) {
                cmdArray = new String[] { "oochangedb", "-notitle", "-ap", mApName, "-id", oid, "-host", host,
                        "-filepath", file, bootFile };
            } else {
                cmdArray = new String[] { "oochangedb", "-notitle", "-ap", mApName, "-id", oid, "-movetoap", ap,
                        "-host", host, "-filepath", file, bootFile };
            }
            ProcessRunResult runResult = null;
            try {
                // runResult can remain null only when run throws, and that path leaves by throwing
                // too.
                runResult = ProcessRunner.run(cmdArray);
            } catch (IOException e) {
                Status status = new Status(IStatus.ERROR, "com.dorvevik.assist.administration", 0,
                        "Error executing oochangedb process", null); //$NON-NLS-1$
                throw new CoreException(status);
            }
            // The outcome is judged only by the success text on stdout; without it, stderr becomes
            // the message of the thrown CoreException.
            if (runResult.getStdout().indexOf("Database successfully updated") == -1) { //$NON-NLS-1$
                Status status = new Status(IStatus.ERROR, "com.dorvevik.assist.administration", 0,
                        runResult.getStderr(), null);
                throw new CoreException(status);
            }
        }

        public boolean noTransaction() {
            return true;
        }
    }
}
