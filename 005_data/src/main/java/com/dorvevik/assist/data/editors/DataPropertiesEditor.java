/*
 * Shows a data component's properties page. It has three bordered labels holding the system name,
 * number and page size of the component's controlling parent, and a ListSection below them that
 * lists the component itself. createPartControl runs addControls, then setObjectInput, then
 * setValues; setObjectInput dereferences the labels and the section, so it works only after
 * addControls. The title reads its values through getParent, not getControllingParent.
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class DataPropertiesEditor extends ModelComponentEditor
{
	///////////////////////////////////////////////////////////////////////////
	// Instance Variables
	///////////////////////////////////////////////////////////////////////////

	private IDomComponent				mData;
	
	private Label						fdName;
	private Label						fdNum;
	private Label						fdPageSize;
	
	/**
	 * Created in addControls and null before then.
	 */
	private ListSection					mListSection;

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	
	public DataPropertiesEditor(IDomComponent data)
	{
		mData = data;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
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
		setObjectInput(mData);
		setValues();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////////////////////////////////
		
	public void setObjectInput(IDomComponent obj)
	{
		mData = obj;
        try
        {
		    // These values come from the controlling parent, not from mData. If one read throws,
		    // the later labels keep their previous text and the list section is still updated.
		    fdName.setText(" "+((IDomComponent)mData.getControllingParent()).getAttribute("systemName"));
		    fdNum.setText(" "+ ((IDomComponent)mData.getControllingParent()).getAttribute("number"));
		    fdPageSize.setText(" "+((IDomComponent)mData.getControllingParent()).getAttribute("pageSize"));
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
		// The list shows mData itself, not its parent.
		mListSection.setInput(mData);
	}
	
	public void addControls(Composite composite)
	{
		Group group = new Group(composite, SWT.NULL);
		group.setText("Properties");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		// With 6 columns, a label spanning 1 and a value spanning 5 fill a row, so each field gets
		// its own row.
		layout.numColumns = 6;
		layout.horizontalSpacing = 10;
		group.setLayout(layout);

		addLabel(group, "System Name: ");
		fdName = new Label(group, SWT.BORDER);
		addValueLabel(fdName, 5);

		addLabel(group, "FD Number: ");
		fdNum = new Label(group, SWT.BORDER);
		addValueLabel(fdNum, 5);
		   
		addLabel(group, "Page Size: ");
		fdPageSize = new Label(group, SWT.BORDER);
		addValueLabel(fdPageSize, 5);

		// Added to the outer composite, so it appears below the group.
		mListSection = new ListSection(this, mData);
		mListSection.addControls(composite);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Implementation
	///////////////////////////////////////////////////////////////////////////
	
	private void addLabel(Composite parent, String textKey)
	{
		Label label = new Label(parent, SWT.RIGHT);
		label.setText(textKey);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	}

	private void addValueLabel(Label txt, int span)
	{
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		txt.setLayoutData(gd);
	}

	private void setValues()
	{
		String num="";
		String name="";
		try
        {
            // For a name "D" and a number "3", the title becomes the title text plus "D (3)"; a
            // failed read leaves the value empty.
            name =  ((IDomComponent)mData.getParent()).getAttribute("systemName");
            num = ((IDomComponent)mData.getParent()).getAttribute("number");
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        setEditorTitle(MessageUtil.getString("DataEditor.Properties.Title")+name+" ("+num+")");

		setDescription(MessageUtil.getString("DataEditor.Properties.Description"));
	}

    /**
     * Selections are ignored on this page.
     */
    public void selectSubComponent(IModelComponent subComponent)
    {
    }
}
