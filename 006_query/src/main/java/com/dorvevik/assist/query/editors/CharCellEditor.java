/*
 * After the inherited handling of each text modification, calls onEditValueCell so the value row
 * is rechecked on every keystroke.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.wizards.IEditAttributeValueWizardPage;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;

public class CharCellEditor extends StringCellEditor {
	public CharCellEditor(IEditAttributeValueWizardPage wizardPage, Composite parent, String elementName) {
		super (wizardPage, parent, elementName);
	}

	protected void editOccured(ModifyEvent e) {
		super.editOccured(e);
		onEditValueCell();
	}
}
