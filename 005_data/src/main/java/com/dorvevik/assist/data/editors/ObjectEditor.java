/*
 * Multi-page editor for one object node that shows three tabs: object properties, named objects
 * and name scopes. createPages titles the part with the node's oid and then adds the pages in a
 * fixed order, so their indexes are 0, 1 and 2, which selectSubComponent relies on when it routes
 * a sub-component to a tab by its node name. The properties page editor is built for the node
 * being edited, while the other two page editors come from field initializers, and each page gets
 * an input wrapping the same model component.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.editors.ModelComponentMultiEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PartInitException;

/**
 * UI Editor for the ObjectData folder and corresponding Object nodes
 */
public class ObjectEditor extends ModelComponentMultiEditor
{
	private NameScopesEditor mNameScopesEditor = new NameScopesEditor();
	private NamedObjectsEditor mNamedObjectsEditor = new NamedObjectsEditor();
	/**
	 * Assigned only in createPropertiesPage, so setFocus and the last branch of selectSubComponent
	 * need createPages to have run first.
	 */
	private ObjectPropertiesEditor mObjEditor;
	public void setFocus()
	{
		mObjEditor.setFocus();
	}

	public void createNameScopesPage()
	{
		try
		{
			int index = addPage(mNameScopesEditor, new ModelComponentEditorInput(getModelComponent(), getModelComponent()));
			setPageText(index, MessageUtil.getString("NameScopesTab"));
		}
		catch (PartInitException e)
		{
			// On PartInitException the stack trace is printed and page creation carries on.
			e.printStackTrace();
		}
	}

	public void createNamedObjectsPage()
	{
		try
		{
			int index = addPage(mNamedObjectsEditor, new ModelComponentEditorInput(getModelComponent(), getModelComponent()));
			setPageText(index, MessageUtil.getString("NamedObjectsTab"));
		}
		catch (PartInitException e)
		{
			e.printStackTrace();
		}
	}

	public void createPropertiesPage()
	{
		IDomComponent objNode = (IDomComponent) getModelComponent();
		mObjEditor = new ObjectPropertiesEditor(objNode);

		try
		{
			int index = addPage(mObjEditor, new ModelComponentEditorInput(objNode, objNode));
			setPageText(index, MessageUtil.getString("ObjectEditor.PropertiesTab"));
		}
		catch (PartInitException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	/**
	 * Switches to the tab matching the given sub-component (NameScopes, NamedObjects, or an attribute)
	 * and selects that sub-component within it
	 */
	public void selectSubComponent(IModelComponent subComponent)
	{
		String nodeName = ((IDomComponent) subComponent).getNodeName();
		// Checks run in order, so any name starting with "Named" goes to page 1 before the
		// NameScope test; "NameScopes" does not start with "Named" and reaches the second branch.
		if (nodeName.equals("NamedObjects") || nodeName.startsWith("Named"))
		{
			this.setActivePage(1);
			mNamedObjectsEditor.selectSubComponent(subComponent);
		}
		else if (nodeName.equals("NameScopes") || nodeName.endsWith("NameScope"))
		{
			this.setActivePage(2);
			mNameScopesEditor.selectSubComponent(subComponent);
		}
		else
		{
			this.setActivePage(0);
			mObjEditor.selectSubComponent(subComponent);
		}
	}

	@Override
	protected void createPages()
	{
		IDomComponent objNode = (IDomComponent) getModelComponent();
		// Stays empty when reading the oid attribute fails, leaving the title as the bare prefix.
		String oid = "";
		try
		{
			oid = objNode.getAttribute("oid");
		}
		catch (CoreException e)
		{
		}
		setPartName(MessageUtil.getString("ObjectEditor.Title") + oid);
		getModelComponentEditorInput().setEditorInputName(MessageUtil.getString("ObjectEditor.Title") + oid);

		// This order fixes the tab indexes: properties 0, named objects 1, name scopes 2.
		createPropertiesPage();
		createNamedObjectsPage();
		createNameScopesPage();
	}
}
