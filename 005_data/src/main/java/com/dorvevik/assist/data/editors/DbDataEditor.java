package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.editors.ModelComponentMultiEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.editors.PqlQueryEditor;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;

/**
 * Database editor.
 * 
 */
public class DbDataEditor extends ModelComponentMultiEditor {
	private DbPropertiesEditor mDbEditor;
	private NamedObjectsEditor mNamedObjectsEditor;
	private PqlQueryEditor mPqlEditor;
	
	/**
	 * SetFocus for the editor
	 */
	public void setFocus() {
		mDbEditor.setFocus();
	}

	/**
	 * Create the Named objects editor page
	 */
	public void createNamedObjectsPage() {
		mNamedObjectsEditor = new NamedObjectsEditor();
		
		IDomComponent dbNode = (IDomComponent)getModelComponent();
		try {
			int index = addPage(mNamedObjectsEditor, new ModelComponentEditorInput(dbNode, dbNode));
			setPageText(index, MessageUtil.getString("NamedObjectsTab"));
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the tab title from the oid plus the system name when there is one, then adds the
	 * pages. The properties page is always added first, so it is page 0. The named objects and
	 * query pages are added only when the current project has no placement model.
	 */
	protected void createPages() {
		String name = "";
		String oid = "";
		
		// get the model component
		IDomComponent dbNode = (IDomComponent) getModelComponent();
		
		// get the name and oid
		try {
			// On CoreException the values not yet read stay empty strings, so the title below
			// still builds. A failure on oid also skips reading the name.
			oid = dbNode.getAttribute("oid");
			name = dbNode.getAttribute("systemName");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		// set the title
		if (!name.equals("")) {
			// A non-empty name such as "db1" becomes " (db1)". An empty name adds nothing, so the
			// title ends at the oid.
			name = " (" + name + ")";
		}
		
		setPartName(MessageUtil.getString("DbEditor.Title") + oid + name);

		getModelComponentEditorInput().setEditorInputName(MessageUtil.getString("DbEditor.Title") + oid + name);
		
		createPropertiesPage();
		
		// if the current project does not have a placement model, add named objects and query
		// page
		if (!ConnectionManager.getCurrentProject().hasPlacementModel()) {
			createNamedObjectsPage();
			createQueryPage();
		}
	}

	/**
	 * Create the properties page
	 */
	public void createPropertiesPage() {
		Composite composite = new Composite(getContainer(), SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);

		// get the model component (assured to be IDomComponent)
		IDomComponent dbNode = (IDomComponent) getModelComponent();	// dependable cast
		
		// create the database properties page
		mDbEditor = new DbPropertiesEditor(dbNode);
		
		try {
			int index = addPage(mDbEditor, new ModelComponentEditorInput(dbNode, dbNode));
			setPageText(index, MessageUtil.getString("DbEditor.PropertiesTab"));
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the query page
	 */
	public void createQueryPage() {
		mPqlEditor = new PqlQueryEditor();
		
		IDomComponent dbNode = (IDomComponent)getModelComponent();
		try {
			// The query page edits a new PQL model component made from this node's document and
			// project, not the node itself. If create throws, no query page is added.
			PqlQueryModelComponent pqlQuery = PqlQueryModelComponent.create(dbNode.getDocument(), dbNode.getFdProject(), dbNode);
			ModelComponentEditorInput input = new ModelComponentEditorInput(pqlQuery, pqlQuery);
			int index = addPage(mPqlEditor, input);
			setPageText(index, MessageUtil.getString("QueryTab"));
		} catch (PartInitException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Select the sub-component for this editor
	 * 
	 * @param subComponent
	 */
	public void selectSubComponent(IModelComponent subComponent) {
		String nodeName = ((IDomComponent)subComponent).getNodeName();
		// Any node name with the "Named" prefix goes to page 1, the named objects page, when that
		// page exists. Everything else goes to page 0, the properties page.
		if(mNamedObjectsEditor != null && (nodeName.equals("NamedObjects") || nodeName.startsWith("Named"))) {
			setActivePage(1);
			mNamedObjectsEditor.selectSubComponent(subComponent);
		} else {
			setActivePage(0);
			mDbEditor.selectSubComponent(subComponent);
		}
	}
}
