/*
 * Hosts a SelectScopeSection tree. Selecting a node enables Finish, and double-clicking a node
 * finishes the wizard and closes its dialog at once. The page starts incomplete, so Finish stays
 * disabled until something is selected.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page to retrieve a scope for use in a wizard
 */
public class SelectScopeWizardPage extends WizardPage
{
	private SelectScopeSection mSelectScopeSection = new SelectScopeSection();

	/**
	 * Constructs a wizard page with a tree viewer
	 */
	protected SelectScopeWizardPage()
	{
		super("SelectScope");
		setTitle(MessageUtil.getString("SelectScopeWizardPage.title"));
		setDescription(MessageUtil.getString("SelectScopeWizardPage.description"));
		setPageComplete(false);
		
	}
	public IDomComponent getScope()
	{
		return mSelectScopeSection.getScope();
	}
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		composite.setLayout(new GridLayout(1, false));

		mSelectScopeSection.addControls(composite);

		// Listeners are attached after addControls, because that call creates the tree they are
		// added to.
		mSelectScopeSection.getScopeTree().getTree().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				onSelect();
			}
		});

		mSelectScopeSection.getScopeTree().getTree().addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				onDoubleClick();
			}
		});

	}

	/**
	 * Ignores a double-click when nothing is selected. Otherwise it calls performFinish directly
	 * and closes the container, which must be a WizardDialog.
	 */
	protected void onDoubleClick()
	{
		if (getScope() != null)
		{
			getWizard().performFinish();
			WizardDialog dialog = (WizardDialog) getWizard().getContainer();
			dialog.close();
		}
	}

	protected void onSelect()
	{
		setPageComplete(!mSelectScopeSection.getScopeTree().getSelection().isEmpty());
	}

}
