/*
 * Cell editor for interval values that opens an IntervalEditWizard preloaded with the initial
 * value, titles and type code recorded by setup. setup also picks a validator from the type. A
 * date or date-time type gets DateCellEditorValidator, a pure time type gets
 * TimeCellEditorValidator, and any other type keeps whatever validator was already set. On OK the
 * wizard's string is stored as the editor's value and returned; cancelling returns null.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.wizards.IntervalEditWizard;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class IntervalCellEditor extends QueryCellEditor
{
    private String mInitialValue;
    private int mType;
    private String mTitle;
    private String mPageTitle;
    private String mPageDescription;
    
    public IntervalCellEditor(Composite parent) 
    {
        super(parent);
    }

    public void setup (IPredicateElement predicateElement, String attributeExpression, 
            String initialValue, String title, String pageTitle, String pageDescription, int type)
    {
        super.setup(predicateElement, attributeExpression);
        mInitialValue = initialValue;
        mTitle = title;
        mPageTitle = pageTitle;
        mPageDescription = pageDescription;
        mType = type;
        
        // Order matters here: DATE_TIME satisfies both isDate and isTime, so testing the date case
        // first sends it to the date validator. Only TIME alone reaches the time branch.
        if (isDate(mType))
        {
            this.setValidator(new DateCellEditorValidator());
        }
        else if (isTime(mType))
        {
            this.setValidator(new TimeCellEditorValidator());
        }
        
    }

    /**
     * Method isTime.
     * @param dateTimeType
     * @return boolean
     * Only concerned with hour, minute, second.
     */
    public boolean isTime(int dateTimeType)
    {
        return dateTimeType == IPredicateElement.TIME ||
            dateTimeType == IPredicateElement.DATE_TIME;
    } // isTime
    
    /**
     * Method isDate.
     * @param dateTimeType
     * @return boolean
     * Concerned with year, month, day.
     */
    public boolean isDate(int dateTimeType)
    {
        return dateTimeType == IPredicateElement.DATE ||
            dateTimeType == IPredicateElement.DATE_TIME;
    } // isDate
    
    /**
     * Relies on setup having assigned the fields used to build the wizard.
     */
    protected Object openDialogBox(Control cellEditorWindow) 
    {
        IntervalEditWizard intervalEditWizard = new IntervalEditWizard(mInitialValue, mTitle, mType);
        intervalEditWizard.setPageTitle(mPageTitle);
        intervalEditWizard.setPageDescription(mPageDescription);
        
        
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), intervalEditWizard);
        if (dialog.open() == Window.OK)
        {
                String newValue = intervalEditWizard.getStringValue();
                doSetValue(intervalEditWizard.getStringValue());
                return newValue;
        }
        return null;
    }


    
}
