/*
 * Read-only combo cell editor for choosing an attribute's operator. It preselects the previous
 * choice, and after each selection it runs onEditOperatorCell to record the operator index and
 * update page completion.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.wizards.IEditAttributeValueWizardPage;

import org.eclipse.swt.widgets.Composite;

public class OperatorComboBoxCellEditor extends ROComboBoxCellEditor {

	public OperatorComboBoxCellEditor(IEditAttributeValueWizardPage wizardPage, Composite parent, String[] items, String elementName, int previousSelection) {
		super(wizardPage, parent, items, elementName);
		selection = previousSelection;
		comboBox.select(selection);
	}
	

	protected void onSelection() {
		super.onSelection();
		onEditOperatorCell();
	}
}
