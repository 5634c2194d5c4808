package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.wizards.FdProjectWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;

//------------------------------------------------------------------------------------------------------
// Explanation:
// 
// Opens the FD project wizard in a modal dialog.

public class FDOpenAction extends Action
{

	private final IWorkbenchWindow window;

	/**
	 * The id and definition id match ICommandIds.CMD_FD_OPEN, which FDOpenBootfileAction also
	 * uses.
	 */
	public FDOpenAction(String text, IWorkbenchWindow window)
	{
		super(text);
		this.window = window;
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
		FdProjectWizard fdProjectWizard = new FdProjectWizard();

		// bringup the wizard in a new modal dialog.
		WizardDialog dialog = new WizardDialog(window.getShell(), fdProjectWizard);
		// create() builds the wizard pages. open() is modal and blocks until the wizard closes.
		dialog.create();
		dialog.open();
	}
}
