/*
 * Supplies the cell text for Operator rows. Column 0 shows the name, column 1 the name of the data
 * type looked up from the operator's type code, column 2 the description, and any other column is
 * blank.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.operators.Operator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class OperatorsTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	final boolean DEBUG = false;

	public Image getColumnImage(Object obj, int index) {
		return null;
	}

	public String getColumnText(Object obj, int index) {
		Operator element = (Operator) obj;
		String name = element.getName();
		switch (index) {
		case 0:
			return name;

		case 1: // type
			// For abstract operators, a type code with no matching data type gives blank text. For
			// all other operators, any exception during the lookup also gives blank text.
			if (element.isAbstract()) {
				ooQDataType dataType = ooQDataType.get(element.getType());
				if (dataType != null) {
					return dataType.getName();
				} else {
					return "";
				}
			} else {
				try {
					return ooQDataType.get(element.getType()).getName();
				} catch (Exception e) {
					return "";
				}
			}
		case 2:
			return element.getDescription();
		}
		return "";
	}

}
