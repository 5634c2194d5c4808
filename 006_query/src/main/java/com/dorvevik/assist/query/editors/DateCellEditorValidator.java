/*
 * Returns null for null, for empty text and for any trimmed text that Date.parse can read. A
 * non-string, or text that Date.parse rejects with a runtime exception, yields the invalid-value
 * message.
 */
package com.dorvevik.assist.query.editors;

import java.util.Date;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class DateCellEditorValidator implements ICellEditorValidator 
{
    public String isValid(Object newValue) 
    {
        if (newValue == null)
            return null;
        String errorMsg = null;
        if (!(newValue instanceof String))
            return MessageUtil.getString("StringEditWizardPage.valueInvalid");
        // The length is checked before trimming, so whitespace-only text goes on to Date.parse and
        // is rejected.
        if (((String)newValue).length() == 0)
            return null;
        else
        {
            String input = ((String)newValue).trim();
            try 
            {
                Date.parse(input);
            } catch (RuntimeException e) {
                errorMsg = MessageUtil.getString("StringEditWizardPage.valueInvalid");
            }
        }
        return errorMsg;
    }

}
