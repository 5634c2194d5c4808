/*
 * Hosts a BindVariablesWizardPage over the given VariableList. The page's cell modifier writes
 * entered values straight into that list, so finishing does no work of its own and the caller
 * reads the results through getVariableList.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.attributes.VariableList;

import org.eclipse.jface.wizard.Wizard;

/** 
 * Wizard for setting the values of bind variables.
 */
public class BindVariablesWizard extends Wizard
{
	private VariableList mVariableList;
	private BindVariablesWizardPage mBindVariablesWizardPage;

	public BindVariablesWizard(VariableList variableList)
	{
		mVariableList = variableList;
		
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("BindVariablesWizard.title"));
	}
	
	public void addPages() 
	{
		super.addPages();
		mBindVariablesWizardPage = new BindVariablesWizardPage(mVariableList);
		addPage(mBindVariablesWizardPage);
	}
	
	public boolean performCancel()
	{
  		// Nothing is rolled back, so values edited before cancelling remain in the list.
  		return true;
	}
	
	public boolean performFinish() 
	{
		return true;
	}

	public VariableList getVariableList()
	{
		return mVariableList;
	}
}
