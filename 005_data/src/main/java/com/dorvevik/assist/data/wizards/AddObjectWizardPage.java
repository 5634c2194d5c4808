/*
 * Lets the user pick a class through a SelectClassSection, enter how many objects to add, and
 * choose whether to open the new object in an editor; AddObjectWizard reads these values when it
 * finishes. Modify events on the count field and selection callbacks from the class section both
 * run setEnables, which validates the count, sets messages, decides page completeness and shows
 * the open-editor box only when the count is 1. The handler methods allow non-container,
 * persistent-capable and ooObj classes, refuse container, non-persistent-capable and proposed
 * ones, and offer an internals option.
 */
package com.dorvevik.assist.data.wizards;

import com.dorvevik.assist.core.model.ISelectClassSectionHandler;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.wizards.SelectClassSection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class AddObjectWizardPage extends WizardPage implements Listener, ISelectClassSectionHandler {
	private Text mNumberToAddText;
	private Button mOpenEditor;
	private SelectClassSection mSelectClassSection;

	public AddObjectWizardPage(SchemaDomComponent schema) {
		super("SelectClass");
		// Stays incomplete until setEnables sees a valid count and a selected class.
		setPageComplete(false);
		setTitle(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectPage.title"));
		setDescription(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectPage.description"));
		mSelectClassSection = new SelectClassSection(schema, this);
	}

	public boolean allowContainerClasses() {
		return false;
	}

	public boolean allowInternal(String className) {
		// Rejects exactly these three internal names; every other internal name is allowed.
		return !(className.equals("ooFDObj") || className.equals("ooAPObj") || className.equals("ooDBObj"));
	}

	public boolean allowNonContainerClasses() {
		return true;
	}

	public boolean allowNonPersistentCapable() {
		return false;
	}

	public boolean allowOoObj() {
		return true;
	}

	public boolean allowPersistentCapable() {
		return true;
	}

	public boolean allowProposed() {
		return false;
	}

	public String baseClass() {
		return null;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(2, false));

		// class
		mSelectClassSection.addControls(composite);

		Label sep = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		sep.setLayoutData(gd);

		Label label = new Label(composite, SWT.NONE);
		label.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectPage.numberToAdd"));
		mNumberToAddText = new Text(composite, SWT.BORDER);
		mNumberToAddText.addListener(SWT.Modify, this);
		mNumberToAddText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// This setText fires Modify, so setEnables runs before mOpenEditor exists, which is why it
		// checks for null.
		mNumberToAddText.setText("1"); //$NON-NLS-1$

		mOpenEditor = new Button(composite, SWT.CHECK);
		gd = new GridData();
		gd.horizontalSpan = 2;
		mOpenEditor.setLayoutData(gd);
		// The box is checked by default, but openObject still requires a count of exactly 1.
		mOpenEditor.setSelection(true);
		mOpenEditor.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectPage.openEditor"));
	}

	public String getInitialSelectedClass() {
		return null;
	}

	public String getNamespaceName() throws CoreException {
		// Takes the selected shape's grandparent as the namespace; this needs a selection, since
		// getShape is null otherwise.
		IDomComponent namespace = (IDomComponent) mSelectClassSection.getShape().getParent().getParent();
		String namespaceName = namespace.getAttribute("name");
		// A namespace named "Default" becomes an empty string, so AddObjectCommand writes
		// namespace="" for it; any other name passes through unchanged.
		return (namespaceName.equals("Default") ? "" : namespaceName);
	}

	public int getNumberToAdd() {
		// Throws NumberFormatException on text that setEnables rejects, so it is read only after
		// the page is complete.
		return Integer.parseInt(mNumberToAddText.getText().trim());
	}

	public int getTableHeight() {
		// Row height hint for the class list, larger than the 100 that the container page returns.
		return 250;
	}

	public void handleEvent(Event event) {
		setEnables();
	}

	public void onDoubleClick() {
		// Closes the dialog after performFinish whatever it returns; the cast assumes the
		// container is a WizardDialog.
		if (isPageComplete()) {
			getWizard().performFinish();
			WizardDialog dialog = (WizardDialog) getWizard().getContainer();
			dialog.close();
		}
	}

	public void onSelection() {
		setEnables();
	}

	public boolean provideInternalsOption() {
		return true;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Gives focus to the class section each time the page is shown.
		if (visible)
			mSelectClassSection.setFocus();
	}

	protected String getClassName() throws CoreException {
		return mSelectClassSection.getShape().getAttribute("name");
	}

	protected boolean openObject() {
		// True only when adding exactly one object with the box checked.
		return (getNumberToAdd() == 1 && mOpenEditor.getSelection());
	}

	private void setEnables() {
		String numberToAddStr = mNumberToAddText.getText().trim();
		// An empty count gets a prompt rather than an error, but it still blocks finishing.
		if (numberToAddStr.equals("")) {
			setErrorMessage(null);
			setMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectPage.valueEmpty"));
			setPageComplete(false);
			return;
		}
		int numberToAdd;
		try {
			// Text like "two" or "9999999999" makes parseInt throw, and that is reported as
			// invalid.
			numberToAdd = Integer.parseInt(numberToAddStr);
		}
		catch (RuntimeException e) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectPage.valueInvalid"));
			setPageComplete(false);
			return;
		}
		// Zero or negative counts share the error used for text that cannot be parsed.
		if (numberToAdd < 1) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddObjectPage.valueInvalid"));
			setPageComplete(false);
			return;
		}

		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
		// Final completeness depends on whether a class is selected, replacing the value set on
		// the line above.
		setPageComplete(mSelectClassSection.getShape() != null);

		// Null during the Modify event fired from createControl's setText; after that, the box
		// shows only when the parsed count is 1, so "01" also shows it.
		if (mOpenEditor != null) {
			mOpenEditor.setVisible(numberToAdd == 1);
		}
	}
}
