/*
 * Text cell editor for whole numbers. It installs IntegerCellEditorValidator and calls
 * onEditValueCell after every text change, so the wizard page's error message and completion
 * follow each edit.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.wizards.IEditAttributeValueWizardPage;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;

public class IntegerCellEditor extends AttributeCellEditor {
	
	public IntegerCellEditor(IEditAttributeValueWizardPage wizardPage, Composite parent, String elementName) {
		super (wizardPage, parent, elementName);

		setValidator(new IntegerCellEditorValidator());
	}		
	
	protected void editOccured(ModifyEvent e) {
		super.editOccured(e);		
		onEditValueCell();
	   
	}	
}
