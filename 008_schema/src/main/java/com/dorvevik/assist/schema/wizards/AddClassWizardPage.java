package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.Verify;

import org.eclipse.core.runtime.Status;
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

/**
 * 
 * This is the page used to add a class to the workspace.
 * 
 */
public class AddClassWizardPage extends WizardPage
	implements Listener
{
	private Button mMakePersistentCapableButton;

	private Button mOpenButton;

	private IDomComponent mNameSpace;

	private Text mNameText;

	/**
	 * A Page to create a class.
	 * 
	 * @param nameSpace
	 *            The name space the class will be created in.
	 */
	public AddClassWizardPage(IDomComponent nameSpace)
	{
		super("AddPage");

		// Finish stays disabled until a name passes validation.
		setPageComplete(false);
		setTitle(MessageUtil.getString("AddClassPage.Title"));
		setDescription(MessageUtil.getString("AddClassPage.Description"));

		mNameSpace = nameSpace;
	}

	public String getClassName()
	{
		return mNameText.getText().trim();
	}

	/**
	 * Create a composite with the class name field and the option check boxes.
	 * 
	 * @param parent
	 *            The parent composite.
	 */
	public void createControl(Composite parent)
	{
		// Create the main composite.
		Composite composite = new Composite(parent, SWT.NULL);
		setControl(composite);
		// Two columns: the label and the text share the first row. Each check box spans both
		// columns.
		composite.setLayout(new GridLayout(2, false));

		// Label and text to accept the class name
		addLabel(composite, "AddClassPage.ClassName");
		mNameText = createText(composite);

		// Open the class in the editor button
		new Label(composite, SWT.NULL);
		new Label(composite, SWT.NULL);
		mOpenButton = new Button(composite, SWT.CHECK);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		mOpenButton.setLayoutData(gd);
		mOpenButton.setText(MessageUtil.getString("AddClassPage.openClass"));
		// The open and persistent-capable options both start checked.
		mOpenButton.setSelection(true);
		
		// Make persistent capable button
		mMakePersistentCapableButton = new Button(composite, SWT.CHECK);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		mMakePersistentCapableButton.setLayoutData(gd);
		mMakePersistentCapableButton.setText(MessageUtil.getString("AddClassPage.makePersistentCapable"));
		mMakePersistentCapableButton.setSelection(true);

		mNameText.setFocus();
	}

	/**
	 * Called when the text in mNameText changes. then it updates the page complete status.
	 * 
	 * @param event
	 *            Event information.
	 */
	public void handleEvent(Event event)
	{
		// Runs on every Modify event of the name field and revalidates the trimmed name.
		setPageComplete(validatePage());
	}

	/**
	 * Tells whether the class should be made persistent capable.
	 * 
	 * @return true if class should be made persistent capable.
	 */
	public boolean makePersistentCapable()
	{
		return mMakePersistentCapableButton.getSelection();
	}

	/**
	 * Tells whether the class should be opened in the editor.
	 * 
	 * @return true if class should be opened in the editor.
	 */
	public boolean openClass()
	{
		return mOpenButton.getSelection();
	}

	/**
	 * A convenience method to help simplify adding a label. It creates the label on the parent and sets it's layout data.
	 * 
	 * @param parent
	 *            The parent control to create the label on.
	 * @param textKey
	 *            The messages file text key.
	 */
	private void addLabel(Composite parent, String textKey)
	{
		Label label = new Label(parent, SWT.RIGHT);
		label.setText(MessageUtil.getString(textKey));
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	}

	/**
	 * A convenience method to help simplify adding text. Creates the text on the parent composite, sets layout data and the class to this for listening.
	 * 
	 * @param parent
	 *            The parent control to add the text to.
	 */
	private Text createText(Composite parent)
	{
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Modify events are sent to handleEvent, which keeps the page-complete state up to date.
		text.addListener(SWT.Modify, this);
		return text;
	}

	/**
	 * Verifies the class name and shows any error or warning.
	 */
	private boolean validatePage()
	{
		// The name is trimmed, so surrounding spaces are ignored both here and in the created
		// class.
		String className = getClassName();

		Status status = Verify.verifyClassName(mNameSpace, className);

		if (status.isOK())
		{
			setErrorMessage(null);
			setMessage(null);
			return true;
		}
		else if (status.getSeverity() == Status.ERROR)
		{
			setErrorMessage(status.getMessage());
			setMessage(null);
			return false;
		}
		else
		{
			setErrorMessage(null);
			setMessage(status.getMessage());
			return false;
		}
	}
}
