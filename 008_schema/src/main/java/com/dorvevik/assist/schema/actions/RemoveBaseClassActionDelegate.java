/*
 * Adapts the shared remove action to base classes. It supplies the message texts for the dialogs
 * and, before removal, maps each selected base class to its counterpart in the latest shape. The
 * returned selection is what the inherited remove logic acts on.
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

public class RemoveBaseClassActionDelegate extends RemoveActionDelegate
{

	public RemoveBaseClassActionDelegate() {}

	public String getOperatingText()
	{
		// Each text comes from the message bundle under the RemoveBaseClassesActionDelegate key
		// prefix.
		return  MessageUtil.getString("RemoveBaseClassesActionDelegate.operating"); //$NON-NLS-1$
	}

	public String getOperationText()
	{
		return MessageUtil.getString("RemoveBaseClassesActionDelegate.operation"); //$NON-NLS-1$
	}

	public String getTypeText()
	{
		return MessageUtil.getString("RemoveBaseClassesActionDelegate.type"); //$NON-NLS-1$
	}

	public String getWarningText()
	{
		return  MessageUtil.getString("RemoveBaseClassesActionDelegate.warning"); //$NON-NLS-1$
	}

	/**
	 * The returned selection keeps the order of the original selection, with each item swapped for
	 * its latest-shape counterpart.
	 */
	protected IStructuredSelection prepareSelection(IStructuredSelection selection)
	{
		try
        {
			IDomComponent base = (IDomComponent)selection.getFirstElement();
			// The shape is taken as the grandparent of the first selected base class.
			// getProposedShape can throw and send control to the error branch.
			IDomComponent shape = (IDomComponent)base.getParent().getParent();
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
        // This is reached only after a CoreException has been reported, and it gives the caller an
        // empty selection to act on.
        return new StructuredSelection(new Object[]{});
	}
}
