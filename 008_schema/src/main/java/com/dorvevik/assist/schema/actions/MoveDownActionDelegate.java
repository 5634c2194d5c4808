/*
 * Moves the selected components one step down within their parent. Each selected item is mapped to
 * its counterpart in the latest shape, demoted, and given a "position" one higher through the
 * command processor. The component recorded by componentPushedUp then takes the position left free
 * by the last item handled. selectionChanged, and componentPushedUp if a neighbour should move,
 * must be called before run. A CoreException from the model ends the run and is reported with the
 * Demote error texts.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class MoveDownActionDelegate implements
		IObjectActionDelegate
{

	private IStructuredSelection mSelection;
	private IDomComponent mComponentPushedUp;
	private IWorkbenchPart mWorkbenchPart;
	
	public MoveDownActionDelegate()
	{
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		mWorkbenchPart = targetPart;
	}

	
	public void run(IAction action)
	{
		try
        {
			IDomComponent firstBaseOrMember = (IDomComponent)mSelection.getFirstElement();
			// The shape is the grandparent of the first selected item, and getProposedShape can
			// throw CoreException before any item has been moved.
			IDomComponent shape = (IDomComponent)firstBaseOrMember.getParent().getParent();
			shape = EvolveUtil.getProposedShape(shape);
			ArrayList<IDomComponent> latest = new ArrayList<IDomComponent>();
			Object[] selected = mSelection.toArray();
			// Items are collected in reverse selection order. If the selection is [A at 2, B at
			// 3], B goes from 3 to 4 first, then A from 2 to 3, so a moved item never lands on a
			// selected item that has not moved yet.
			for(int index = selected.length-1; index >= 0; index--)
			{
				latest.add(EvolveUtil.getInLatestShape((IDomComponent)selected[index]));
			}
			
			Iterator<IDomComponent> itr = latest.iterator();
			int currentPos = 0;
			int releasedPos = 0;
			while(itr.hasNext())
			{
				IDomComponent item = itr.next();
				item.getParent().demote(item);
				// The position is read after demote and raised by one. A value that is not a
				// number throws NumberFormatException, which the CoreException handler does not
				// catch.
				currentPos = Integer.parseInt(item.getAttribute("position"));
				// The last item handled is the topmost selected one, so releasedPos holds its
				// position.
				if(!itr.hasNext())
				{
					releasedPos = currentPos;
				}
				CommandProcessor.execute(new SetAttributeValueCommand(item, "position", Integer.toString(currentPos+1), true, false, false));
			}
			// In the example above releasedPos is 2, so the pushed-up neighbour moves into slot 2.
			// If componentPushedUp was never called, only the selected items move.
			if(mComponentPushedUp != null)
			{
				CommandProcessor.execute(new SetAttributeValueCommand(mComponentPushedUp, "position", Integer.toString(releasedPos), true, false, false));
			}
        }
        catch (CoreException e)
        {
			String title = MessageUtil.getString("Demote.Error.Title"); //$NON-NLS-1$
			String message = MessageUtil.getString("Demote.Error.Message"); //$NON-NLS-1$
            ExceptionHandler.handle(e, mWorkbenchPart.getSite().getShell(), title, message);
        }
	}


	public void selectionChanged(IAction action, ISelection selection)
	{
		mSelection = (IStructuredSelection)selection;
	}
	
	/**
	 * The recorded component stays set across later runs until this is called again.
	 */
	public void componentPushedUp(IDomComponent comp)
	{
		mComponentPushedUp = comp;
	}

}
