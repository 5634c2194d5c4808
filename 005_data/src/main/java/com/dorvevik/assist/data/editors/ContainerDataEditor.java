/*
 * Multi-page editor for a container component. createPages builds a second DOM component from the
 * first child of the edited component's DOM element. It sets the part name from the edited
 * component's "oid" and "systemName" attributes. It then adds pages in a fixed order: properties
 * first; named objects and name scopes only when the current project has no placement model;
 * attributes and query only when there is no placement model and the second component was built.
 * selectSubComponent depends on that order when it switches to page 0, 1 or 2.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.api.ooDomNode;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.editors.ModelComponentMultiEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.editors.PqlQueryEditor;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;

public class ContainerDataEditor extends ModelComponentMultiEditor
{
    ///////////////////////////////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////////////////////////////

    private ContainerPropertiesEditor       mContEditor;
    /**
     * Stays null until createNamedObjectsPage runs, and selectSubComponent checks it before
     * switching to page 1.
     */
    private NamedObjectsEditor              mNamedObjectsEditor;
    /**
     * Stays null until createNamedObjectsPage runs, and selectSubComponent checks it before
     * switching to page 2.
     */
    private NameScopesEditor                mNameScopesEditor;
    private ContainerAttributesEditor       mAttributesEditor;
    
    private PqlQueryEditor                  mPqlEditor;
    
    /**
     * The container node derived from the first child of the edited component's element. It stays
     * null if building it fails, and in that case the attributes and query pages are not created.
     */
    private IDomComponent                   mContObject;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public ContainerDataEditor()
    {
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////////
    // Public - Overrides
    ///////////////////////////////////////////////////////////////////////////
    
    public void setFocus()
    {
        // mContEditor is assigned in createPropertiesPage, so this needs the pages to exist.
        mContEditor.setFocus();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    
    public void createAttributesPage()
    {
        Composite composite = new Composite(getContainer(), SWT.NULL);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);
        
        // This page shows the derived container node mContObject, not the edited component.
        mAttributesEditor = new ContainerAttributesEditor(mContObject);
        int index;
        try
        {
            // If PartInitException is thrown, the tab text is not set and the failure is only
            // printed.
            index = addPage(mAttributesEditor, new ModelComponentEditorInput(mContObject, mContObject));
            setPageText(index, MessageUtil.getString("ContainerEditor.AttributesTab"));
        }
        catch (PartInitException e)
        {
            e.printStackTrace();
        }
    }
    
    public void createNameScopesPage() throws PartInitException
    {
        mNameScopesEditor = new NameScopesEditor();
        int index = addPage(mNameScopesEditor, new ModelComponentEditorInput(mContObject, mContObject));
        setPageText(index, MessageUtil.getString("NameScopesTab"));
    }

    public void createNamedObjectsPage() throws CoreException
    {
        mNamedObjectsEditor = new NamedObjectsEditor();
        // The page edits the first child returned by getChildren(true) of the edited component, so
        // at least one child is required; an empty array throws ArrayIndexOutOfBoundsException.
        IModelComponent namedObjectsNode = getModelComponent().getChildren(true)[0];
        int index = addPage(mNamedObjectsEditor, new ModelComponentEditorInput(namedObjectsNode, namedObjectsNode));
        setPageText(index, MessageUtil.getString("NamedObjectsTab"));
    }

    public void createPropertiesPage() throws PartInitException
    {
        {
            Composite composite = new Composite(getContainer(), SWT.NULL);
            GridLayout layout = new GridLayout();
            composite.setLayout(layout);
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            composite.setLayoutData(gd);
        }
        // The properties page shows the edited component itself.
        IDomComponent contNode = (IDomComponent)getModelComponent();
        mContEditor = new ContainerPropertiesEditor(contNode);
        int index = addPage(mContEditor, new ModelComponentEditorInput(contNode, contNode));
        setPageText(index, MessageUtil.getString("ContainerEditor.PropertiesTab"));
    }

    public void createQueryPage()
    {
        mPqlEditor = new PqlQueryEditor();
        IDomComponent contNode = (IDomComponent) getModelComponent();
        try
        {
            // Uses the document and node of the edited component but the project of mContObject,
            // so mContObject must be non-null; createPages checks this before calling.
            PqlQueryModelComponent pqlQuery = PqlQueryModelComponent.create(contNode.getDocument(), mContObject.getFdProject(),contNode);
            ModelComponentEditorInput input = new ModelComponentEditorInput(pqlQuery, pqlQuery);
            int index = addPage(mPqlEditor, input);
            setPageText(index, MessageUtil.getString("QueryTab"));
        }
        catch (CoreException e)
        {
            // On failure the exception goes to handleException and no query page is added.
            handleException(e);
        }
    }

    public void selectSubComponent(IModelComponent subComponent)
    {
        // The cast requires every selected sub-component to be an IDomComponent.
        String nodeName = ((IDomComponent)subComponent).getNodeName();
        // "NamedObjects" also passes startsWith("Named"), so any node name starting with "Named"
        // leads to page 1.
        if (mNamedObjectsEditor != null && (nodeName.equals("NamedObjects") || nodeName.startsWith("Named")))
        {
            setActivePage(1);
            mNamedObjectsEditor.selectSubComponent(subComponent);
        }
        else if (mNameScopesEditor != null && (nodeName.equals("NameScopes") || nodeName.endsWith("NameScope")))
        {
            setActivePage(2);
            mNameScopesEditor.selectSubComponent(subComponent);
        }
        else
        {
            // All other names go to the properties page, and so do the two groups above when their
            // pages were never created.
            setActivePage(0);
            mContEditor.selectSubComponent(subComponent);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    protected void createPages()
    {
        IDomComponent contNode = (IDomComponent)getModelComponent();

        // Create mContObject which is the container DOM node. and the contNode is the component DOM node.
        try
        {
            ooDomNode domNode;
            try
            {
                // The derived container is the first child of the component's element; the cast
                // below assumes that this child is an element.
                domNode = contNode.getDomElement().getFirstChild();
            }
            catch (ooAssistApiException e)
            {
                // Wrapping the API exception in a CoreException lets one outer catch handle both
                // failures.
                throw CorePlugin.createCoreException(e);
            }
            ooDomElement contElement = (ooDomElement)domNode;
            DomComponent newCont = (DomComponent)DomComponentFactory.create(contElement, contNode.getFdProject());
            // The edited component becomes the parent of the derived node.
            newCont.setParent(contNode);
            // for reference
            mContObject = newCont;
        }
        catch (CoreException e)
        {
            // After a failure, mContObject keeps null.
            handleException(e);
        }
        
        String name = "";
        String oid = "";
        try
        {
            oid = contNode.getAttribute("oid");
            name = contNode.getAttribute("systemName");
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        // Each non-empty value is wrapped as " (value)"; for example, oid "7" with an empty name
        // gives the title text plus " (7)".
        if (!name.equals(""))
            name = " "+"(" + name + ")";
        if (!oid.equals(""))
            oid = " "+"(" + oid + ")";
        setPartName(MessageUtil.getString("ContainerEditor.Title")+oid+name);

        // The same string also becomes the name of the editor input.
        getModelComponentEditorInput().setEditorInputName(MessageUtil.getString("ContainerEditor.Title")+oid+name);
        try
        {
            // Created first, so the properties page is page 0.
            createPropertiesPage();

            if(!ConnectionManager.getCurrentProject().hasPlacementModel())
            {
                createNamedObjectsPage();
                createNameScopesPage();
            }
        }
        catch (PartInitException e)
        {
            // A failure here stops the remaining pages in this block, but the attributes and query
            // pages are still attempted below.
            e.printStackTrace();
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        
         // The null check matters because createQueryPage reads the project from mContObject.
         if(!ConnectionManager.getCurrentProject().hasPlacementModel() && mContObject != null)
         {
             createAttributesPage();
             createQueryPage();
         }
        
    }
}
