/*
 * Runs a single SelectReferencedWizardPage and passes it the class name, the short and
 * multiple-selection flags, the referencing component and an optional preselected OID.
 * performFinish copies the page's selection and OID back into this wizard. Until then getSelected
 * is null and getSelectedOID returns the value given to the constructor.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;

public class SelectReferencedWizard extends Wizard
{
	private IDomComponent mReferencer;
	private IStructuredSelection mSelected;
	private String mSelectedOID;
	private SelectReferencedWizardPage mSelectReferencedWizardPage;
	private boolean mIsShort;
	private boolean mMultipleSelect;
	private String mClassName;

	public SelectReferencedWizard(String className, boolean isShort, boolean multipleSelect, IDomComponent referencer)
	{
		// Delegates with no preselected reference, so getSelectedOID is null until finish.
		this(className, isShort, multipleSelect, referencer, null);
	}

	public SelectReferencedWizard(String className, boolean isShort, boolean multipleSelect, IDomComponent referencer, String selectedRef)
	{
		mClassName = className;
		mIsShort = isShort;
		mMultipleSelect = multipleSelect;
		mReferencer = referencer;
		mSelectedOID = selectedRef;
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("SelectReferencedWizard.title"));
	}

	public IStructuredSelection getSelected()
	{
		return mSelected;
	}

	public String getSelectedOID()
	{
		return mSelectedOID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
    public void addPages()
	{
		super.addPages();
		mSelectReferencedWizardPage = new SelectReferencedWizardPage(mClassName, mIsShort, mMultipleSelect, mReferencer, mSelectedOID);
		addPage(mSelectReferencedWizardPage);
	}

	@Override
    public boolean performFinish()
	{
		// Both values come from the page at finish time and replace the constructor's OID.
		mSelected = mSelectReferencedWizardPage.getSelected();
		mSelectedOID = mSelectReferencedWizardPage.getOID();
		return true;
	}
}
