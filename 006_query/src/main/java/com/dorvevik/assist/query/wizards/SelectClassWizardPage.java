/*
 * Hosts a shared SelectClassSection on a wizard page and answers the section's questions as its
 * handler. Every allow method returns true except allowNonPersistentCapable and allowProposed, and
 * baseClass and getInitialSelectedClass hand back the constructor's arguments. The section calls
 * back onSelection and onDoubleClick: the page is complete only while the section reports a shape,
 * and a double click finishes and closes the dialog at once. A Clear button sets the section's
 * selected name to an empty string.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.model.ISelectClassSectionHandler;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.wizards.SelectClassSection;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SelectClassWizardPage extends WizardPage implements ISelectClassSectionHandler
{
	private String mBaseClass;
	private String mInitialValue;
	private SelectClassSection mSelectClassSection;
	private Button mClearButton;

	public SelectClassWizardPage(SchemaDomComponent schema, String baseClass, String initialValue)
	{
		super("SelectClass"); //$NON-NLS-1$
		mBaseClass = baseClass;
		mInitialValue = initialValue;
		// Starts incomplete so Finish stays disabled until onSelection sees a shape.
		setPageComplete(false);
		setTitle(MessageUtil.getString("SelectClassPage.title")); //$NON-NLS-1$
		setDescription(MessageUtil.getString("SelectClassPage.description")); //$NON-NLS-1$
		// The section is built before any controls exist and takes this page as its handler; its
		// controls are added later in createControl.
		mSelectClassSection = new SelectClassSection(schema, this);
	}

	@Override
    public boolean allowContainerClasses()
	{
		return true;
	}

	@Override
    public boolean allowInternal(String className)
	{
		return true;
	}

	@Override
    public boolean allowNonContainerClasses()
	{
		return true;
	}

	@Override
    public boolean allowNonPersistentCapable() {
		return false;
	}

	@Override
    public boolean allowOoObj()
	{
		return true;
	}

	@Override
    public boolean allowPersistentCapable()
	{
		return true;
	}

	@Override
    public boolean allowProposed() {
		return false;
	}

	@Override
    public String baseClass()
	{
		return mBaseClass;
	}

	@Override
    public void createControl(Composite parent)
	{
		// composite
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, false));

		mSelectClassSection.addControls(composite);

		// Button that clears the selected class name
		mClearButton = new Button(composite, SWT.PUSH);
		mClearButton.setText(MessageUtil.getString("IntervalEditWizardPage.clearInterval")); //$NON-NLS-1$
		GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
		mClearButton.setLayoutData(gd1);
		mClearButton.setEnabled(true);
		mClearButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event)
			{
				clearSelectedClass();;
			}
		});

	}
	
	private void clearSelectedClass()
	{
		// Only the section's name is set here; the page's completeness changes only if the section
		// then calls onSelection.
		mSelectClassSection.setSelectedClassName("");
	}

	@Override
    public String getInitialSelectedClass()
	{
		return mInitialValue;
	}

	public IDomComponent getShape()
	{
		return mSelectClassSection.getShape();
	}

    public String getSelectedClassName()
	{
		return mSelectClassSection.getSelectedClassName();
	}

	@Override
    public int getTableHeight()
	{
		// Fixed height the section uses for its class table.
		return 300;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
    public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			mSelectClassSection.setFocus();
		}
	}

	@Override
    public boolean provideInternalsOption()
	{
		return true;
	}

	@Override
    public void onSelection()
	{
		// Finish is enabled only when the section has resolved a shape for the current selection.
		setPageComplete(mSelectClassSection.getShape() != null);
	}

	@Override
    public void onDoubleClick()
	{
		// The return value of performFinish is ignored and the dialog is closed directly; the cast
		// requires the wizard's container to be a WizardDialog.
		getWizard().performFinish();
		WizardDialog dialog = (WizardDialog) getWizard().getContainer();
		dialog.close();
	}

}
