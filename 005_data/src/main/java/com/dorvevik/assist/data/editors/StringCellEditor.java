/*
 * Cell editor whose button opens a wizard for editing a long string value of an attribute node.
 * setup must be called before the dialog opens or a value is read, because it builds the wizard
 * from the attribute's presentation: its current value, hex support and maximum length.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.data.presentation.IAttributePresentation;
import com.dorvevik.assist.data.wizards.StringEditWizard;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Generic editor for editing large string values. This is opened via a wizard,
 * which is opened by choosing a button within the cell in the table
 */
public class StringCellEditor extends DialogCellEditor
{

	private StringEditWizard wizard;

	public StringCellEditor(Composite parent)
	{
		super(parent);
	}

	public void setup(IDomComponent attr, String title, String pageTitle, String pageDescription, boolean singleLine)
	{
		
		IAttributePresentation presentation = (IAttributePresentation) attr.getDefinition().getPresentation();
		String originalValue = presentation.getValue(attr, true);
		boolean supportsHex = presentation.supportsHex(attr);
		int maxLen = presentation.getMaxStringLen(attr);
		wizard = new StringEditWizard(originalValue, supportsHex, singleLine, maxLen, title);
		
		wizard.setPageTitle(pageTitle);
		wizard.setPageDescription(pageDescription);
	}

	@Override
	protected Object doGetValue()
	{
		// Needs setup to have created the wizard first.
		return wizard.getStringValue();
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow)
	{
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);

		// A cancelled dialog returns null, which DialogCellEditor treats as no new value.
		if (dialog.open() != WizardDialog.OK)
			return null;

		return wizard.getStringValue();
	}

}
