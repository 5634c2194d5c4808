/*
 * Adapts the shared remove action to members. It supplies the member-specific message texts and,
 * before removal, maps each selected member to its counterpart in the latest shape. If that
 * mapping fails, the error is shown and an empty selection is returned instead.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.actions.RemoveActionDelegate;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.EvolveUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class RemoveMemberActionDelegate extends RemoveActionDelegate
{

	public RemoveMemberActionDelegate() {}

	public String getOperatingText()
	{
		// Each text comes from the message bundle under the RemoveMembersActionDelegate key
		// prefix.
		return  MessageUtil.getString("RemoveMembersActionDelegate.operating"); //$NON-NLS-1$
	}

	public String getOperationText()
	{
		return MessageUtil.getString("RemoveMembersActionDelegate.operation"); //$NON-NLS-1$
	}

	public String getTypeText()
	{
		return MessageUtil.getString("RemoveMembersActionDelegate.type"); //$NON-NLS-1$
	}

	public String getWarningText()
	{
		return  MessageUtil.getString("RemoveMembersActionDelegate.warning"); //$NON-NLS-1$
	}

	/**
	 * The selection is rebuilt in its original order, with each member replaced by its
	 * latest-shape counterpart.
	 */
	protected IStructuredSelection prepareSelection(IStructuredSelection selection)
	{
		try
        {
			IDomComponent member = (IDomComponent)selection.getFirstElement();
			// The member's grandparent is treated as its shape. getProposedShape can throw
			// CoreException and send control to the error branch.
			IDomComponent shape = (IDomComponent)member.getParent().getParent();
			shape = EvolveUtil.getProposedShape(shape);
			ArrayList<IDomComponent> latest = new ArrayList<IDomComponent>();
			Iterator itr = selection.iterator();
			while(itr.hasNext())
			{
				latest.add(EvolveUtil.getInLatestShape((IDomComponent)itr.next()));
			}
			return new StructuredSelection(latest.toArray());
        }
        catch (CoreException e)
        {
			String title = MessageUtil.getString("Evolve.Error.Title"); //$NON-NLS-1$
			String message = MessageUtil.getString("Evolve.Error.Message"); //$NON-NLS-1$
            ExceptionHandler.handle(e, getShell(), title, message);
        }
        // This is reached only after a failure has been reported, and it hands the remove logic an
        // empty selection.
        return new StructuredSelection(new Object[]{});
	}
}
