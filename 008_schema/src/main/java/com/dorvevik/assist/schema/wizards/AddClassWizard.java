package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.schema.commands.AddClassCommand;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * 
 * This is the Wizard to create a class under a name space.
 * 
 */
public class AddClassWizard extends Wizard
{
	private AddClassWizardPage mAddClassWizardPage;

	private DomComponent mNameSpace;

	/**
	 * Adds pages to the wizard.
	 */
	public void addPages()
	{
		super.addPages();
		mAddClassWizardPage = new AddClassWizardPage(mNameSpace);
		addPage(mAddClassWizardPage);
	}

	/**
	 * Accepts the selection and takes the name space from it.
	 * 
	 * @param workbench
	 *            Current workbench.
	 * @param selection
	 *            Current selection in the workbench.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// The first selected element must be a DomComponent. It becomes the name space that the
		// new class is created in.
		mNameSpace = (DomComponent)selection.getFirstElement();
		setWindowTitle(MessageUtil.getString("AddClassWizard.Title"));
	}

	/**
	 * Do the add class work.
	 * 
	 * @return true to say the operation finished ok, and false otherwise.
	 */
	public boolean performFinish()
	{
		// Create the runnable that will do the work.
		IRunnableWithProgress op = getRunnable();

		try
		{
			// Run the operation in a progress monitor through the wizards container.
			getContainer().run(false, true, op);
			return true;
		}
		catch(InvocationTargetException e)
		{
			String title = MessageUtil.getString("AddClassWizard.Error.Title");
			String message =
				MessageUtil.getString("AddClassWizard.Error.Message");
			ExceptionHandler.handle(e, getShell(), title, message);
			return false;
		}
		catch(InterruptedException e)
		{
			return false;
		}
	}

	/**
	 * Get a runnable.
	 * 
	 * @return Our Runnable.
	 */
	private IRunnableWithProgress getRunnable()
	{
		return new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException
			{
				// Create the monitor if none was passed in.
				if (monitor == null)
					monitor = new NullProgressMonitor();

				// One unit of work, marked once the command has run. Opening the editor is outside
				// that count.
				monitor.beginTask(MessageUtil.getString("AddClassWizard.TaskName"),
					1);
				try
				{
					// Create the command.
					AddClassCommand command =
						new AddClassCommand(mNameSpace, mAddClassWizardPage.getClassName(),
							mAddClassWizardPage.makePersistentCapable());

					// Execute the command.
					CommandProcessor.execute(command);
					monitor.worked(1);

					// Open up our new class in an editor if the user made the
					// coice.
					if (mAddClassWizardPage.openClass())
						CorePlugin.openEditor(command.getCreatedClass(), true);
				}
				catch(CoreException e)
				{
					// Wrapped so that performFinish catches it and shows the error dialog.
					throw new InvocationTargetException(e);
				}
				finally
				{
					// Runs even when the command fails, so the monitor is always closed.
					monitor.done();
				}
			}
		};
	}
}
