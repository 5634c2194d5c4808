/*
 * Offers a read-only combo holding an empty entry, "true" and "false", and keeps the page
 * incomplete until a non-empty entry is chosen. The page starts incomplete and handleEvent
 * re-checks it on each combo change. The wizard reads the choice through getSelectedBooleanName,
 * and onDoubleClick finishes and closes the dialog in one step.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.Predicate;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class BooleanLiteralWizardPage extends LiteralWizardPage 
{
	private Combo mBooleanCombo;	
	
	public BooleanLiteralWizardPage(Predicate predicate)
	{
		super("BooleanLiteral");
		setPageComplete(false);
		
		setTitle(MessageUtil.getString("BooleanLiteralWizardPage.title"));
		setDescription(MessageUtil.getString("BooleanLiteralWizardPage.description"));
	}

	public void createControl(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, false));
		createBooleanControls(composite);
	}
			
	private void createBooleanControls(Composite composite)
	{
		addLabel(composite, "BooleanLiteralWizardPage.Boolean");
		// READ_ONLY limits the text to the added items, and since no item is selected at first,
		// the text starts empty.
		mBooleanCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		mBooleanCombo.addListener(SWT.Modify, this);	
		// The leading empty item lets the user go back to no choice, which makes the page
		// incomplete again.
		mBooleanCombo.add("");
		mBooleanCombo.add("true");
		mBooleanCombo.add("false");
	}
	
	private void addLabel(Composite parent, String textKey)
	{
        Label label = new Label(parent, SWT.NONE | SWT.RIGHT);
        label.setText(MessageUtil.getString(textKey));
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        label.setLayoutData(gd);
	}
	
	public void onDoubleClick() 
	{
		// Calls performFinish directly without checking page completion, then closes the dialog
		// if it succeeded. The container must be a WizardDialog, or the cast fails.
		if (getWizard().performFinish()) {
			WizardDialog dialog = (WizardDialog)getWizard().getContainer();
			dialog.close();
		}
	}

	public String getSelectedBooleanName()
	{
		// Returns one of "", "true" or "false"; the page is complete only for the last two.
		return mBooleanCombo.getText();
	}
	
	public void handleEvent(final Event event)
	{		
		setPageComplete(!(mBooleanCombo.getText().isEmpty()));
	}
}
