/*
 * Creates a variable of a fixed data type and inserts it into a predicate through a one-page
 * wizard. The page collects the name, performFinish builds the VariableElement from it and adds it
 * to the predicate, and getVariable returns the result afterwards.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.VariableElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class VariableElementWizard extends Wizard {

    private VariableElementWizardPage mVariableElementWizardPage;
    private Predicate mPredicate;
    private ooQDataType mDataType;
    private VariableElement mVariableElement;

    public VariableElementWizard(Predicate p, ooQDataType dataType, String extentName) {
        mPredicate = p;
        mDataType = dataType;
        // The wizard only builds an object in memory, so no progress bar is needed while it
        // finishes.
        setNeedsProgressMonitor(false);
        setWindowTitle(MessageUtil.getString("VariableElementWizard.title"));
    }

    // Called by WizardDialog when the Wizard is ready to display the pages
    public void addPages() {
        super.addPages();
        mVariableElementWizardPage = new VariableElementWizardPage();
        addPage(mVariableElementWizardPage);
    }

    public boolean performFinish() {
        // No third argument is given. The page allows Finish only after the trimmed name passes
        // validation.
        mVariableElement = new VariableElement(mVariableElementWizardPage.getVariableName(), mDataType, null);
        try {
            mPredicate.insertElement(mVariableElement);
        } catch (CoreException ex) {
            // A failed insert is only printed. The element is still kept for getVariable.
            ex.printStackTrace();
        }

        // Returning true lets the dialog close whether or not the insert succeeded.
        return true;
    }

    public VariableElement getVariable() {
        // Stays null until performFinish has run, for example when the user cancels.
        return mVariableElement;
    }
}
