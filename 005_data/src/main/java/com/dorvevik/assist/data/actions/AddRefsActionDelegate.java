/*
 * Lets the user pick objects in a selection wizard and adds one RefElement per picked object under
 * the selected reference owner. run reads the owner's specifiedClassNameSpace, specifiedClass and
 * isShort attributes to set up SelectReferencedWizard, opens it modally, and then passes the
 * wizard's selection to CommandProcessor as an AddRefsCommand. The command is an inner class that
 * shares mRefElementOwner with the delegate, so it changes the owner that selectionChanged last
 * stored. Errors from either step are shown through ExceptionHandler with the AddRefs error texts.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.query.wizards.SelectReferencedWizard;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

public class AddRefsActionDelegate implements IObjectActionDelegate
{
	// ----------- private fields
	private IDomComponent mRefElementOwner;
	private IWorkbenchPart mWorkbenchPart;

	/**
	 * The command that adds RefElements to the reference owner
	 */
	private class AddRefsCommand extends Command
	{
		/**
		 * Objects picked in the wizard; each element is cast to IDomComponent when the command
		 * runs.
		 */
		private IStructuredSelection mSelected;
		/**
		 * create a command to add new RefElements for the selected objects
		 */
		public AddRefsCommand(IStructuredSelection selected)
		{
			mSelected = selected;
		}

		/*
		 * @see Command#getName()
		 */
		public String getName()
		{
			return MessageUtil.getString("AddReferences");
		}

		/*
		 * @see Command#execute()
		 */
		public void execute() throws CoreException
		{
			// One RefElement is added per picked object, in selection order.
			Iterator itr = mSelected.iterator();
			while (itr.hasNext()) {
				IDomComponent object = (IDomComponent) itr.next();
				IDomComponent refElement;
				try {
					// The returned array is ignored; the call is made on the owner before the new
					// element is appended.
					mRefElementOwner.getChildren(true);
					// The element is made from the owner's own DOM document, so it can be appended
					// to the owner's DOM element below, and the picked object's oid is copied into
					// it as the reference.
					refElement = DomComponentFactory.create(mRefElementOwner.getDocument().createElement("RefElement"), object.getFdProject());
					refElement.getDomElement().setAttribute("oid", object.getAttribute("oid"));
					mRefElementOwner.getDomElement().appendChild(refElement.getDomElement());
				} catch (ooAssistApiException e1) {
					// API errors are wrapped as CoreException so they reach the handler in run.
					throw CorePlugin.createCoreException(e1);
				}

				((DomComponent)mRefElementOwner).addChildToWindowedList(refElement, null, true);
			}
		}

		/*
		 * @see Command#needsUpdateTransaction()
		 */
		public boolean needsUpdateTransaction()
		{
			// Returning true asks CommandProcessor to run this command in an update transaction.
			return true;
		}
	}
	/*
		 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
		 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		mWorkbenchPart = targetPart;
	}

	/*
		 * @see IActionDelegate#run(IAction)
		 */
	public void run(IAction action)
	{
		String className;
		boolean isShort;
		try {
			// If either attribute cannot be read, the error is reported and the action ends.
			className = NameSpaceUtil.getQualifiedName(mRefElementOwner.getAttribute("specifiedClassNameSpace"), mRefElementOwner.getAttribute("specifiedClass"));
			// isShort is true only when the attribute reads exactly "true"; any other text, "TRUE"
			// included, gives false.
			isShort = mRefElementOwner.getAttribute("isShort").equals("true");
		} catch (CoreException e) {
			ExceptionHandler.handle(e, mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench().getActiveWorkbenchWindow().getShell(),
				MessageUtil.getString("AddRefs.Error.Title"), MessageUtil.getString("AddRefs.Error.Message"));
			return;
		}
		// The third argument is true here and false in SetRefActionDelegate; this action adds
		// every picked object, while that one uses only the first.
		SelectReferencedWizard wizard = new SelectReferencedWizard(className, isShort, true, mRefElementOwner);
		IWorkbench iwb = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
		WizardDialog dialog = new WizardDialog(iwb.getActiveWorkbenchWindow().getShell(), wizard);
		// open blocks until the wizard closes, so getSelected below reads the user's final choice.
		dialog.open();
		try {
			IStructuredSelection selected = wizard.getSelected();
			// A null selection runs no command and leaves the owner unchanged.
			if (selected != null) {
				CommandProcessor.execute(new AddRefsCommand(selected));
			}
		} catch (CoreException e) {
			String title = MessageUtil.getString("AddRefs.Error.Title");
			String message = MessageUtil.getString("AddRefs.Error.Message");
			ExceptionHandler.handle(e, iwb.getActiveWorkbenchWindow().getShell(), title, message);
		}
	}

	/*
		 * @see IActionDelegate#selectionChanged(IAction, ISelection)
		 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// An empty selection sets the owner to null; any other first element must be an
		// IDomComponent.
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj != null)
			mRefElementOwner = (IDomComponent) obj;
		else
			mRefElementOwner = null;
	}
}
