/*
 * Accepts empty text or text that Long.parseLong reads, so values may use the full long range. For
 * example, "-42" passes, while " ", "4.2" and "99999999999999999999" (beyond long) fail with the
 * invalid-value message. Non-strings fail too.
 */
package com.dorvevik.assist.query.editors;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class IntegerCellEditorValidator implements ICellEditorValidator 
{
    public String isValid(Object newValue) 
    {
        String errorMsg = null;
        if (!(newValue instanceof String))
            errorMsg = MessageUtil.getString("IntegerCellEditor.valueInvalid");
        else {
            String input = (String)newValue;
            if (input.length() == 0) {
                return null; // null means value is valid.
            }
            else if (input.trim().length() == 0) {
                return MessageUtil.getString("IntegerCellEditor.valueInvalid");
            }
            try {
                Long.parseLong(input);
            }
            catch (NumberFormatException e) {
                errorMsg = MessageUtil.getString("IntegerCellEditor.valueInvalid");
            }
        }
        return errorMsg;
    }

}
