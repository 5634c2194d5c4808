/*
 * Cell editor that edits a date, time or combined date-time value through a DateTimeEditWizard
 * dialog. setup must run before the dialog opens. It stores the predicate element and attribute
 * expression through the superclass, and keeps the initial value, titles and type code that
 * openDialogBox passes to the wizard. On OK the wizard's string becomes the editor's value and is
 * returned; cancelling returns null.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.wizards.DateTimeEditWizard;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class DateTimeCellEditor extends QueryCellEditor
{
    private String mInitialValue;
    /**
     * One of the IPredicateElement type codes such as DATE, TIME or DATE_TIME; the wizard receives
     * it unchanged.
     */
    private int mType;
    private String mTitle;
    private String mPageTitle;
    private String mPageDescription;
    
    public DateTimeCellEditor(Composite parent) 
    {
        super(parent);
    }

    /**
     * Method setup.
     * @param predicateElement
     * @param attributeExpression
     * @param initialValue
     * @param title
     * @param pageTitle
     * @param pageDescription
     * @param type
     */
    public void setup (IPredicateElement predicateElement, String attributeExpression, 
            String initialValue, String title, String pageTitle, String pageDescription, int type)
    {
        super.setup(predicateElement, attributeExpression);
        mInitialValue = initialValue;
        mTitle = title;
        mPageTitle = pageTitle;
        mPageDescription = pageDescription;
        mType = type;
    }

    /**
     * Method isTime.
     * @param dateTimeType
     * @return boolean
     * Only concerned with hour, minute, second.
     */
    public boolean isTime(int dateTimeType)
    {
        // DATE_TIME counts as a time, so it answers true both here and in isDate.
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
    
    protected Object openDialogBox(Control cellEditorWindow) 
    {
        DateTimeEditWizard dateTimeEditWizard = new DateTimeEditWizard(mInitialValue, mTitle, mType);
        dateTimeEditWizard.setPageTitle(mPageTitle);
        dateTimeEditWizard.setPageDescription(mPageDescription);
        
        
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), dateTimeEditWizard);
        // Besides returning the text, the method stores it in this editor through doSetValue.
        if (dialog.open() == Window.OK)
        {
                String newValue = dateTimeEditWizard.getStringValue();
                doSetValue(dateTimeEditWizard.getStringValue());
                return newValue;
        }
        return null;
    }


    
}
