package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.objectivity.ObjectivityModel;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.wizards.FdProjectWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens a project from a boot file given on the command line. It runs the wizard's work directly
 * instead of showing the wizard to the user.
 */
public class FDOpenBootfileAction extends Action
{

	private final IWorkbenchWindow window;
	private String bootFile = null;
	

	public FDOpenBootfileAction(String text, IWorkbenchWindow window, String boot)
	{
		super(text);
		this.window = window;
		this.bootFile = boot;
		// The id is used to refer to the action in a menu or toolbar
		setId("com.dorvevik.assist.rcp.fdopen");
		// Associate the action with a pre-defined command, to allow key bindings.

		setActionDefinitionId("com.dorvevik.assist.rcp.fdopen");
		setImageDescriptor(Activator.getImageDescriptor("/icons/Fd.gif"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		IModelComponent[] projs = null;
		FdProject fdproj = null;
		String bt = null;
		
		try
		{
			projs = ObjectivityModel.getInstance().getChildren(false);
		}
		catch (CoreException e1)
		{
			e1.printStackTrace();
			return;
		}
		
		// Skip boot files that are already open
		for(int i=0;i<projs.length;i++)
		{
			fdproj = (FdProject)projs[i];
			bt=fdproj.getBootFile();
			if(bootFile.equalsIgnoreCase(bt))
			{
				return;
			}
		}
		
		
		
		FdProjectWizard fdProjectWizard = new FdProjectWizard(bootFile);


		// bringup the wizard in a new modal dialog.
		WizardDialog dialog = new WizardDialog(window.getShell(), fdProjectWizard);
		
		// The pages must exist before initPages. When initPages returns false, nothing is opened.
		dialog.create();
		try
		{
			if (!fdProjectWizard.initPages())
				return;
			
			// run(false, true, ...) runs the wizard's runnable on this thread, as the wizard's own
			// finish does, since it reads the pages' widgets; it allows cancelling. Failures are only printed.
			dialog.run(false,true,fdProjectWizard.getRunnable());
		} 
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			dialog.close();
		}
	}
}
