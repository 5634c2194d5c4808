/*
 * Collects the settings for adding containers: a system name, a class picked through a
 * SelectClassSection, an initial page count, a percent growth, a hash value, how many to add and
 * whether to open an editor. Every text field sends its Modify events to handleEvent, and the
 * class section calls back through onSelection and onDoubleClick; both routes run setEnables,
 * which validates the numeric fields, sets the page message and decides page completeness. The
 * getters trim the field text, and getNumberToAdd and openObject parse it without catching errors.
 * The handler methods allow container and persistent-capable classes and refuse non-container,
 * non-persistent-capable, ooObj and proposed ones.
 */
package com.dorvevik.assist.data.wizards;

import com.dorvevik.assist.core.model.ISelectClassSectionHandler;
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

public class AddContainerWizardPage extends WizardPage implements Listener, ISelectClassSectionHandler {
	private Button mOpenEditor;
	private Label mSystemNameNote;
	/**
	 * Built in the constructor with this page as its handler, but its controls exist only after
	 * createControl calls addControls.
	 */
	private SelectClassSection mSelectClassSection;
	private Text mHashValueText;
	private Text mInitialNumberOfPagesText;
	private Text mNumberToAddText;
	private Text mPercentGrowText;
	private Text mSystemNameText;

	public AddContainerWizardPage(SchemaDomComponent schema) {
		super("SelectClass");
		// The page starts complete, and setEnables does not revise this until a field changes
		// after createControl or a class is selected, because every default setText in
		// createControl runs before its guard lets it through.
		setPageComplete(true);
		setTitle(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.title"));
		setDescription(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.description"));
		mSelectClassSection = new SelectClassSection(schema, this);
	}

	public String getHashValue() {
		return mHashValueText.getText().trim();
	}

	public String getInitialNumberOfPages() {
		return mInitialNumberOfPagesText.getText().trim();
	}

	public String getInitialSelectedClass() {
		// Returned as the initial class for the section; it is also one of the two internal names
		// that allowInternal accepts.
		return "ooContObj";
	}

	public int getNumberToAdd() {
		// Throws NumberFormatException for empty or non-numeric text such as "abc", or for an int
		// overflow like "3000000000", so callers rely on verifyNumberToAdd having passed.
		return Integer.parseInt(mNumberToAddText.getText().trim());
	}

	public String getPercentGrow() {
		return mPercentGrowText.getText().trim();
	}

	public int getTableHeight() {
		// Row height hint for the class list, smaller than the 250 that the object page returns.
		return 100;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Moves focus to the system name each time the page is shown.
		if (visible)
			mSystemNameText.setFocus();
	}

	public boolean allowContainerClasses() {
		return true;
	}

	public boolean allowInternal(String className) {
		// Only these two exact, case-sensitive names are accepted; any other internal name returns
		// false.
		return className.equals("ooContObj") || className.equals("ooGCContObj");
	}

	public boolean allowNonContainerClasses() {
		return false;
	}

	public boolean allowNonPersistentCapable() {
		return false;
	}

	public boolean allowOoObj() {
		return false;
	}

	public boolean allowPersistentCapable() {
		return true;
	}

	public boolean allowProposed() {
		return false;
	}

	public void createControl(Composite parent) {
		// Two-column grid: each field puts a label in column one and its text box in column two,
		// while the separators and the checkbox span both columns.
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.systemName"));
		mSystemNameText = new Text(composite, SWT.BORDER);
		// Each default setText below fires this Modify listener, and setEnables ignores those
		// early events until mOpenEditor exists.
		mSystemNameText.addListener(SWT.Modify, this);
		mSystemNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		addSeparator(composite);

		// class
		mSelectClassSection.addControls(composite);

		addSeparator(composite);

		label = new Label(composite, SWT.NONE);
		label.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.initialNumberOfPages"));
		mInitialNumberOfPagesText = new Text(composite, SWT.BORDER);
		mInitialNumberOfPagesText.addListener(SWT.Modify, this);
		mInitialNumberOfPagesText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The defaults (2 pages, 10 percent growth, hash 0, and 1 to add) all fall inside the
		// ranges the verify methods accept.
		mInitialNumberOfPagesText.setText("2");

		label = new Label(composite, SWT.NONE);
		label.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.percentGrow"));
		mPercentGrowText = new Text(composite, SWT.BORDER);
		mPercentGrowText.addListener(SWT.Modify, this);
		mPercentGrowText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mPercentGrowText.setText("10");

		label = new Label(composite, SWT.NONE);
		label.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.hashValue"));
		mHashValueText = new Text(composite, SWT.BORDER);
		mHashValueText.addListener(SWT.Modify, this);
		mHashValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mHashValueText.setText("0");

		// This empty label fills column one, so the system-name note sits under the fields in
		// column two.
		new Label(composite, SWT.NONE);
		mSystemNameNote = new Label(composite, SWT.NONE);
		mSystemNameNote.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		addSeparator(composite);

		label = new Label(composite, SWT.NONE);
		label.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.numberToAdd"));
		mNumberToAddText = new Text(composite, SWT.BORDER);
		mNumberToAddText.addListener(SWT.Modify, this);
		mNumberToAddText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mNumberToAddText.setText("1");

		addSeparator(composite);

		mOpenEditor = new Button(composite, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		mOpenEditor.setLayoutData(gd);
		// Checked by default; setEnables shows the box only while the number to add reads "1".
		mOpenEditor.setSelection(true);
		mOpenEditor.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.openEditor"));

	}

	public void handleEvent(Event event) {
		setEnables();
	}

	public void onDoubleClick() {
		// Closes the dialog only if the page is complete and the wizard's performFinish returns
		// true; the cast assumes the container is a WizardDialog.
		if (isPageComplete() && getWizard().performFinish()) {
			WizardDialog dialog = (WizardDialog) getWizard().getContainer();
			dialog.close();
		}
	}

	public void onSelection() {
		setEnables();
	}

	public boolean provideInternalsOption() {
		return false;
	}

	protected String getClassName() throws CoreException {
		// Reads the name attribute of the selected shape; getShape is null when nothing is
		// selected, which setEnables treats as incomplete.
		return mSelectClassSection.getShape().getAttribute("name");
	}

	protected String getSystemName() {
		return mSystemNameText.getText().trim();
	}

	protected boolean openObject() {
		// True only when exactly one container is added and the box is checked; it parses the
		// count the same way getNumberToAdd does.
		return (getNumberToAdd() == 1 && mOpenEditor.getSelection());
	}

	private void setEnables() {
		// mOpenEditor is created last in createControl, so this guard also covers the Modify
		// events fired by the default setText calls.
		if (mNumberToAddText == null || mPercentGrowText == null || mHashValueText == null || mInitialNumberOfPagesText == null || mSystemNameText == null || mOpenEditor == null)
			return; // this isn't set up yet
		// Completeness needs all four numeric checks to pass and a class shape to be selected; a
		// failing verify also leaves the message for the first failing field.
		setPageComplete(verify() && mSelectClassSection.getShape() != null);
		// This compares the trimmed text, not the parsed value: "1" shows the open-editor box and
		// clears the note, while any other count hides the box and shows the note only if a system
		// name was entered.
		if (mNumberToAddText.getText().trim().equals("1")) {
			mOpenEditor.setVisible(true);
			mSystemNameNote.setText("");
		}
		else {
			mOpenEditor.setVisible(false);
			if (mSystemNameText.getText().trim().length() > 0)
				mSystemNameNote.setText(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.systemNameNote"));
			else
				mSystemNameNote.setText("");
		}
	}

	private void addSeparator(Composite composite) {
		Label sep = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		sep.setLayoutData(gd);
	}

	private boolean verify() {
		// The checks run in this order and stop at the first failure, so only that field's message
		// shows; for example, growth "0" with hash "-1" reports just the growth error.
		if (!verifyPercentGrow())
			return false;
		if (!verifyHashValue())
			return false;
		if (!verifyNumberToAdd())
			return false;
		if (!verifyInitialNumberOfPages())
			return false;
		// Reached only when every field passes, so any earlier prompt or error is cleared.
		setMessage(null);
		setErrorMessage(null);
		return true;
	}

	private boolean verifyHashValue() {
		String hashValueStr = mHashValueText.getText().trim();
		// An empty field gets a prompt rather than an error; the page is not marked incomplete
		// here, but setEnables does so from the false result.
		if (hashValueStr.equals("")) {
			setErrorMessage(null);
			setMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.hashValueEmpty"));
			return false;
		}
		int hashValue;
		// Integer.parseInt throws NumberFormatException, caught here as RuntimeException, for text
		// like "1.5" or values outside the int range.
		try {
			hashValue = Integer.parseInt(hashValueStr);
		}
		catch (RuntimeException e) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.hashValueInvalid"));
			setPageComplete(false);
			return false;
		}
		// Zero, the default, is accepted; only negative values fail.
		if (hashValue < 0) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.hashValueInvalid"));
			setPageComplete(false);
			return false;
		}
		return true;
	}

	private boolean verifyInitialNumberOfPages() {
		String initialNumberOfPagesStr = mInitialNumberOfPagesText.getText().trim();
		if (initialNumberOfPagesStr.equals("")) {
			setErrorMessage(null);
			setMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.initialNumberOfPagesEmpty"));
			return false;
		}
		int initialNumberOfPages;
		try {
			initialNumberOfPages = Integer.parseInt(initialNumberOfPagesStr);
		}
		catch (RuntimeException e) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.initialNumberOfPagesInvalid"));
			setPageComplete(false);
			return false;
		}
		// The accepted range is 1 through 65535 inclusive: "65535" passes, while "0" or "65536"
		// gives the out-of-range error.
		if (initialNumberOfPages < 1 || initialNumberOfPages > 65535) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.initialNumberOfPagesOutOfRange"));
			setPageComplete(false);
			return false;
		}
		return true;
	}

