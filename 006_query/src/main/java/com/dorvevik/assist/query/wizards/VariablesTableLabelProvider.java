/*
 * Supplies the table cells for VariableElement rows, with text only and no images. Column 0 shows
 * the name and column 1 the description, and any other column is blank.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.VariableElement;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class VariablesTableLabelProvider extends LabelProvider implements ITableLabelProvider {

    // ITableLabelProvider
    public Image getColumnImage(Object obj, int index) {
        return null;
    }

    // ITableLabelProvider
    public String getColumnText(Object obj, int index) {
        // Rows are assumed to be VariableElement, and any other object throws ClassCastException
        // here.
        VariableElement element = (VariableElement) obj;
        switch (index) {
            case 0:
                // variable name column
                return element.getName();
            case 1:
                // description column
                try {
                    return element.getDescription();
                } catch (Exception e2) {
                    return "";
                }
            default:
                break;
        }
        // Reached for column indices other than 0 and 1.
        return "";
    }
}
