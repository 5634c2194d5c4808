/*
 * A page for entering a namespace name. It rejects names that match an internal namespace before
 * asking Verify, and keeps Finish disabled until the trimmed text passes both checks. Validation
 * runs on every Modify event of the text field.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.Verify;
import com.dorvevik.assist.schema.modelExtensions.NamespaceFilter;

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

public class AddNameSpaceWizardPage extends WizardPage implements Listener {
		
	public AddNameSpaceWizardPage(IDomComponent module) {
		super("AddNameSpace"); //$NON-NLS-1$
		
		mModule = module;
	
		// The page starts incomplete, so Finish is disabled until the first valid edit.
		setPageComplete(false);
		
		setTitle(MessageUtil.getString("AddNameSpacePage.Title")); //$NON-NLS-1$
		setDescription(MessageUtil.getString("AddNameSpacePage.Description")); //$NON-NLS-1$
	}
	
	public String getNameSpaceName() {
		// This needs createControl to have run; the trimmed text is also what validatePage checks.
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
		label.setText(MessageUtil.getString("AddNameSpacePage.NameSpaceName")); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		mNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		mNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mNameText.addListener(SWT.Modify, this);
	}	
	

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		setPageComplete(validatePage());
	}
	
	private boolean validatePage() {
		Status status = null;

		String packageName = getNameSpaceName();
		// An internal name produces a WARNING status, so its text appears as a plain message
		// rather than an error, yet the page still stays incomplete because the status is not OK.
		if(NamespaceFilter.isInternalNamespace(packageName)) {
			status = new Status(IStatus.WARNING, "com.dorvevik.assist.schema", IStatus.OK,
			        MessageUtil.getString("CannotCreateInternalNameSpace"), null); //$NON-NLS-1$
		}
		// Verify is consulted only when the internal-namespace check did not already produce a
		// status. The name it checks is the raw trimmed text: for example "a.b" is checked as
		// typed, although the wizard stores it as "a_b".
		if(status == null) 
			status = Verify.verifyNameSpaceName(mModule, packageName);

		if (status.isOK()) {
			setErrorMessage(null);
			setMessage(null);
			return true;
		}
		else {
			// Error severity goes to the error line; the internal-name warning and any other
			// non-OK status go to the plain message line.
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
	private IDomComponent mModule;
}
