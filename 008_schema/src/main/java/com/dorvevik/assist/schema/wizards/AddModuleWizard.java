/*
 * Collects a module name on one page and appends a new Module element under the schema component
 * taken from the workbench selection. init must run before addPages, because the page is built
 * with the schema that init stores. On finish, the element is created in the schema's document and
 * named from the page. It is then wrapped by the component factory and appended through the
 * command processor, inside a runnable that the wizard container runs. A failure inside the
 * runnable reaches performFinish as an InvocationTargetException, is reported to the user, and
 * makes finish return false.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class AddModuleWizard extends Wizard {
	public AddModuleWizard() {
		super();
	}

	@Override
	public void addPages() {
		super.addPages();
		
		// The page gets mSchema as it stands now, which is still null unless init has already run.
		mAddModuleWizardPage = new AddModuleWizardPage(mSchema);
		addPage(mAddModuleWizardPage);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the first selected element is used, and it must be a DomComponent or the cast
		// throws.
		mSchema = (DomComponent)selection.getFirstElement();		
		
		setWindowTitle(MessageUtil.getString("AddModuleWizard.Title")); //$NON-NLS-1$
	}


	public boolean performFinish() {
		final IRunnableWithProgress op = getRunnable();		
		try {
			// The first argument false runs the operation on the calling UI thread; the second,
			// true, lets the user cancel it.
			getContainer().run(false, true, op);
		} catch (InvocationTargetException e) {
			final String title = MessageUtil.getString("AddModuleWizard.Error.Title"); //$NON-NLS-1$
			final String message = MessageUtil.getString("AddModuleWizard.Error.Message"); //$NON-NLS-1$
			ExceptionHandler.handle(e, getShell(), title, message);
			return false;
		} catch (InterruptedException e) {
			// A cancelled run returns false, so the wizard stays open.
			return false;
		}
		return true;
	}

	private IRunnableWithProgress getRunnable() {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IProgressMonitor progressMon = monitor;
				// A null monitor is replaced so that the beginTask, worked and done calls below
				// need no null checks.
				if (progressMon == null) {
					progressMon = new NullProgressMonitor();
				}
				// The task is sized at one unit, matching the single worked(1) after the append.
				progressMon.beginTask(MessageUtil.getString("AddModuleWizard.TaskName"), 1); //$NON-NLS-1$
				
				try {
					try {				
					 ooDomElement module = mSchema.getDocument().createElement("Module");
					 module.setAttribute("name", mAddModuleWizardPage.getModuleName());
					 CommandProcessor.execute(new AppendChildCommand(mSchema, DomComponentFactory.create(module, mSchema.getFdProject()), true, false));
					
					 progressMon.worked(1);
					} catch (ooAssistApiException e) {
						// The API exception is converted to a CoreException so that the outer
						// catch wraps both kinds into one InvocationTargetException for
						// performFinish to report.
						throw CorePlugin.createCoreException(e);				 			 
					}
				}
				catch(CoreException e) {
					throw new InvocationTargetException(e);
				}
				finally {
					// done runs in finally, so the monitor is closed whether the append succeeds
					// or throws.
					progressMon.done();
				}				
			}
		};
	}
	
	DomComponent mSchema;
	AddModuleWizardPage mAddModuleWizardPage;
}
