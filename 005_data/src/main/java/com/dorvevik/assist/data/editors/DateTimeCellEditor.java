package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.data.presentation.IAttributePresentation;
import com.dorvevik.assist.data.wizards.DateTimeEditWizard;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Custom cell editor for a date/time value.
 *
 */
public class DateTimeCellEditor extends DialogCellEditor
{
    /**
     * Created in setup, so doGetValue and openDialogBox need setup to have been called first.
     */
    private DateTimeEditWizard wizard;

    public DateTimeCellEditor(Composite parent)
    {
        super(parent);
    }
    /**
     * Make sure that the cell editor has the latest value from the dom component and pass that
     * to the wizard as the default value.
     * @param attr the dom component that is this attribute
     * @param title the title of the wizard page
     * @param pageTitle the page title shown at the top of the wizard page
     * @param pageDescription the description shown at the top of the wizard page
     * @param type the kind of value edited by the wizard
     */
    public void setup(IDomComponent attr, String title, String pageTitle, String pageDescription, int type)
    {
        // The presentation must be an IAttributePresentation. The value is re-read from the DOM
        // component on every setup, so the wizard starts from the current value.
        IAttributePresentation presentation = (IAttributePresentation)attr.getDefinition().getPresentation();
        String originalValue = presentation.getValue(attr, true);
    
        wizard = new DateTimeEditWizard(originalValue, title, type);
        wizard.setPageTitle(pageTitle);
        wizard.setPageDescription(pageDescription);
    }
    
    @Override
    protected Object doGetValue()
    {
        // The value comes from the wizard each time, not from a cached copy.
        return wizard.getStringValue();
    }
    
    @Override
    protected Object openDialogBox(Control cellEditorWindow)
    {
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getShell(), wizard);
        // If the dialog is not closed with OK, null is returned so the edit is discarded;
        // otherwise the result is whatever the wizard holds after the dialog closes.
        if (dialog.open() != WizardDialog.OK)
            return null;
        return wizard.getStringValue();
    }
}
