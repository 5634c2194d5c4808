/*
 * Asks the user to confirm replacing a predicate, showing its name and predicate string under a
 * caller-supplied title and message. Yes and No replace the usual OK and Cancel, and map onto
 * them, so the dialog's return code is OK for Yes and CANCEL for No. The constructor stores the
 * four strings, and createDialogArea reads them when the dialog opens.
 */
package com.dorvevik.assist.query.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Pops up a message to confirm an overwrite of a predicate.
 * 
 */
public class ConfirmOverwritePredicateDialog extends TitleAreaDialog {
	
	String mPredicateName;
	String mPredicateText;
	String mTitle;
	String mMessage;
	
	/**
	 * @param predicateName
	 * @param predicateText
	 * @param title
	 * @param message
	 */
	public ConfirmOverwritePredicateDialog(String predicateName, String predicateText, String title, String message) {
		// The parent is whatever shell is active on the default display at construction; resizing
		// and maximizing are added so long predicate strings can be read.
		super(Display.getDefault().getActiveShell());
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.MAX);
		mPredicateName = predicateName;
		mPredicateText = predicateText;
		mTitle = title;
		mMessage = message;
	}
	
	protected Control createDialogArea(Composite parent) {
		// Title and message go into the title area above the content built below.
		this.setTitle(mTitle);
		this.setMessage(mMessage);
		
		Composite top = (Composite) super.createDialogArea(parent);

		// Create a composite.
		Composite composite = new Composite(top, SWT.WRAP);
		// One column, so every label, including the spacer, sits on its own row.
		GridLayout grid = new GridLayout(1, false);
        composite.setLayout(grid);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        // Spacer.
        new Label(composite, SWT.NONE);
        
        // Create the predicate name.
        Label predicateName = new Label(composite, SWT.NONE);
        predicateName.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        predicateName.setText("Name: ");
        Label name = new Label(composite, SWT.BORDER | SWT.WRAP);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // SWT labels reject null text, so the name and predicate text must not be null here.
        name.setText(mPredicateName);

        // Create the predicate text.
        Label predicateText = new Label(composite, SWT.NONE);
        predicateText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        predicateText.setText("Predicate String: ");
        Label predText = new Label(composite, SWT.BORDER | SWT.WRAP);
        predText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        predText.setText(mPredicateText);
        
        return top;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
        // Yes is the default button, so pressing Enter confirms the overwrite.
        createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
        createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
    }
	
    protected void buttonPressed(int buttonId) {
        if (IDialogConstants.YES_ID == buttonId) {
           // okPressed sets the OK return code and closes; any other button id is ignored.
           okPressed ();
        } else if (IDialogConstants.NO_ID == buttonId) {
        		cancelPressed();
        }
    }
	
}
