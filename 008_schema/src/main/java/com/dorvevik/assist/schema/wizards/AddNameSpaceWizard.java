/*
 * Appends a NameSpace element, named from the page, under the module component chosen in the
 * workbench; init must run before addPages so the page receives the module. The append runs
 * directly in performFinish, without a progress runnable. Any failure is shown through
 * ExceptionHandler, and finish then returns false.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.AppendChildCommand;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class AddNameSpaceWizard extends Wizard {
	public AddNameSpaceWizard() {
		super();
	}

	@Override
	public void addPages() {
		super.addPages();
		
		mAddNameSpaceWizardPage = new AddNameSpaceWizardPage(mModule);
		addPage(mAddNameSpaceWizardPage);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		mModule = (DomComponent)selection.getFirstElement();		
		
		setWindowTitle(MessageUtil.getString("AddNameSpaceWizard.Title")); //$NON-NLS-1$
	}

	public boolean performFinish() {
		try {
			try {
			 ooDomElement namespace = mModule.getDocument().createElement("NameSpace");
			 
			 String nameSpaceName = mAddNameSpaceWizardPage.getNameSpaceName();
			 // Automatically replace '.' and '::' by '_'.
			 nameSpaceName = nameSpaceName.replace('.', '_');
			 // The two replacements run in order: "a.b::c" becomes "a_b::c" after the first and
			 // "a_b_c" after the second. The page validated the name before this rewriting.
			 nameSpaceName = nameSpaceName.replaceAll("::", "_");
			 namespace.setAttribute("name", nameSpaceName);
			 
			 CommandProcessor.execute(new AppendChildCommand(mModule, DomComponentFactory.create(namespace, mModule.getFdProject()), true, false));
			} catch (ooAssistApiException e) {
				// API errors are converted so that the single CoreException handler below reports
				// every failure.
				throw CorePlugin.createCoreException(e);				 			 
			}
		}
		catch(CoreException e) {
		    String title = MessageUtil.getString("AddNameSpaceWizard.Error.Title"); //$NON-NLS-1$
			final String message = MessageUtil.getString("AddNameSpaceWizard.Error.Message"); //$NON-NLS-1$
			ExceptionHandler.handle(e, getShell(), title, message);
			// Returning false keeps the wizard open after the error dialog.
			return false;
		}
			
		return true;
	}
	
	private DomComponent mModule;
	private AddNameSpaceWizardPage mAddNameSpaceWizardPage;
}
