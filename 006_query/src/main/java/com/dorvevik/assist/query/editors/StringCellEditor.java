/*
 * Edits an attribute value as a string, handing each text change first to the inherited handling
 * and then to onEditValueCell.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.wizards.IEditAttributeValueWizardPage;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * StringCellEditor. Used for editing the attribute value.
 */
public class StringCellEditor extends AttributeCellEditor {

	public StringCellEditor(IEditAttributeValueWizardPage wizardPage,
			Composite parent, String name) {
		super(wizardPage, parent, name);

	}

	@Override
	protected void editOccured(ModifyEvent e) {
		 super.editOccured(e);

		 // Runs only after the inherited handling of the same edit has finished.
		 onEditValueCell();
	}

}
