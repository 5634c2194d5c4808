/*
 * Shows a container's properties page. It has a grid of bordered labels filled from the
 * container's attributes, a button that opens the container's class in its own editor, and a
 * ListSection below the grid. createPartControl builds the widgets, fills them through
 * setObjectInput, and then sets the title and description. setObjectInput dereferences the labels
 * and the section, so it works only after addControls. selectSubComponent forwards selections to
 * the ListSection.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PartInitException;

public class ContainerPropertiesEditor extends ModelComponentEditor
{
    ///////////////////////////////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////////////////////////////

    private Label                           contName;
    private Label                           contOid;
    private Label                           contClass;
    private Button                          classBtn;
    private Label                           contShape;
    private Label                           contHashVal;
    private Label                           contLogicalPages;
    private Label                           contPhysicalPages;
    
    /**
     * The shown component; setObjectInput replaces it.
     */
    private IDomComponent                   mCont;
    
    /**
     * Created in addControls, after the grid, and null before then.
     */
    ListSection                             mListSection;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    
    public ContainerPropertiesEditor(IDomComponent cont)
    {
        mCont = cont;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////////
    // Getters & Setters
    ///////////////////////////////////////////////////////////////////////////
    
    public IDomComponent getContainer()
    {
        // Returns the held DOM component, not an SWT composite.
        return mCont;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Public - Overrides
    ///////////////////////////////////////////////////////////////////////////
    
    public void setFocus()
    {
    }

    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
        
        // The grid and the list section are both placed in this composite, which fills the editor
        // area.
        Composite composite = new Composite(getEditorArea(), SWT.NULL);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        composite.setLayoutData(gd);
            
        addControls(composite);
        setObjectInput(mCont);
        setValues();
    }
    
    public void selectSubComponent(IModelComponent subComponent)
    {
        // Requires that addControls has already run and that the sub-component is an
        // IDomComponent.
        mListSection.selectSubComponent((IDomComponent)subComponent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
        
    public void setObjectInput(IDomComponent cont)
    {
        mCont = cont;
        try
        {
            // If any read throws, the labels after it keep their previous text, but the list
            // section is still updated below.
            contName.setText(" " + mCont.getAttribute("systemName"));
            contOid.setText(" " + mCont.getAttribute("oid"));
            contClass.setText(" " + mCont.getAttribute("class"));
            contShape.setText(" " + mCont.getAttribute("typeNumber"));
            contHashVal.setText(" " + mCont.getAttribute("hashValue"));
            contLogicalPages.setText(" " + mCont.getAttribute("numberOfLogicalPages"));
            contPhysicalPages.setText(" " + mCont.getAttribute("numberOfPhysicalPages"));
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        // The section is given the new component even when some attribute reads failed.
        mListSection.setInput(mCont);
    }
    
    public void addControls(Composite composite)
    {
        // The group holds 8 equal-width columns. Each label spans 1 and each value spans 3, so two
        // label/value pairs fill a row. Widgets take cells in creation order, so reordering these
        // calls moves the fields.
        Group group = new Group(composite, SWT.NULL);
        group.setText("Properties");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        layout.numColumns = 8;
        layout.horizontalSpacing = 2;
        layout.makeColumnsEqualWidth = true;
        group.setLayout(layout);

        addLabel(group, "Name", 1);
        contName = new Label(group, SWT.BORDER);
        addValueControl(contName, 3);
        
        // Completes the first row, next to Name.
        addLabel(group, "Logical Pages", 1);
        contLogicalPages = new Label(group, SWT.BORDER);
        addValueControl(contLogicalPages, 3);
        
        addLabel(group, "Class", 1);
        contClass = new Label(group, SWT.BORDER);
        // Spans only 2 columns so that the 1-column button fits and the row still uses 4.
        addValueControl(contClass, 2);
        classBtn = new Button(group, SWT.PUSH);
        classBtn.setText(MessageUtil.getString("ContainerEditor.ShowClass"));
        // Reacts to a selection event on the button.
        classBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Opens the class only on a button press.
                showClassEditor();
            }
        });
        GridData gd = new GridData();
        gd.horizontalSpan=1;
        classBtn.setLayoutData(gd);
        
        // Fills the second half of the row that holds Class and its button.
        addLabel(group, "Physical Pages", 1);
        contPhysicalPages = new Label(group, SWT.BORDER);
        addValueControl(contPhysicalPages, 3);
        
        addLabel(group, "OID", 1);
        contOid = new Label(group, SWT.BORDER);
        addValueControl(contOid, 3);
        
        addLabel(group, "Hash Value", 1);
        contHashVal = new Label(group, SWT.BORDER);
        addValueControl(contHashVal, 3);

        // Sits alone on the last row, leaving its other 4 columns empty; it shows the "typeNumber"
        // attribute.
        addLabel(group, "Shape Number", 1);
        contShape = new Label(group, SWT.BORDER);
        addValueControl(contShape, 3);

        // Added to the outer composite rather than the group, so it appears below the grid;
        // setObjectInput later sets its input again.
        mListSection = new ListSection(this, mCont);
        mListSection.addControls(composite);       
        
    }
    
    public void showClassEditor()
    {
        ClassProvider cp = new ClassProvider();
        // If ClassProvider resolves no class node, nothing opens.
        IDomComponent classNode = cp.getClass(mCont);
        if(classNode != null)
        {
            try
            {
                CorePlugin.openEditor(classNode, true);
            }
            catch (PartInitException e)
            {
                // A failure to open the editor is only printed.
                e.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////
    
    private void addLabel(Composite parent, String text, int span)
    {
        // Right alignment puts the label text against its value cell.
        Label label = new Label(parent, SWT.RIGHT);
        label.setText(text);
        GridData gd=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = span;
        label.setLayoutData(gd);
    }

    private void addValueControl(Control ctrl, int span)
    {
        GridData gd= new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = span;
        ctrl.setLayoutData(gd);
    }

    private void setValues()
    {
        String oid="";
        String name="";
        try
        {
            oid =  mCont.getAttribute("oid");
            name = mCont.getAttribute("systemName");
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        // The oid is appended directly, followed by "(name)" with no separator; for example, oid
        // "5" and name "C" give the title text plus "5(C)".
        setEditorTitle(MessageUtil.getString("ContainerEditor.Properties.Title")+oid+"("+name+")");
        setDescription(MessageUtil.getString("ContainerEditor.Properties.Description"));
    }
    
}
