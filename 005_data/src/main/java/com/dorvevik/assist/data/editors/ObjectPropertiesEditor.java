package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;

/**
 * UI Editor for the Object component type
 */
public class ObjectPropertiesEditor extends ModelComponentEditor
{

	private IDomComponent mObj;
	AttributesSection mAttrSection;

	/**
	 * Creates an object editor object for the given object node
	 * 
	 * @param obj
	 *            The node to be edited
	 */
	public ObjectPropertiesEditor(IDomComponent obj)
	{
		mObj = obj;
	}

	/**
	 * mAttrSection exists only once createPartControl has run.
	 */
	@Override
	public void setFocus()
	{
		mAttrSection.setFocus();
	}

	/**
	 * @return The object node being edited
	 */
	public IDomComponent getObject()
	{
		return mObj;
	}

	@Override
	/**
	 * Instantiates the components for the editor (such as the table for the attributes section
	 * and the button to show the class)
	 */
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);

		// The composite is parented on getEditorArea(), after the superclass has built its part
		// control.
		Composite composite = new Composite(getEditorArea(), SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);

		Button classBtn = new Button(composite, SWT.PUSH);
		classBtn.setText(MessageUtil.getString("ObjectEditor.ShowClass"));

		classBtn.addMouseListener(new MouseAdapter()
		{

			public void mouseDown(MouseEvent event)
			{
				showClassEditor();
			}
		});

		mAttrSection = new AttributesSection(this);
		mAttrSection.addControls(composite);
		// The section receives the node before setValues builds the title.
		mAttrSection.setInput(mObj);

		setValues();
	}

	public void showClassEditor()
	{
		ClassProvider cp = new ClassProvider();
		// Nothing opens when no class node is found for the object.
		IDomComponent classNode = cp.getClass(mObj);

		if (classNode != null)
		{
			try
			{
				CorePlugin.openEditor(classNode, true);
			}
			catch (PartInitException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs createPartControl to have run, and it does not rebuild the title or description for
	 * the new node.
	 */
	public void setInput(IDomComponent obj)
	{
		mObj = obj;
		mAttrSection.setInput(obj);
	}

	/**
	 * Sets the title and description for the editor
	 * 
	 * @see ModelComponentEditor#setEditorTitle(String)
	 */
	private void setValues()
	{
		// A failed read of oid leaves both values empty, while a failed read of class keeps the
		// oid. For example, oid "12" and class "Person" give the suffix "(12) (Person)".
		String oid = "";
		String clas = "";
		try
		{
			oid = mObj.getAttribute("oid");
			clas = mObj.getAttribute("class");
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		setEditorTitle(MessageUtil.getString("ObjectEditor.Properties.Title") + "(" + oid + ") (" + clas + ")");
		setDescription(MessageUtil.getString("ObjectEditor.Properties.Description"));
	}

	@Override
	/**
	 * Selects the given sub-component (such as an attribute) within the attributes table
	 */
	public void selectSubComponent(IModelComponent subComponent)
	{
		mAttrSection.selectSubComponent(subComponent);
	}

}
