/*
 * Lets the user pick a class to embed in a given member and stores the chosen shape's shapeNumber
 * in the member's embeddedShapeNumber attribute. init receives the member directly rather than a
 * selection, and must run before addPages so that the page is built with it.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class SelectEmbeddedClassWizard extends Wizard {
	public SelectEmbeddedClassWizard() {
		super();
	}

	@Override
	public void addPages() {
		super.addPages();
		
		mSelectEmbeddedClassWizardPage = new SelectEmbeddedClassWizardPage(mMember);
		
		addPage(mSelectEmbeddedClassWizardPage);
	}
	

	public void init(IWorkbench workbench, IDomComponent member) {
		mMember = member;		
		
		setWindowTitle(MessageUtil.getString("SelectEmbeddedClassWizard.Title")); //$NON-NLS-1$
	}

	
	public boolean performFinish() {
        try
        {
            // The field is replaced by the proposed member, so the attribute is set on that
            // member, and the field keeps it afterwards.
            mMember = EvolveUtil.getProposedMember(mMember);
    		// The page enables Finish only once its class section holds a shape, so
    		// getEmbeddedShape is non-null on this path.
    		CommandProcessor.execute(new SetAttributeValueCommand(mMember, "embeddedShapeNumber", mSelectEmbeddedClassWizardPage.getEmbeddedShape().getAttribute("shapeNumber"), true, false, false));	
        }
        catch(CoreException e) {
            String title   = MessageUtil.getString("SelectEmbeddedClassWizard.Error.Title"); //$NON-NLS-1$
            final String message = MessageUtil.getString("SelectEmbeddedClassWizard.Error.Message"); //$NON-NLS-1$
            ExceptionHandler.handle(e, getShell(), title, message);
            // Returning false keeps the wizard open, and the page's double-click handler then
            // leaves the dialog open as well.
            return false;
        }
			
		return true;
	}
	
	private SelectEmbeddedClassWizardPage mSelectEmbeddedClassWizardPage;
	private IDomComponent mMember;
}
