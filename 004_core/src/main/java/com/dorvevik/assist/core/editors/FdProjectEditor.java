/*
 * An editor that shows an FdProject's boot file in a read-only text field. The constructor takes
 * the title and description from the message bundle. createPartControl adds a two-column grid,
 * label then text, to the editor area that the superclass creates. Nothing in it can be selected
 * or edited.
 */
package com.dorvevik.assist.core.editors;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for FdProject model
 */
public class FdProjectEditor extends ModelComponentEditor
{
	private Text mBootFileText; 

	/**
	 * Constructor
	 *
	 */
	public FdProjectEditor()
	{
		super();
		
		setEditorTitle(MessageUtil.getString("FdProjectEditor.Title"));
		setDescription(MessageUtil.getString("FdProjectEditor.Description"));
	}
	
	/**
	 * Create part control
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		
		// super.createPartControl must run first, since it creates the area that getEditorArea
		// returns.
		Composite composite = new Composite(getEditorArea(), SWT.NONE);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL 
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.RIGHT);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		label.setText(MessageUtil.getString("FdProjectEditor.BootFile"));
	
		mBootFileText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		mBootFileText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		
		// The cast means this editor only works for inputs whose model component is an FdProject.
		FdProject fdProject = (FdProject)getModelComponent();
		mBootFileText.setText(fdProject.getBootFile());
	}		
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() 
	{
	}

	/**
	 * There are no sub-components to select here, so the call has no effect.
	 */
	public void selectSubComponent(IModelComponent subComponent) 
	{
	}
}
