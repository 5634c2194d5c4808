/*
 * Adds a new Ap element under the Aps node selected in the workbench. init stores the selection.
 * addPages pre-fills the specification page from an existing child whose id is "65535", or uses a
 * blank page when there is none. performFinish runs createAp inside the wizard container; createAp
 * builds the element from the page's values and appends it with an AppendChildCommand through
 * CommandProcessor. A CoreException comes back as InvocationTargetException and is shown through
 * ExceptionHandler.
 */
package com.dorvevik.assist.administration.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewApWizard extends Wizard implements INewWizard {
    private ApSpecificationWizardPage mApSpecificationWizardPage;

    private IStructuredSelection mSelection;

    public NewApWizard() {
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        super.addPages();
        // Relies on init having stored the selection, and on its first element being the Aps node.
        DomComponent apsNode = (DomComponent) mSelection.getFirstElement();
        IDomComponent fdAp = null;
        try {
            IModelComponent[] aps = apsNode.getChildren(true);
            for (int index = 0; index < aps.length; index++) {
                IDomComponent ap = (IDomComponent) aps[index];
                // The first child with this id is used; later matches are ignored.
                if (ap.getAttribute("id").equals("65535")) {
                    fdAp = ap;
                    break;
                }
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
        if (fdAp != null) {
            try {
                // The matching Ap's hosts, files and journal directory pre-fill the page; the two
                // null arguments are not taken from fdAp.
                mApSpecificationWizardPage = new ApSpecificationWizardPage("ApSpecificationWizardPage", null,
                        fdAp.getAttribute("bootFileHost"), fdAp.getAttribute("bootFile"),
                        fdAp.getAttribute("sysDbHost"), fdAp.getAttribute("sysDbFile"), fdAp.getAttribute("jnlDirHost"),
                        fdAp.getAttribute("jnlDir"), fdAp.getAttribute("lockServerHost"), null, true);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        } else {
            // With no matching Ap, a page built from only a name and a flag is used.
            mApSpecificationWizardPage = new ApSpecificationWizardPage("NewApWizardPage", true);
        }
        addPage(mApSpecificationWizardPage);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        mSelection = selection;
        setWindowTitle(MessageUtil.getString("NewApWizard.Title"));
    }

    public boolean performFinish() {
        IRunnableWithProgress op = getRunnable();
        try {
            // fork false runs createAp in the UI thread; true makes it cancelable.
            getContainer().run(false, true, op);
        } catch (InvocationTargetException e) {
            String title = MessageUtil.getString("NewApWizard.Error.Title");
            String message = MessageUtil.getString("NewApWizard.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
            return false;
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    private void createAp() throws CoreException {
        Object selected = mSelection.getFirstElement();
        DomComponent aps = (DomComponent) selected;
        try {
            // The element is created by the Aps node's own document so it can be appended under
            // that node.
            ooDomDocument document = aps.getDocument();
            ooDomElement ap = document.createElement("Ap");
            ap.setAttribute("systemName", mApSpecificationWizardPage.getSystemName());
            ap.setAttribute("bootFileHost", mApSpecificationWizardPage.getBootFileHost());
            ap.setAttribute("bootFile", mApSpecificationWizardPage.getBootFile());
            ap.setAttribute("sysDbHost", mApSpecificationWizardPage.getSystemDbHost());
            ap.setAttribute("sysDbFile", mApSpecificationWizardPage.getSystemDb());
            ap.setAttribute("jnlDirHost", mApSpecificationWizardPage.getJournalDirHost());
            ap.setAttribute("jnlDir", mApSpecificationWizardPage.getJournalDir());
            ap.setAttribute("lockServerHost", mApSpecificationWizardPage.getLockServerHost());
            ap.setAttribute("partitionWeight", mApSpecificationWizardPage.getPartitionWeight());
            // All nine attributes come from the page. The element is wrapped in a component tied
            // to the Aps node's project, and the append goes through CommandProcessor instead of
            // changing the DOM directly.
            CommandProcessor.execute(new AppendChildCommand(aps, DomComponentFactory.create(ap, aps.getFdProject())));
        } catch (ooAssistApiException e) {
            // API failures are turned into CoreException so the runnable can wrap them uniformly.
            throw CorePlugin.createCoreException(e);
        }
    }

    private IRunnableWithProgress getRunnable() {
        return new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // A null monitor is replaced so that beginTask and done can always be called.
                if (monitor == null) {
                    monitor = new NullProgressMonitor();
                }
                monitor.beginTask(MessageUtil.getString("NewApWizard.CreationOperation.Description"), 1); //$NON-NLS-1$
                try {
                    createAp();
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        };
    }
}
