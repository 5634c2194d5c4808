/*
 * Moves the selected components one step up within their parent, mirroring the move-down action.
 * Each selected item is mapped to its counterpart in the latest shape, promoted, and given a
 * "position" one lower through the command processor. The component recorded by
 * componentPushedDown then takes the original position of the last item handled. A CoreException
 * ends the run and is reported with the PromoteBaseClass error texts.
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

public class MoveUpActionDelegate implements
		IObjectActionDelegate
{

	private IStructuredSelection mSelection;
	private IDomComponent mComponentPushedDown;
	private IWorkbenchPart mWorkbenchPart;
	
	public MoveUpActionDelegate()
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
			IDomComponent shape = (IDomComponent)firstBaseOrMember.getParent().getParent();
			shape = EvolveUtil.getProposedShape(shape);
			ArrayList<IDomComponent> latest = new ArrayList<IDomComponent>();
			// Items are handled in selection order. For a selection [A at 3, B at 4], A goes to 2,
			// then B to 3.
			Iterator itr = mSelection.iterator();
			while(itr.hasNext())
			{
				latest.add(EvolveUtil.getInLatestShape((IDomComponent)itr.next()));
			}
			
			Iterator<IDomComponent> latestItr = latest.iterator();
			int currentPos = 0;
			while(latestItr.hasNext())
			{
				IDomComponent item = latestItr.next();
				item.getParent().promote(item);
				// currentPos keeps the value read before subtracting one, so after the loop it
				// holds the last item's old position, 4 in the example.
				currentPos = Integer.parseInt(item.getAttribute("position"));
				CommandProcessor.execute(new SetAttributeValueCommand(item, "position", Integer.toString(currentPos-1), true, false, false));
			}
			if(mComponentPushedDown != null)
			{
				// The pushed-down neighbour takes that old position. If componentPushedDown was
				// never called, only the selected items move.
				CommandProcessor.execute(new SetAttributeValueCommand(mComponentPushedDown, "position", Integer.toString(currentPos), true, false, false));
			}
        }
        catch (CoreException e)
        {
			String title = MessageUtil.getString("PromoteBaseClass.Error.Title"); //$NON-NLS-1$
			String message = MessageUtil.getString("PromoteBaseClass.Error.Message"); //$NON-NLS-1$
            ExceptionHandler.handle(e, mWorkbenchPart.getSite().getShell(), title, message);
        }
	}


	public void selectionChanged(IAction action, ISelection selection)
	{
		mSelection = (IStructuredSelection)selection;
	}
	
	public void componentPushedDown(IDomComponent comp)
	{
		mComponentPushedDown = comp;
	}

}
