/*
 * Opens an editor on the shape that the selected reference member points to. selectionChanged
 * remembers the member, and run reads its "referencedShapeNumber" and looks up the shape in the
 * enclosing schema. Any failure is passed to ExceptionHandler without a shell or texts.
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

public class RefNavActionDelegate implements IObjectActionDelegate
{

	private IDomComponent mRefMember;

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	public void run(IAction action)
	{
		// Nothing happens until a component has been selected.
		if (mRefMember == null)
		{
			return;
		}

		SchemaDomComponent schema = SchemaDomComponent
				.getEnclosingSchema(mRefMember);

		IDomComponent shape = null;
		String shapeNumber;
		try
		{
			shapeNumber = mRefMember.getAttribute("referencedShapeNumber");
		}
		catch (CoreException e)
		{
			// If the attribute cannot be read, nothing opens and the error is shown and logged.
			ExceptionHandler.handle(e, null, null, null);
			return;
		}

		// If the schema has no shape with this number, run ends without opening anything and
		// without a message.
		shape = schema.getShape(shapeNumber);

		if (shape != null)
		{
			try
			{
				CorePlugin.openEditor(shape, true);
			}
			catch (PartInitException e)
			{
				ExceptionHandler.handle(e, null, null, null);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object selected = structuredSelection.getFirstElement();
		if (selected instanceof IDomComponent)
			mRefMember = (IDomComponent) selected;
	}

}