	private boolean verifyNumberToAdd() {
		String numberToAddStr = mNumberToAddText.getText().trim();
		if (numberToAddStr.equals("")) {
			setErrorMessage(null);
			setMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.numberToAddEmpty"));
			return false;
		}
		int numberToAdd;
		try {
			numberToAdd = Integer.parseInt(numberToAddStr);
		}
		catch (RuntimeException e) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.numberToAddInvalid"));
			setPageComplete(false);
			return false;
		}
		// Zero or negative counts fail with the same message as text that cannot be parsed.
		if (numberToAdd < 1) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.numberToAddInvalid"));
			setPageComplete(false);
			return false;
		}
		return true;
	}

	private boolean verifyPercentGrow() {
		String percentGrowStr = mPercentGrowText.getText().trim();
		if (percentGrowStr.equals("")) {
			setErrorMessage(null);
			setMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.percentGrowEmpty"));
			return false;
		}
		int percentGrow;
		try {
			percentGrow = Integer.parseInt(percentGrowStr);
		}
		catch (RuntimeException e) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.percentGrowInvalid"));
			setPageComplete(false);
			return false;
		}
		// Growth must be at least 1; there is no upper bound, so "500" passes.
		if (percentGrow < 1) {
			setMessage(null);
			setErrorMessage(com.dorvevik.assist.data.wizards.MessageUtil.getString("AddContainerPage.percentGrowInvalid"));
			setPageComplete(false);
			return false;
		}
		return true;
	}
	@Override
	public String baseClass() {
		return null;
	}

}
