/*
 * Offers a workspace switch. It opens SelectWorkspaceDialog and, unless the result is 1, tells the
 * user and restarts the workbench.
 */
package com.dorvevik.assist.rcp;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SelectWorkspaceAction extends Action
{

	private Image	_titleImage	= null;

	public SelectWorkspaceAction(Image titleImage)
	{
		super("Switch Workspace");
		_titleImage = titleImage;
	}

	public void run()
	{
		SelectWorkspaceDialog pwd = new SelectWorkspaceDialog(true, _titleImage);

		int pick = pwd.open();

		// Only a result of 1 stops the switch; any other value leads on to the restart.
		if (pick==1)
		{
			// User has canceled so do not do workspace switch.
			return;
		}
		
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Switch Workspace",
				"The client will now restart with the new workspace");
		// The restart closes the workbench, so this runs last.
		PlatformUI.getWorkbench().restart();
	}
}
