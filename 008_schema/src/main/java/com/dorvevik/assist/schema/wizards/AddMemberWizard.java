package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.InsertChildCommand;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * 
 * This is the Wizard used to add a member to a preexisting class.
 * 
 */
public class AddMemberWizard extends Wizard
{
	AddMemberWizardPage mAddMemberWizardPage;

	IDomComponent mMembers;

	IDomComponent mBeforeMember;

	/**
	 * Constructor.
	 */
	public AddMemberWizard()
	{
		// No progress monitor is used; performFinish runs the commands directly.
		setNeedsProgressMonitor(false);
	}

	/**
	 * Adds pages to the wizard.
	 */
	public void addPages()
	{
		super.addPages();

		mAddMemberWizardPage = new AddMemberWizardPage(mMembers);

		addPage(mAddMemberWizardPage);
	}

	/**
	 * Accepts the selection and finds the members node and the member to
	 * insert before, if any.
	 * 
	 * @param workbench
	 *            Current workbench.
	 * @param selection
	 *            Current selection in the workbench.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// The selection is either the Members node, which means append at the end, or a member,
		// which means insert before it. The first element must be an IDomComponent.
		IDomComponent selected = (IDomComponent)selection.getFirstElement();
		if (selected.getNodeName().equals("Members"))
		{
			mMembers = selected;
			mBeforeMember = null;
		}
		else
		{
			mBeforeMember = selected;
			mMembers = (IDomComponent)mBeforeMember.getParent();
		}

		setWindowTitle(MessageUtil.getString("AddMemberWizard.Title"));
	}

	/**
	 * Do the work of putting the member into the shape.
	 * 
	 * @return True if work was done correctly, and false if it was not.
	 */
	public boolean performFinish()
	{
		try
		{
			// Edits go into the proposed shape, not the one shown. The members node there is taken
			// as the second child. The before-member is mapped into the latest shape.
			IDomComponent shape =
				EvolveUtil.getProposedShape((IDomComponent)mMembers.getParent());
			mMembers = (IDomComponent)shape.getChildren(true)[1];
			if (mBeforeMember != null)
				mBeforeMember = EvolveUtil.getInLatestShape(mBeforeMember);

			ArrayList toAdd = mAddMemberWizardPage.getMembersToAdd();

			for (Iterator itr = toAdd.iterator(); itr.hasNext();)
			{
				IDomComponent member = (IDomComponent)itr.next();
				if (mBeforeMember != null)
				{
					// Each new member takes the before-member's position and is inserted ahead of
					// it. With several members, all get the same position and keep their list
					// order ahead of it.
					CommandProcessor.execute(new SetAttributeValueCommand(member,
						"position", mBeforeMember.getAttribute("position"), true,
						false, false));
					CommandProcessor.execute(new InsertChildCommand(mMembers, member,
						mBeforeMember, false, false));
				}
				else
					CommandProcessor.execute(new AppendChildCommand(mMembers,
						member, false, false));
			}

			// A single event for the members node is sent after all commands, not one per member.
			new Event(mMembers, IEvent.CHANGE).dispatch();
			return true;
		}
		catch(CoreException e)
		{
			String title = MessageUtil.getString("AddMemberWizard.Error.Title");
			String message =
				MessageUtil.getString("AddMemberWizard.Error.Message");
			ExceptionHandler.handle(e, getShell(), title, message);
			return false;
		}
	}
}
