package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to launch a dialog box for entering the OID to bring up the object in lookup mode.
 *
 */
public class LookupByOIDWizard extends Wizard {

	/**
	 * Wizard page to get the object's OID.
	 */
	private LookupByOIDWizardPage mLookupByOIDWizardPage;

	/**
	 * Scope of the wizard - db, container or federation
	 */
	private IDomComponent mScope;

	/**
	 * Constructor.
	 * @param scope
	 */
	public LookupByOIDWizard(IDomComponent scope) {
		mScope = scope;
		
		// Set the title of the dialog
		setWindowTitle(MessageUtil.getString("LookupByOIDWizard.Title"));
	}

	public void addPages() {
		super.addPages();

		// Add the OID wizard page.
		mLookupByOIDWizardPage = new LookupByOIDWizardPage(mScope);
		addPage(mLookupByOIDWizardPage);
	}

	public boolean performFinish() {
		try {
			String oid = mLookupByOIDWizardPage.getOID();
			// The OID text is "db-cont-page-slot", for example "2-3-1-0". The cast to DomComponent
			// is what makes setParent available.
			DomComponent domComponent = (DomComponent)DomComponentFactory.getNodeForOid(oid);
			// A node the explorer doesn't hold is attached under the wizard's scope before its editor
			// is opened; one it holds keeps its own parent.
			if (domComponent.getParent() == null)
				domComponent.setParent(mScope);
			CorePlugin.openEditor(domComponent, true);
		} catch (CoreException e) {
			String errorTitle = MessageUtil.getString("LookupByOIDWizard.Error.Title");
			String errorMessage = MessageUtil.getString("LookupByOIDWizard.Error.Message");
			ExceptionHandler.handle(e, this.getShell(), errorTitle, errorMessage);
			// Returning false keeps the wizard dialog open after the error is shown, so the user
			// can correct the OID.
			return false;
		}
		return true;
	}
}
