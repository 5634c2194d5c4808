package com.dorvevik.assist.query.editors;

import java.sql.Time;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts null, the empty string, or a string that Time.parse accepts. A null return means valid.
 */
public class TimeCellEditorValidator implements ICellEditorValidator {

    @Override
    public String isValid(Object value) {
        // Null is OK
        if (value == null)
            return null;

        // If value is not a String, then it is invalid.
        if (!(value instanceof String))
            return MessageUtil
                    .getString("StringEditWizardPage.valueInvalid");

        // If zero length, then there is no error
        if (((String) value).length() == 0)
            return null;

        // Surrounding spaces are trimmed. Whitespace-only input is not zero length but trims to
        // "", which Time.parse rejects.
        String input = ((String) value).trim();

        try {
            // The parsed result is discarded. Only whether parsing throws decides validity.
            Time.parse(input);
        } catch (RuntimeException ex) {
            return MessageUtil
                    .getString("StringEditWizardPage.valueInvalid");
        }

        return null;
    }

}
