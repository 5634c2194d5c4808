package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.DisplaybleAttributeList;

import java.util.Iterator;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to select attributes to be displayed in the result set of a predicate
 */
public class SelectAttributesWizard extends Wizard {
	// References to UI controls
	private SelectAttributesWizardPage	mSelectAttributesWizardPage;
	
	// Input and output
	private DisplaybleAttributeList mAttributeList;
	
	/**
	 * Constructor
	 */
	public SelectAttributesWizard(DisplaybleAttributeList attributeList) {
		super();	
		mAttributeList = attributeList;
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("SelectAttributesWizard.title"));
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();
		mSelectAttributesWizardPage = new SelectAttributesWizardPage(mAttributeList);
		addPage(mSelectAttributesWizardPage);
	}

	/**
	 * Apply the selected class, OID and attribute display settings to the attribute list
	 * @return
	 */
	@Override
	public boolean performFinish() {
		mAttributeList.setShowClass(mSelectAttributesWizardPage.doShowClass());
		mAttributeList.setShowOid(mSelectAttributesWizardPage.doShowOid());
		// Every attribute is hidden first, so attributes that are not checked end up hidden. Only
		// the checked ones are then set to display.
		Iterator itr = mAttributeList.getAttributes().iterator();
		while (itr.hasNext()) {
			Attribute attribute = (Attribute)itr.next();
			attribute.setDoDisplay(false);
		}
		Object[] checkedAttributes = mSelectAttributesWizardPage.getCheckedAttributes();
		for (int index=0;index<checkedAttributes.length;index++) {
			// The checked elements are cast to Attribute, so the page must supply Attribute
			// objects from this list.
			Attribute attribute = (Attribute)checkedAttributes[index];
			attribute.setDoDisplay(true);
		}
		return true;
	}
}
