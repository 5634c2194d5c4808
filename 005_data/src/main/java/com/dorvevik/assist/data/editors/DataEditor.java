package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.editors.ModelComponentMultiEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.editors.PqlQueryEditor;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PartInitException;

/**
 * Multi-page DATA editor with Properties (0), Named Objects (1) and Query (2), added in that order
 * by createPages.
 */
public class DataEditor extends ModelComponentMultiEditor
{
	///////////////////////////////////////////////////////////////////////////
	// Instance Variables
	///////////////////////////////////////////////////////////////////////////
	
	private DataPropertiesEditor			mDataEditor;
	private NamedObjectsEditor				mNamedObjectsEditor;
	private PqlQueryEditor                  mPqlEditor;

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////

	public DataEditor()
	{
		// These sub-editors exist from construction. mDataEditor is created only in
		// createPropertiesPage.
		mNamedObjectsEditor = new NamedObjectsEditor();
		mPqlEditor = new PqlQueryEditor();
	}

    ///////////////////////////////////////////////////////////////////////////
	// Public Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create the NamedObjects page which shows a table of all the associations between name and object
     * @throws PartInitException
     */
    public void createNamedObjectsPage() throws PartInitException
	{
		// The named objects page is given the DATA node itself as its input.
		int index = addPage(mNamedObjectsEditor, new ModelComponentEditorInput(getModelComponent(), getModelComponent()));
		setPageText(index, MessageUtil.getString("NamedObjectsTab"));
	}

	/**
	 * Create the Properties page which shows the DATA properties editor for DATA description
	 * @throws PartInitException
	 */
	public void createPropertiesPage() throws PartInitException
	{
		IDomComponent dataNode = (IDomComponent)getModelComponent();
		mDataEditor = new DataPropertiesEditor(dataNode);
		int index = addPage(mDataEditor, new ModelComponentEditorInput(dataNode, dataNode));
		setPageText(index, MessageUtil.getString("DataEditor.PropertiesTab"));
	}
	
	/**
	 * Create the Query page which shows the ooPQL editor for querying objects in this data space
	 */
    public void createQueryPage()
    {
        IDomComponent dataNode = (IDomComponent)getModelComponent();
        try
        {
            PqlQueryModelComponent pqlQuery = PqlQueryModelComponent.create(dataNode.getDocument(), dataNode.getFdProject(), dataNode);
            ModelComponentEditorInput input = new ModelComponentEditorInput(pqlQuery, pqlQuery);
            int index = addPage(mPqlEditor, input);
            setPageText(index, MessageUtil.getString("QueryTab"));
        }
        catch (CoreException e)
        {
            handleException(e);
        }
    }

	///////////////////////////////////////////////////////////////////////////
	// Public - Overrides
	///////////////////////////////////////////////////////////////////////////
	
    /**
     * Process the selection of the sub-component to expand and display the required information
     * @param subComponent the selected sub-component
     */
	public void selectSubComponent(IModelComponent subComponent)
	{
		String nodeName = ((IDomComponent)subComponent).getNodeName();
		// Page indices follow the creation order in createPages.
		if(nodeName.equals("NamedObjects") || nodeName.startsWith("Named"))
		{
			setActivePage(1);
			mNamedObjectsEditor.selectSubComponent(subComponent);
		}
		else
		{
			setActivePage(0);
			mDataEditor.selectSubComponent(subComponent);
		}
	}

	public void setFocus()
	{
		// mDataEditor is null until createPropertiesPage has run.
		mDataEditor.setFocus();
	}

	protected void createPages()
	{
	    String name = "";
		IDomComponent dataNode = (IDomComponent)getModelComponent();
		
        // get parent to retrieve the name of the DATA fd
		try
        {
		    // The name comes from the controlling parent. If the read fails, name stays "" and the
		    // title ends in " ()".
		    name = ((IDomComponent)dataNode.getControllingParent()).getAttribute("systemName");
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
		
		setPartName(MessageUtil.getString("DataEditor.Title")+" (" + name+")");
		//set the editor input name
		getModelComponentEditorInput().setEditorInputName(MessageUtil.getString("DataEditor.Title")+" (" + name+")");

		try
		{
			// Created first so it is page 0. If it throws, the Named Objects page is not created.
			createPropertiesPage();
	        createNamedObjectsPage();
        }
        catch (PartInitException e)
        {
        	e.printStackTrace();
        }
        
        // Sits outside the try, so the Query page is added even if the earlier pages failed, and
        // its index then shifts down.
        createQueryPage();
	}
}
