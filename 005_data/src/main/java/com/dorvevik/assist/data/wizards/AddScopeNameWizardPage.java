/*
 * Wizard page that collects a scope name in a text field and a scope from a SelectScopeSection
 * tree, and reports itself complete only when both are filled in. Text edits (through handleEvent)
 * and tree selections both call setEnables, which recomputes completeness each time.
 */
package com.dorvevik.assist.data.wizards;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.wizards.SelectScopeSection;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class AddScopeNameWizardPage extends WizardPage implements Listener {

	private SelectScopeSection mSelectScopeSection;
	private Text mScopeNameText;

	public AddScopeNameWizardPage() {

		super("AddScopeName"); //$NON-NLS-1$

		this.mSelectScopeSection = new SelectScopeSection();

		// Starts incomplete, so Finish stays disabled until setEnables sees both a name and a
		// selection.
		this.setPageComplete(false);

		this.setTitle(MessageUtil.getString("AddScopeNamePage.title")); //$NON-NLS-1$
		this.setDescription(MessageUtil.getString("AddScopeNamePage.description")); //$NON-NLS-1$

	}

	public IDomComponent getScope() {

		return this.mSelectScopeSection.getScope();

	}

	public String getScopeName() {
		// Trims surrounding whitespace, so a name made only of spaces counts as empty.
		// mScopeNameText is null until createControl runs.
		return this.mScopeNameText.getText().trim();
	}

	@Override
	public void setVisible(boolean visible) {

		super.setVisible(visible);

		// Focus moves to the name field each time the page is shown, so the user can type at once.
		if (visible) {
			this.mScopeNameText.setFocus();
		}

	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		this.setControl(composite);

		composite.setLayout(new GridLayout(1, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("AddScopeNamePage.name")); //$NON-NLS-1$

		this.mScopeNameText = new Text(composite, SWT.BORDER);
		this.mScopeNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The page itself is the Modify listener, so each edit reaches handleEvent.
		this.mScopeNameText.addListener(SWT.Modify, this);

		label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("AddScopeNamePage.scope")); //$NON-NLS-1$

		this.mSelectScopeSection.addControls(composite);
		this.mSelectScopeSection.getScopeTree().getTree().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				setEnables();
			}

		});

	}

	@Override
	public void handleEvent(Event event) {
		this.setEnables();
	}

	private void setEnables() {

		// Example: a tree selection with the name "  " gives false because the trimmed name is
		// empty, while a selection with "A" gives true.
		this.setPageComplete(
				!this.mSelectScopeSection.getScopeTree().getSelection().isEmpty() && !this.getScopeName().equals("")); //$NON-NLS-1$

	}

}
