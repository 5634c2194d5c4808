/*
 * Shows the attributes of a container DOM component on a single editor page by handing the
 * component to an AttributesSection. createPartControl builds a composite that fills the editor
 * area, lets the section add its widgets, passes the component to the section, and then sets the
 * title and description from the component's "oid" and "class" attributes. setObjectInput uses the
 * section, so addControls has to run before it.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ContainerAttributesEditor extends ModelComponentEditor
{
    ///////////////////////////////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////////////////////////////

    private IDomComponent                   mContObj;
    
    /**
     * Created in addControls and null until then, so calling setObjectInput first fails with a
     * NullPointerException.
     */
    AttributesSection                       mAttributesSection;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    
    public ContainerAttributesEditor(IDomComponent cont)
    {
        // Only stored here; the section receives it in createPartControl, once its widgets exist.
        mContObj = cont;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////////
    // Public - Overrides
    ///////////////////////////////////////////////////////////////////////////
    
    public void setFocus()
    {
    }

    public void createPartControl(final Composite parent)
    {
        super.createPartControl(parent);
        
        // The section's controls go inside the area prepared by the superclass; FILL_BOTH together
        // with both grab flags lets this composite take all spare space.
        Composite composite = new Composite(getEditorArea(), SWT.NULL);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        composite.setLayoutData(gd);
            
        // The order is required: the section must exist before setObjectInput hands it the
        // component, and the title is set last.
        addControls(composite);
        setObjectInput(mContObj);
        setValues();
    }
    
    public void selectSubComponent(IModelComponent subComponent)
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
        
    public void setObjectInput(IDomComponent cont)
    {
        // Replaces the held component and pushes it to the section, so a later call can show a
        // different component.
        mContObj = cont;
        mAttributesSection.setInput(mContObj);
    }
    
    public void addControls(Composite composite)
    {      
        mAttributesSection = new AttributesSection(this);
        mAttributesSection.addControls(composite);            
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    private void setValues()
    {
        // These defaults keep the title well formed if reading the attributes fails.
        String clas = "";
        String oid = "";
        try
        {
            // If reading "class" throws, "oid" is never read and both values stay empty, which
            // gives the title text followed by " () ()"; if only "oid" throws, the class still
            // appears.
            clas = mContObj.getAttribute("class");
            oid = mContObj.getAttribute("oid");
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        // For an oid "7" and a class "K", the result is the title text followed by " (7) (K)".
        setEditorTitle(MessageUtil.getString("ContainerEditor.Attributes.Title") +" ("+oid+")" +" ("+clas+")");
        setDescription(MessageUtil.getString("ContainerEditor.Attributes.Description"));
    }

}
