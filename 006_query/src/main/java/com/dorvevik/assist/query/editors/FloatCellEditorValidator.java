/*
 * Returns null for empty text or for text that Float.parseFloat accepts. Non-strings,
 * whitespace-only text and unparsable text get the invalid-value message; for example, "1.5"
 * passes, while "   " and "abc" fail.
 */
package com.dorvevik.assist.query.editors;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class FloatCellEditorValidator implements ICellEditorValidator {

	public String isValid(Object newValue) {

		String errorMsg = null;

		if (!(newValue instanceof String)) {
			errorMsg = MessageUtil.getString("FloatCellEditor.valueInvalid");
		}
		else {
			String input = (String) newValue;
			if (input.length() == 0) {
				return null; // null means value is valid.
			}
			else if (input.trim().length() == 0) {
				return MessageUtil.getString("FloatCellEditor.valueInvalid");
			}
			try {
				Float.parseFloat(input);
			}
			catch (RuntimeException e) {
				errorMsg = MessageUtil.getString("FloatCellEditor.valueInvalid");
			}
		}

		return errorMsg;
	}
}
