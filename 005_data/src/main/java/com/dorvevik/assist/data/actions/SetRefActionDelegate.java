/*
 * Lets the user pick one object in a selection wizard and points the selected referencer at it by
 * copying that object's oid into the referencer's oid attribute. run first works out the class to
 * offer: for a JArray it maps the type attribute through MemberTypeNameUtil.cppArrayJavaMap,
 * otherwise it joins specifiedClassNameSpace and specifiedClass. After the modal wizard closes,
 * the change goes through CommandProcessor as a SetAttributeValueCommand, and each CoreException
 * goes to reportError.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.wizards.SelectReferencedWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The action delegate that sets references.
 */
public class SetRefActionDelegate implements IObjectActionDelegate
{
	// ----------- private fields
	private IDomComponent mReferencer;
	private IWorkbenchPart mWorkbenchPart;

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
		// The branch is chosen by the referencer's toString text, not by its Java type.
		if (mReferencer.toString().equals("JArray")) {
			try {
				String type = mReferencer.getAttribute("type");
				// If the type is not a key in the map, className is null and is passed to the
				// wizard as is.
				className = (String) MemberTypeNameUtil.cppArrayJavaMap().get(type);
				// isShort is true only for the exact text "true".
				isShort = mReferencer.getAttribute("isShort").equals("true");
			} catch (CoreException e) {
				// If an attribute cannot be read, the error is reported and the action ends.
				reportError(e);
				return;
			}
		} else {
			try {
				className = NameSpaceUtil.getQualifiedName(mReferencer.getAttribute("specifiedClassNameSpace"), mReferencer.getAttribute("specifiedClass"));
				isShort = mReferencer.getAttribute("isShort").equals("true");
			} catch (CoreException e) {
				reportError(e);
				return;
			}
		}
		// The third argument is false here, unlike AddRefsActionDelegate, and only one picked
		// object is used below.
		SelectReferencedWizard wizard = new SelectReferencedWizard(className, isShort, false, mReferencer);
		IWorkbench iwb = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
		WizardDialog dialog = new WizardDialog(iwb.getActiveWorkbenchWindow().getShell(), wizard);
		// open blocks until the wizard closes, so getSelected reads the final choice.
		dialog.open();
		try {
			IStructuredSelection selected = wizard.getSelected();
			// A null selection leaves the reference unchanged.
			if (selected != null) {
				// Only the first picked object is used, even if the selection holds more.
				IDomComponent object = (IDomComponent) selected.getFirstElement();
				CommandProcessor.execute(new SetAttributeValueCommand(mReferencer, "oid", object.getAttribute("oid"), true, true, false));
			}
		} catch (CoreException e) {
			reportError(e);
		}
	}

	/**
	 * Shows the exception with the SetRef error texts on the active workbench window's shell; used
	 * for both the attribute reads and the command.
	 */
	private void reportError(CoreException e)
	{
		IWorkbench iwb = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
		String title = MessageUtil.getString("SetRef.Error.Title");
		String message = MessageUtil.getString("SetRef.Error.Message");
		ExceptionHandler.handle(e, iwb.getActiveWorkbenchWindow().getShell(), title, message);
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// An empty selection sets the referencer to null; any other first element must be an
		// IDomComponent.
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj != null)
			mReferencer = (IDomComponent) obj;
		else
			mReferencer = null;
	}
}
