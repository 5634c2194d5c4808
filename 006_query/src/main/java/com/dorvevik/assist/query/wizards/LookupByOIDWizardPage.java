package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * LookupByOIDWizardPage allows the user to enter the OID  
 *
 */
public class LookupByOIDWizardPage extends WizardPage implements Listener {

	/**
	 * Scope in which the object is looked up
	 */
	private IDomComponent mScope;

	/**
	 * Text widget to display the Database ID
	 */
	private Text mDbIdText;

	/**
	 * Text widget to display the Container ID
	 */
	private Text mContIdText;

	/**
	 * Text widget to display the Page ID
	 */
	private Text mPageIdText;

	/**
	 * Text widget to display the Slot ID
	 */
	private Text mSlotIdText;
	/**
	 * Constructor to create the wizard page.
	 */
	public LookupByOIDWizardPage(IDomComponent scope) {
		super("AddScopeName"); //$NON-NLS-1$

		mScope = scope;

		// Indicate that the user needs to take action before the 
		//  wizard is complete
		setPageComplete(false);

		// Set the title and description
		setTitle(MessageUtil.getString("LookupByOIDWizardPage.title")); //$NON-NLS-1$
		setDescription(MessageUtil.getString("LookupByOIDWizardPage.description")); //$NON-NLS-1$
	}

	/**
	 * Create the labels and text widgets for the OID fields
	 */
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NULL);
		setControl(composite);

		// Specify the layout of the dialog
		GridLayout gridLayout = new GridLayout(4, false);
		composite.setLayout(gridLayout);

		// Add the labels for the OID fields
      	Label label;
      	label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("LookupByOIDWizardPage.dbId")); //$NON-NLS-1$
      	label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("LookupByOIDWizardPage.contId")); //$NON-NLS-1$
      	label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("LookupByOIDWizardPage.pageId")); //$NON-NLS-1$
      	label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("LookupByOIDWizardPage.slotId")); //$NON-NLS-1$

        // Add the text widgets below the labels
      	mDbIdText = new Text(composite, SWT.BORDER);
		mDbIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mDbIdText.addListener(SWT.Modify, this);
		mContIdText = new Text(composite, SWT.BORDER);
		mContIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mContIdText.addListener(SWT.Modify, this);
		mPageIdText = new Text(composite, SWT.BORDER);
		mPageIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mPageIdText.addListener(SWT.Modify, this);
		mSlotIdText = new Text(composite, SWT.BORDER);
		mSlotIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mSlotIdText.addListener(SWT.Modify, this);

		// This runs after the Modify listeners are attached, so prefilling a field with setText
		// also triggers validation.
		setInitialState();
	}

	private void setInitialState () {
		// A "Data" scope prefills nothing, and all four fields stay editable.
		if (mScope.getNodeName().equals ("Data"))
			return;
		
		String[] ids;
		try {
			// The scope's oid uses the same hyphen format as getOID: ids[0] is the database ID and
			// ids[1] the container ID. If the attribute cannot be read, all fields stay empty and
			// editable.
			ids = mScope.getAttribute("oid").split("-");
		} catch (CoreException e) {
			return;
		}
		
		// Disabled fields are fixed to the scope, so the user can only vary the IDs below it.
		if (mScope.getNodeName().equals("DbData")){
			mDbIdText.setText(ids[0]);
			mDbIdText.setEnabled(false);
		}
		else if (mScope.getNodeName().equals("ContainerData")) {
			mDbIdText.setText(ids[0]);
			mDbIdText.setEnabled(false);
			mContIdText.setText(ids[1]);
			mContIdText.setEnabled(false);
		}
		
	}
	
	/**
	 * Handle events for the wizard
	 */
	public void handleEvent(Event event) {
		// Page completion is recomputed on every edit of any of the four fields.
		setPageComplete(validatePage());
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible){
			// Focus goes to the first field that setInitialState left enabled.
			if (mScope.getNodeName().equals("DbData")){
				mContIdText.setFocus();
			}
			else if (mScope.getNodeName().equals("ContainerData")) {
				mPageIdText.setFocus();
			}
			else {
				mDbIdText.setFocus();
			}
		}
	}
	/**
	 * Validate the OID fields.
	 */
	private boolean validatePage() {

		// Ensure that the database ID is valid
		if (!validateID(mDbIdText,"Db", 2))
			return false;
		// Ensure that the container ID is valid
		if (!validateID(mContIdText,"Cont", 2))
			return false;
		// Ensure that the page ID is valid
		if (!validateID(mPageIdText,"Page", 1))
			return false;
		// Ensure that the slot ID is valid
		if (!validateID(mSlotIdText,"Slot", 0))
			return false;
		// Clear all information messages
		setErrorMessage(null);
		setMessage(null);

		return true;
	}

	/**
	 * Called to validate the numeric IDs in the OID.
	 * This method returns true if the OID fields are valid. 
	 */
	private boolean validateID(Text txt, String idName, int lowerLimit) {
		// A missing widget counts as valid, so validation does not fail before the controls exist.
		if (txt == null) {
			return true;
		}

		// Get the text for the OID field, but trim it first
		String idStr = txt.getText().trim();

		// An empty field gets a plain prompt rather than an error, because the user may not have
		// typed yet. The other message is cleared so only one is shown.
		if (idStr.equals("")) {
			setErrorMessage(null);
			setMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdEmpty"));
			return false;
		}
		int val;
		try {
			 // Text outside the int range, such as "99999999999", throws here. It is reported as
			 // invalid, not as out of range. A leading sign like "+5" parses.
			 val = Integer.parseInt(idStr);
		} catch (RuntimeException e) {
			setMessage(null);
			setErrorMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdInvalid"));
			return false;
		}

		// Accepted values run from lowerLimit to 65535. Db and Cont must be at least 2, Page at
		// least 1 and Slot at least 0, so "70000" or a Db of "1" is out of range.
		if (val < lowerLimit || val > 65535) {
			setMessage(null);
			setErrorMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdOutOfRange"));
			return false;
		}
		
		return true;
		
	}

	public String getOID() {
		// The fields are trimmed before joining, matching the trimmed text that validateID checks.
		return mDbIdText.getText().trim() + "-" + mContIdText.getText().trim() + "-" + mPageIdText.getText().trim() + "-" + mSlotIdText.getText().trim();
	}
}
