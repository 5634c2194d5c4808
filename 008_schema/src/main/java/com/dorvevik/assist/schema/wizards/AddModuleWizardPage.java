/*
 * A single-field wizard page that takes a module name and enables Finish only when Verify accepts
 * that name for the schema. Every edit of the text field fires a Modify event, which re-runs
 * validation and sets the page's completeness. An error status is shown as the page's error
 * message, and any other non-OK status as a plain message.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.Verify;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class AddModuleWizardPage extends WizardPage implements Listener {
		
	public AddModuleWizardPage(IDomComponent schema) {
		super("AddModule"); //$NON-NLS-1$
		
		mSchema = schema;
	
		// The page starts incomplete, so Finish stays disabled until an edit passes validation.
		setPageComplete(false);
		
		setTitle(MessageUtil.getString("AddModulePage.Title")); //$NON-NLS-1$
		setDescription(MessageUtil.getString("AddModulePage.Description")); //$NON-NLS-1$
	}
	
	public String getModuleName() {
		// The text is trimmed, so "  Sales " is validated and returned as "Sales". This needs
		// createControl to have run, otherwise mNameText is null.
		return mNameText.getText().trim();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Create the composite control for this page.
		final Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		// Set layout.
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.RIGHT);
		label.setText(MessageUtil.getString("AddModulePage.ModuleName")); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		mNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		mNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The page is its own listener, so each change to the text calls handleEvent.
		mNameText.addListener(SWT.Modify, this);
	}	
	

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		setPageComplete(validatePage());
	}
	
	private boolean validatePage() {
		Status status;

		String moduleName = getModuleName();
		// Verify receives the schema as well, so the check can depend on what the schema already
		// holds.
		status = Verify.verifyModuleName(mSchema, moduleName);

		if (status.isOK()) {
			setErrorMessage(null);
			setMessage(null);
			return true;
		}
		else {
			// An error severity goes to the error line and clears the plain message; any other
			// non-OK severity clears the error and shows a plain message. In both cases the page
			// stays incomplete.
			if (status.getSeverity() == IStatus.ERROR) {
				setErrorMessage(status.getMessage());		
				setMessage(null);
			}
			else {
				setErrorMessage(null);
				setMessage(status.getMessage());
			}
			return false;
		}		
	}
	
	private Text mNameText;
	private IDomComponent mSchema;
}
