/*
 * Adds one or more Object elements of a chosen class to a container component, taking its inputs
 * from a single AddObjectWizardPage. performFinish runs a progress operation in the wizard
 * container; the operation reads the count, class, namespace and open-editor choice from the page,
 * runs an AddObjectCommand through CommandProcessor and may open the new object in an editor. A
 * CoreException from the operation is wrapped and reported by ExceptionHandler; after that error,
 * or after cancellation, the container is refreshed in the active part.
 */
package com.dorvevik.assist.data.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.actions.Refresh;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPart;

public class AddObjectWizard extends Wizard {
	private AddObjectWizardPage mAddObjectWizardPage;
	private IDomComponent mContainer;
	private SchemaDomComponent mSchema;

	public AddObjectWizard(SchemaDomComponent schema, IDomComponent container) {
		mSchema = schema;
		mContainer = container;
		setWindowTitle(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectWizard.Title"));
		// Lets performFinish show progress through getContainer().run.
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		super.addPages();
		mAddObjectWizardPage = new AddObjectWizardPage(mSchema);
		addPage(mAddObjectWizardPage);
	}

	public boolean performFinish() {
		boolean isSuccessful = true;
		IRunnableWithProgress op = getRunnable();
		try {
			// With fork false the operation runs on the calling thread, and with cancelable true,
			// a cancel surfaces as InterruptedException.
			getContainer().run(false, true, op);
		}
		catch (InvocationTargetException e) {
			String title = com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectWizard.Error.Title");
			String message = com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectWizard.Error.Message");
			ExceptionHandler.handle(e, getShell(), title, message);
			isSuccessful = false;
		}
		catch (InterruptedException e) {
			isSuccessful = false;
		}
		// The container is refreshed only after an error or a cancel; a successful run returns
		// true.
		if (!isSuccessful) {
			IWorkbenchPart workbenchPart = CorePlugin.getActivePage().getActivePart();
			Refresh refresh = new Refresh(workbenchPart, mContainer, false);
			refresh.performRefresh();
		}
		return isSuccessful;
	}

	private IRunnableWithProgress getRunnable() {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// Substituted so the monitor calls below and in the command never dereference
				// null.
				if (monitor == null)
					monitor = new NullProgressMonitor();
				int numberToAdd = mAddObjectWizardPage.getNumberToAdd();
				// Total work equals the count, and the command reports worked(1) per object, so
				// adding 4 objects gives four equal steps.
				monitor.beginTask(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectWizard.TaskName"), numberToAdd);
				try {
					// openObject becomes the ad hoc flag, so only a single object with the box
					// checked can fall back to being added as an ad hoc child.
					AddObjectCommand command = AddObjectWizard.this.new AddObjectCommand((DomComponent) mContainer, mAddObjectWizardPage.getClassName(), mAddObjectWizardPage.getNamespaceName(), mAddObjectWizardPage.getNumberToAdd(),
							monitor, mAddObjectWizardPage.openObject());
					CommandProcessor.execute(command);
					// Opens the object the command created last, which is the only one whenever
					// openObject is true.
					if (mAddObjectWizardPage.openObject())
						CorePlugin.openEditor(command.getCreatedObject(), true);
				}
				catch (CoreException e) {
					// Wrapped so the InvocationTargetException handler in performFinish reports
					// it.
					throw new InvocationTargetException(e);
				}
				finally {
					monitor.done();
				}
			}
		};
	}

	/**
	 * Appends mNumberToAdd new Object elements to the container's DOM element and its child list,
	 * and keeps only the last one it created.
	 */
	class AddObjectCommand extends Command {
		private DomComponent mContainer;
		private IDomComponent mObject;
		private IProgressMonitor mMonitor;
		private String mClassName;
		private int mNumberToAdd;
		private String mNamespaceName;
		private boolean mAddAsAdHocIfNeccessary;

		AddObjectCommand(DomComponent container, String className, String namespaceName, int numberToAdd, IProgressMonitor monitor, boolean addAsAdHocIfNeccessary) {
			mContainer = container;
			mClassName = className;
			mNamespaceName = namespaceName;
			mNumberToAdd = numberToAdd;
			mMonitor = monitor;
			mAddAsAdHocIfNeccessary = addAsAdHocIfNeccessary;
		}
		public IDomComponent getCreatedObject() { return mObject;  }

		public String getName() { return "Add Object";	}

		public void execute() throws CoreException {
			try { 
				// Connects the container and loads its children before the loop adds to them.
				mContainer.ensureConnected(false);
				mContainer.getChildren(true);
				for (int c = 0; c < mNumberToAdd; c++) {
					// Each pass builds a fresh element from the container's own document, so
					// mObject is overwritten and ends up holding the last object.
					mObject = DomComponentFactory.create(mContainer.getDocument().createElement("Object"), mContainer.getFdProject());
					mObject.getDomElement().setAttribute("class", mClassName);
					mObject.getDomElement().setAttribute("namespace", mNamespaceName);

					mContainer.getDomElement().appendChild(mObject.getDomElement());
					// When the windowed list does not take the object, it is registered as an ad
					// hoc child only if the flag is set.
					if (!mContainer.addChildToWindowedList(mObject, null,true) && mAddAsAdHocIfNeccessary) {
						mContainer.addAddHockChild(mObject);
					}
					mMonitor.worked(1);
					// The label counts from 1, so after the third pass it reads "Adding 3
					// object(s)".
					mMonitor.setTaskName("Adding " + (c + 1) + " object(s)");
				}
			} catch (ooAssistApiException e) {
				// API failures become CoreException, so the runnable wraps them like any other
				// error.
				throw CorePlugin.createCoreException(e);
			}
		}

		public boolean needsUpdateTransaction() {
			return true;
		}
	};

}
