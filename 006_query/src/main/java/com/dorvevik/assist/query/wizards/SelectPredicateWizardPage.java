/*
 * Hosts a SelectPredicateSection for one class name and records what the user picks in it. The
 * section calls onSelection, which copies its selected class, predicate name and predicate string
 * into fields that the wizard reads in performFinish; onDoubleClick finishes and closes the dialog
 * at once. The Delete button removes the selected predicate from the section's candidates and
 * remembers its name in a list that the wizard uses on finish.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.model.ISelectPredicateSectionHandler;
import com.dorvevik.assist.core.wizards.SelectPredicateSection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SelectPredicateWizardPage extends WizardPage implements ISelectPredicateSectionHandler
{
	private SelectPredicateSection mSelectPredicateSection;
	private String mSelectedClassName;
	private String mSelectedPredicateName;
	private String mSelectedPredicateString;
	private String mClassName;
	private Button mDeleteButton;
	private List<String> mPredicatesDeleted = new ArrayList<String>();

	public SelectPredicateWizardPage(String className)
	{
		super("SelectPredicate"); //$NON-NLS-1$
		// Incomplete until onSelection sees a selected predicate.
		setPageComplete(false);
		setTitle(MessageUtil.getString("SelectPredicatePage.title")); //$NON-NLS-1$
		setDescription(MessageUtil.getString("SelectPredicatePage.description")); //$NON-NLS-1$
		
		mClassName = className;
		// The section gets this page as its handler before createControl adds its controls.
		mSelectPredicateSection = new SelectPredicateSection(this, mClassName);
	}

	public String getSelectedClassName()
	{
		return mSelectedClassName;
	}

	public String getSelectedPredicateName()
	{
		return mSelectedPredicateName;
	}
	
	public String getSelectedPredicateString()
	{
		return mSelectedPredicateString;
	}
	
	public String getInitialSelectedPredicate()
	{
		// Returns the last recorded selection, which is null until onSelection has run.
		return mSelectedPredicateName;
	}

	public int getTableHeight()
	{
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
			mSelectPredicateSection.setFocus();
		}
	}

	@Override
	public void createControl(Composite parent)
	{
		// composite
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, false));

		mSelectPredicateSection.addControls(composite);
		
		mDeleteButton = new Button(composite, SWT.PUSH);
		mDeleteButton.setText(MessageUtil.getString("SelectPredicatePage.delete")); //$NON-NLS-1$
		// Stays disabled until onSelection runs for the first time, after which it is never
		// disabled again.
		mDeleteButton.setEnabled(false);
		mDeleteButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event)
			{
				deletePredicate();
			}
		});

	}
	
	private void deletePredicate() {
		// Deleting only changes the section's in-memory candidates and this list; the same name
		// deleted twice is recorded twice.
		mPredicatesDeleted.add(mSelectPredicateSection.getSelectedPredicate());
		mSelectPredicateSection.getCandidates().remove(mSelectPredicateSection.getSelectedPredicate());
		mSelectPredicateSection.getPredicateTable().refresh();
		mSelectPredicateSection.setSelectedPredicateSource("");
	}
	
	public List<String> getPredicatesDeleted() {
		// Returns the live list rather than a copy, so the wizard sees every deletion made so far.
		return mPredicatesDeleted;
	}

	@Override
	public void onDoubleClick()
	{
		getWizard().performFinish();
		WizardDialog dialog = (WizardDialog) getWizard().getContainer();
		dialog.close();
	}

	@Override
	public void onSelection()
	{
		mSelectedClassName = mSelectPredicateSection.getSelectedClassName();
		mSelectedPredicateName = mSelectPredicateSection.getSelectedPredicate();
		// The predicate string is looked up for the class that the section reports as selected.
		mSelectedPredicateString = mSelectPredicateSection.getPredicateString(mSelectedClassName);
		mDeleteButton.setEnabled(true);
		// The page is complete only while a predicate is selected.
		setPageComplete(mSelectPredicateSection.getSelectedPredicate() != null);
	}

	public boolean provideInternalsOption()
	{
		return true;
	}

}
