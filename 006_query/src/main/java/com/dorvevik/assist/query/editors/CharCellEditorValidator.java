/*
 * Validates a character cell's text, returning null when it is acceptable and a message otherwise.
 * Blank input passes. Other input fails if it contains a single quote, or if Verify rejects it for
 * the configured character type. That type starts as "char" and can be changed with setCharType.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.core.Verify;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ICellEditorValidator;

public class CharCellEditorValidator implements ICellEditorValidator {

	String mCharType = "char";

	public void setCharType(String charType) {
		mCharType = charType;
	}
	
	/**
	 * @see ICellEditorValidator#isValid(Object)
	 */
	public String isValid(Object value) 
	{
		String errorMsg = null;
        if (!(value instanceof String))
        {
            errorMsg = MessageUtil.getString("CharCellEditor.valueInvalid");
        } 
        else
        {
            // The text is trimmed, so whitespace-only input counts as empty and passes.
            String input = ((String)value).trim();
            if (input.equals(""))
            {
                // empty input is valid
            }
            else
            {
            	if (input.indexOf("'") != -1)
                    errorMsg = MessageUtil.getString("CharCellEditor.valueInvalid"); 
            	else {
            		IStatus status = Verify.verifyCharString(input, mCharType);
            		if (!status.isOK()) {
						errorMsg = MessageUtil.getString("CharCellEditor.valueInvalid"); 
            		}
            	}
            }
        }
        return errorMsg;
	}

}
