package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.wizards.IEditAttributeValueWizardPage;

import org.eclipse.swt.widgets.Composite;

/**
 * Read-only combo box cell editor that starts with a previous selection and
 * notifies the page on each selection.
 */
public class ValueComboBoxCellEditor extends ROComboBoxCellEditor {
	public ValueComboBoxCellEditor(IEditAttributeValueWizardPage wizardPage,
			Composite parent, String[] items, String name,
			int previousSelection) {
		super(wizardPage, parent, items, name);
		// Replaces the 0 set by the superclass constructor. The combo box must already exist at
		// this point.
		selection = previousSelection;
		comboBox.select(selection);
	}

	@Override
	protected void onSelection() {
		super.onSelection();
		// onEditValueCell runs after the base has updated selection and valueNotEmpty.
		onEditValueCell();
	}

}
