/*
 * Base class for object actions that work on one selected DOM component. The workbench passes the
 * active part through setActivePart and the selection through selectionChanged before run.
 * Subclasses then read the remembered component with getMember and the part's shell or workbench
 * with the other accessors.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

public abstract class MemberActionDelegate implements
		IObjectActionDelegate
{

	private IDomComponent mMember;

	private IWorkbenchPart mWorkbenchPart;

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		mWorkbenchPart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object selected = structuredSelection.getFirstElement();
		// A selection whose first element is not a component keeps the earlier member, so
		// getMember returns the last component seen, or null if none was ever selected.
		if (selected instanceof IDomComponent)
			mMember = (IDomComponent) selected;
	}
	
	protected IDomComponent getMember()
	{
		return mMember;
	}
	
	protected Shell getShell()
	{
		// Both this and getWorkbench need setActivePart to have run first, because mWorkbenchPart
		// starts as null.
		return mWorkbenchPart.getSite().getShell();
	}
	
	protected IWorkbench getWorkbench()
	{
		return mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
	}

}
