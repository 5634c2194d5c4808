/*
 * Lets the user pick the class a reference member points to, and on finish writes that class's
 * shapeNumber into the member's referencedShapeNumber. init must be called before addPages, which
 * hands the member to SelectReferencedClassWizardPage.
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

/**
 * <p>Title: SelectReferencedClassWizard</p>
 * <p>This class is the primary wizard class for selecting the referenced class of a reference member.</p>
 */

public class SelectReferencedClassWizard extends Wizard
{
    private IDomComponent mMember;
    private SelectReferencedClassWizardPage mSelectReferencedClassWizardPage;

    public void addPages()
    {
        super.addPages();
        mSelectReferencedClassWizardPage = new SelectReferencedClassWizardPage(mMember);
        addPage(mSelectReferencedClassWizardPage);
    }

    public void init(IWorkbench workbench, IDomComponent member)
    {
        mMember = member;
        setWindowTitle(MessageUtil.getString("SelectReferencedClassWizard.Title"));
    }

    public boolean performFinish()
    {
        try
        {
            // The attribute is written on the component returned by EvolveUtil.getProposedMember,
            // which also replaces mMember.
            mMember = EvolveUtil.getProposedMember(mMember);
            CommandProcessor.execute(new SetAttributeValueCommand(
                mMember, "referencedShapeNumber",
                mSelectReferencedClassWizardPage.getReferencedShape().getAttribute("shapeNumber"),
                true, false, false));
            return true;
        }
        catch (CoreException e)
        {
            // A failure to read or write the attribute is shown in an error dialog, and returning
            // false keeps the wizard open.
            String title = MessageUtil.getString("SelectReferencedClassWizard.Error.Title");
            String message = MessageUtil.getString("SelectReferencedClassWizard.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
            return false;
        }
    }

}
