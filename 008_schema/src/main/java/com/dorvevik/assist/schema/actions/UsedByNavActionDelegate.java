/*
 * Opens an editor on the member that the selected "used by" entry names. run reads the entry's
 * "shapeNumber" to find the shape in the enclosing schema. It then searches that shape's members
 * for the one whose "id" equals the entry's "memberId". If nothing matches, nothing opens.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class UsedByNavActionDelegate implements IObjectActionDelegate
{

	private IDomComponent mUsedByMember;

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	public void run(IAction action)
	{
		SchemaDomComponent schema = SchemaDomComponent
				.getEnclosingSchema(mUsedByMember);
        IDomComponent member = null;
        try
        {
			// The shape number and member id both come from the selected entry, not from the
			// member being searched for.
			String shapeNumber = mUsedByMember.getAttribute("shapeNumber");
			IDomComponent shape = schema.getShape(shapeNumber);
			if (shape != null)
			{
				String memberId = mUsedByMember.getAttribute("memberId");
				// the shape's members are held by its second child
				Object[] members = shape.getChildren(true)[1].getChildren(true);
				for(int index = 0; index < members.length; ++index)
				{
					IDomComponent candidate = (IDomComponent)members[index];
					String candidateId = candidate.getAttribute("id");
					// The search stops at the first member whose id matches. Later members with
					// the same id are never reached.
					if(candidateId.equals(memberId))
					{
						member = candidate;
						break;
					}
				}
			}
		}
		catch (CoreException e)
		{
			// A CoreException ends run with no message shown and no editor opened.
			return;
		}

		if (member != null)
		{
			try
			{
				CorePlugin.openEditor(member, true);
			}
			catch (PartInitException e)
			{
				// An editor that cannot be opened is reported under the title "Open Member" with
				// the exception's own message.
				ExceptionHandler.handle(e, null, "Open Member", e.getMessage());
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		// The first element is cast without a type check, so the selection must start with a
		// component.
		mUsedByMember = (IDomComponent)structuredSelection.getFirstElement();
	}

}
