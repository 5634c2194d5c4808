/*
 * Opens SelectInverseMemberWizard in a dialog on the active window's shell, set up with the
 * workbench and the selected member.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.schema.wizards.SelectInverseMemberWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;

public class SetInverseMemberActionDelegate extends MemberActionDelegate
{

	public SetInverseMemberActionDelegate()
	{
		super();
	}

	public void run(IAction action)
	{
		SelectInverseMemberWizard wizard = new SelectInverseMemberWizard();
		// getMember gives the last selected component, or null if none was selected.
		wizard.init(getWorkbench(),
                       getMember());
		WizardDialog dialog = new WizardDialog(
				getWorkbench()
				.getActiveWorkbenchWindow()
				.getShell(),
				wizard);
		dialog.open();
	}

}
