/*
 * Text cell editor for floating-point values. It installs FloatCellEditorValidator, and after each
 * text modification it runs onEditValueCell so the page's error message and completion status
 * follow the current text.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.wizards.IEditAttributeValueWizardPage;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;

public class FloatCellEditor extends AttributeCellEditor {

	public FloatCellEditor(IEditAttributeValueWizardPage wizardPage, Composite parent, String elementName) {
		super (wizardPage, parent, elementName);

		setValidator(new FloatCellEditorValidator());
	}		
	
	protected void editOccured(ModifyEvent e) {
		super.editOccured(e);		
		onEditValueCell();
	   
	}
	
}
