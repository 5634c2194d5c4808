/*
 * Adds a named scope entry under a DOM component through a one-page wizard. The page collects a
 * trimmed name and a scope picked from a tree, and performFinish wraps both, with the target, in
 * an AddScopeNameCommand run through CommandProcessor. The command builds one of three scope-name
 * elements depending on the chosen scope, finds or creates a NameScopes child of the target, and
 * attaches the new element in both the DOM and the component's windowed child list. It then
 * refreshes the chosen scope. An ooAssistApiException raised along the way reaches the wizard as a
 * CoreException, which is shown in an error dialog.
 */
package com.dorvevik.assist.data.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class AddScopeNameWizard extends Wizard {

	/**
	 * Created only in addPages, so performFinish depends on JFace having called addPages first.
	 */
	private AddScopeNameWizardPage mAddScopeNameWizardPage;
	/**
	 * The component the scope name is added to. The command casts it to DomComponent, so any other
	 * IDomComponent implementation fails with a ClassCastException when Finish is pressed.
	 */
	private IDomComponent mObject;

	public AddScopeNameWizard(final IDomComponent object) {

		this.mObject = object;

		this.setWindowTitle(MessageUtil.getString("AddScopeNameWizard.Title")); //$NON-NLS-1$

	}

	@Override
	public void addPages() {

		super.addPages();

		this.mAddScopeNameWizardPage = new AddScopeNameWizardPage();

		this.addPage(this.mAddScopeNameWizardPage);

	}

	/**
	 * Returning false after the error dialog keeps the wizard open. Returning true closes it once
	 * the command ran without a CoreException.
	 */
	@Override
	public boolean performFinish() {

		AddScopeNameCommand command = new AddScopeNameCommand(this.mObject,
				this.mAddScopeNameWizardPage.getScopeName(), this.mAddScopeNameWizardPage.getScope());
		try {
			CommandProcessor.execute(command);
		} catch (CoreException e) {
			String title = MessageUtil.getString("AddScopeNameWizard.Error.Title"); //$NON-NLS-1$
			String message = MessageUtil.getString("AddScopeNameWizard.Error.Message"); //$NON-NLS-1$
			ExceptionHandler.handle(e, this.getShell(), title, message);
			return false;
		}
		return true;

	}

	class AddScopeNameCommand extends Command {

		private DomComponent mObject;
		private IDomComponent mScope;
		private String mScopeName;

		public AddScopeNameCommand(IDomComponent object, String scopeName, IDomComponent scope) {
			this.mObject = (DomComponent) object;
			this.mScopeName = scopeName;
			this.mScope = scope;
		}

		@Override
		public void execute() throws CoreException {

			try {

				// Connects the target and loads its children before its document and child list
				// are read below.
				mObject.ensureConnected(false);

				mObject.getChildren(true);

				IDomComponent scopeNameNode;

				// The element kind follows the scope's toString value. "Data" gives FdNameScope
				// with no oid attribute, "DbData" gives DbNameScope with the scope's oid as dbOid,
				// and anything else gives ContainerNameScope with that oid as containerOid.
				if (this.mScope.toString().equals("Data")) { //$NON-NLS-1$
					scopeNameNode = DomComponentFactory.create(this.mObject.getDocument().createElement("FdNameScope"), //$NON-NLS-1$
							this.mObject.getFdProject());
				} else if (this.mScope.toString().equals("DbData")) { //$NON-NLS-1$
					scopeNameNode = DomComponentFactory.create(this.mObject.getDocument().createElement("DbNameScope"), //$NON-NLS-1$
							this.mObject.getFdProject());
					scopeNameNode.getDomElement().setAttribute("dbOid", this.mScope.getAttribute("oid")); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					scopeNameNode = DomComponentFactory.create(
							this.mObject.getDocument().createElement("ContainerNameScope"), this.mObject.getFdProject()); //$NON-NLS-1$
					scopeNameNode.getDomElement().setAttribute("containerOid", this.mScope.getAttribute("oid")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// No check for an existing entry with the same name is made here, so running the
				// wizard twice with one name adds two elements.
				scopeNameNode.getDomElement().setAttribute("name", this.mScopeName); //$NON-NLS-1$

				// Only the first two children are searched for NameScopes, at index 0 and then
				// index 1. haveNamedObjectsNode records whether index 0 is NamedObjects, which
				// decides where a new NameScopes goes.
				DomComponent nameScopesElement = null;
				boolean haveNamedObjectsNode = false;
				IModelComponent[] objectChildren = this.mObject.getChildren(true);
				if (objectChildren.length > 0) {
					DomComponent child = (DomComponent) objectChildren[0];
					if (child.getNodeName().equals("NameScopes")) {
						nameScopesElement = child;
					}
					if (child.getNodeName().equals("NamedObjects")) {
						haveNamedObjectsNode = true;
					}
				}
				if (nameScopesElement == null && objectChildren.length > 1) {
					DomComponent child = (DomComponent) objectChildren[1];
					if (child.getNodeName().equals("NameScopes")) {
						nameScopesElement = child;
					}
				}
				// A new NameScopes is appended at the end of the target's DOM children but placed
				// before a chosen child in the windowed list. With [NamedObjects, X, ...] it goes
				// before X, with two or more children not led by NamedObjects before index 0, with
				// one child before that child, and with none addBefore stays null.
				if (nameScopesElement == null) {
					nameScopesElement = (DomComponent) DomComponentFactory.create(
							this.mObject.getDocument().createElement("NameScopes"), this.mObject.getFdProject());
					this.mObject.getDomElement().appendChild(nameScopesElement.getDomElement());
					IModelComponent addBefore = null;
					if (objectChildren.length > 1) {
						addBefore = objectChildren[haveNamedObjectsNode ? 1 : 0];
					} else if (objectChildren.length > 0) {
						addBefore = objectChildren[0];
					}
					this.mObject.addChildToWindowedList(nameScopesElement, addBefore, true);
				}

				// The new element becomes the last DOM child of NameScopes and enters its windowed
				// list with no anchor.
				nameScopesElement.getDomElement().appendChild(scopeNameNode.getDomElement());
				nameScopesElement.addChildToWindowedList(scopeNameNode, (IModelComponent) null, true);

				// Only the scope's NamedObjects child is refreshed when it is the first child;
				// otherwise the whole scope component is refreshed.
				Object[] scopeChildren = this.mScope.getChildren(true);
				IDomComponent scopeNamesNode = null;
				if (scopeChildren.length > 0 && scopeChildren[0] instanceof IDomComponent
						&& ((IDomComponent) scopeChildren[0]).getNodeName().equals("NamedObjects")) { //$NON-NLS-1$
					scopeNamesNode = (IDomComponent) scopeChildren[0];
				}
				if (scopeNamesNode != null) {
					scopeNamesNode.refresh(false);
				} else {
					this.mScope.refresh(false);
				}
			} catch (ooAssistApiException e) {
				// Wraps the API failure so that it reaches performFinish as the CoreException that
				// performFinish handles.
				throw CorePlugin.createCoreException(e);
			}
		}

		@Override
		public String getName() {
			return "Add Scope Name"; //$NON-NLS-1$
		}

		@Override
		public boolean needsUpdateTransaction() {
			return true;
		}

	}

}
