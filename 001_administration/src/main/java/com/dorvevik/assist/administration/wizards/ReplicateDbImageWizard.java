/*
 * Creates a new DbImage entry beside a selected one under the same database node. init resolves
 * the selection to a DbImage DOM component and derives defaults from it: the AP list, system name,
 * host and the directory of the image file. addPages then passes these defaults to a
 * DbSpecificationWizardPage, so init must run before addPages. performFinish runs a command in the
 * wizard container that builds a DbImage element from the page's values and appends it to that
 * database node through CommandProcessor.
 */
package com.dorvevik.assist.administration.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.DomComponentWrapper;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class ReplicateDbImageWizard extends Wizard {
	
	private DbSpecificationWizardPage mDbSpecificationWizardPage;
	private IDomComponent mAps;
	private IDomComponent mDbImage;
	private String mDbHost;
	private String mDbPath;
	private String mSystemName;
	private FdProject mFdProject;
	
	public ReplicateDbImageWizard() {
		super();
		// performFinish runs its operation through the container, which needs a progress monitor
		// to report the task.
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		super.addPages();
		
		// The parent of mDbImage is the database node the new image goes under; init must have set
		// mDbImage, since its parent is read here.
		mDbSpecificationWizardPage = new DbSpecificationWizardPage(false, true, mAps, (IDomComponent)mDbImage.getParent(), mSystemName, mDbHost, mDbPath, null, null, null);
		addPage(mDbSpecificationWizardPage);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		try {
			IModelComponent element = (IModelComponent)selection.getFirstElement();
			mFdProject = element.getFdProject();
			IDomComponent dbImageNode = (IDomComponent)element;
			
			// An entry under the node named "DbImages" is a wrapper; in that case the second child
			// of its grandparent holds the databases. The database is matched by oid, then the
			// image by apSystemName, and the first match wins.
			if (dbImageNode.getParent().toString().equals("DbImages")) {
				String apSystemName = dbImageNode.getAttribute("apSystemName");
				String dbOid = dbImageNode.getAttribute("oid");
			
				// Look up the image with the same AP among the images of the database with the same oid;
				// without one, the image the entry wraps is taken.
				mDbImage = ((DomComponentWrapper)dbImageNode).getDomComponent();
				IModelComponent avElement = dbImageNode.getParent().getParent();
				IModelComponent[] avElementContent = avElement.getChildren(true);
				IModelComponent[] databases = avElementContent[1].getChildren(true);
				for (int i=0; i<databases.length; i++) {
					IDomComponent dbNode = (IDomComponent)databases[i];
					if (dbNode.getAttribute("oid").equals(dbOid)) {
						IModelComponent[] dbImages = dbNode.getChildren(true);
						for (int j=0; j<dbImages.length; j++) {
							dbImageNode = (IDomComponent)dbImages[j];
							if (dbImageNode.getAttribute("apSystemName").equals(apSystemName)) {
								mDbImage = dbImageNode;
								break;
							}
						}
						// The search stops at the first database with a matching oid even when
						// none of its images matched, leaving mDbImage as the wrapped component.
						break;
					}
				}
			}
			else {
				mDbImage = (DomComponent)element;
			}

			// From the image three levels up (image, database, databases container) is the element
			// whose first child holds the APs.
			IModelComponent avElement = mDbImage.getParent().getParent().getParent();
			IModelComponent[] avNodeContent = avElement.getChildren(true);
			mAps = (DomComponent)avNodeContent[0];
			mSystemName = mDbImage.getAttribute("systemName");
			mDbHost = mDbImage.getAttribute("host");
			String dbFile = mDbImage.getAttribute("file");
			// For example, a file "/data/img/db1.img" loses its last segment and becomes
			// "/data/img", written with the platform's separators.
			Path dbImageFile = new Path(dbFile);
			IPath dbParentPath = dbImageFile.removeLastSegments(1);
			mDbPath = dbParentPath.toOSString();
		}
		catch (CoreException ex) {
			// Only host and path are cleared; fields assigned before the failure keep their
			// values.
			mDbHost = null;
			mDbPath = null;
		}
		setWindowTitle(MessageUtil.getString("ReplicateDbImageWizard.Title"));
	}

	public boolean performFinish() {
		IRunnableWithProgress op = getRunnable();
		try {
		    // fork=false runs the operation in the UI thread; cancelable=true lets the user cancel
		    // it.
		    getContainer().run(false, true, op);
		    return true;
		} catch (InvocationTargetException e) {
		    String title = MessageUtil.getString("ReplicateDbImageWizard.Error.Title");
            String message = MessageUtil.getString("ReplicateDbImageWizard.Error.Message");
            // The InvocationTargetException carries the CoreException thrown by the command;
            // returning false keeps the wizard open.
            ExceptionHandler.handle(e, getShell(), title, message);
		    return false;
		} catch (InterruptedException e) {
            // On cancellation the wizard also stays open, without reporting an error.
            return false;
		}
	}

	private IRunnableWithProgress getRunnable() {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// A null monitor is replaced with a NullProgressMonitor, so the beginTask and done
				// calls below always have a target.
				Object obj =monitor;
				
				if (obj == null) {
					obj = new NullProgressMonitor();
				}
				((IProgressMonitor)obj).beginTask(MessageUtil.getString("ReplicateDbImageWizard.ReplicateOperation.Description"), 1);
				try {
					CommandProcessor.execute(new ReplicateDbImageCommand());
				}
				catch (CoreException ex) {
					throw new InvocationTargetException(ex);
				}
				finally {
					((IProgressMonitor)obj).done();
				}
			}
		};
	}
	
	
	private class ReplicateDbImageCommand extends Command  {
		
		public String getName() {
			return "Replicate DB Image";
		}
		/**
		 * The command changes the DOM, so it reports that it needs an update transaction.
		 */
		public boolean needsUpdateTransaction() {
			return true;
		}
		public void execute() throws CoreException {
			try {
				// Create a new DbImage node with given attributes.
				ooDomDocument document = mDbImage.getDocument();			
				IDomComponent db = (IDomComponent)mDbImage.getParent();
				ooDomElement dbImageElement = document.createElement("DbImage");
				// All attribute values come from the page at finish time, not from the selected
				// image.
				dbImageElement.setAttribute("systemName", mDbSpecificationWizardPage.getDbSystemName());
				dbImageElement.setAttribute("host", mDbSpecificationWizardPage.getDbHost());
				dbImageElement.setAttribute("file", mDbSpecificationWizardPage.getDbFile());
				dbImageElement.setAttribute("apSystemName", mDbSpecificationWizardPage.getApSystemName());
				dbImageElement.setAttribute("weight", mDbSpecificationWizardPage.getImageWeight());
				
				// Append the new DbImage node to the database node.
				CommandProcessor.execute(new AppendChildCommand(db, DomComponentFactory.create(dbImageElement, mFdProject)));
			}
			catch (ooAssistApiException ex) {
				// Converting to a CoreException lets the runnable wrap it as an
				// InvocationTargetException for performFinish.
				throw CorePlugin.createCoreException(ex);
			}
		}
	}
}
