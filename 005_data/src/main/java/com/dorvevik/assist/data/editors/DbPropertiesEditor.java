/*
 * Shows a database component's system name, OID and container count in a six-column Properties
 * group, with a ListSection table of its contents below. createPartControl builds the widgets in
 * addControls, then setObjectInput fills the labels and hands the component to the table, and
 * setValues sets the editor title and description. The value labels and mListSection exist only
 * after addControls has run, so setObjectInput must not be called before it.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.connection.ConnectionManager;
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

/**
 * Editor for Database properties
 * 
 */
public class DbPropertiesEditor extends ModelComponentEditor {

	private IDomComponent mDb;
	private Label dbName;
	private Label dbOid;
	private Label dbNumContainers;
	ListSection mListSection;

	public DbPropertiesEditor(IDomComponent db) {
		mDb = db;
	}
	
	public void setFocus() {
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// The resizing has to be on the getEditorArea()
		Composite composite = new Composite(getEditorArea(), SWT.NONE);
		composite.setLayout(new GridLayout());

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);

		addControls(composite);
		
		// setObjectInput writes to dbName, dbOid, dbNumContainers and mListSection, all created in
		// addControls, so calling it first would throw NullPointerException.
		setObjectInput(mDb);  // must be after addControls()
		setValues();
	}
	
	public void setObjectInput(IDomComponent obj) {
		mDb = obj;
		try {
		dbName.setText( " " + mDb.getAttribute("systemName"));
		dbOid.setText( " " + mDb.getAttribute("oid"));
		// A numberOfContainers value that is not an integer makes parseInt throw
		// NumberFormatException, which the CoreException handler below does not catch.
		int numOfConts = Integer.parseInt(mDb
				.getAttribute("numberOfContainers"));
		// Example: numberOfContainers "5" in a project with a placement model is shown as " 4".
		if (ConnectionManager.getCurrentProject().hasPlacementModel())
			numOfConts--; // don't count placement
		dbNumContainers.setText( " " + numOfConts);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		mListSection.setInput(mDb);
	}


	public void addControls(Composite composite) {
		// add the Properties group
		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout l = new GridLayout();
		// Each property row is a right-aligned caption in one column plus a value label spanning
		// five, so every property fills exactly one row of six columns.
		l.numColumns = 6;
		l.horizontalSpacing = 10;
		group.setLayout(l);
		group.setText("Properties");

		addLabel(group, "System Name: ");
		dbName = new Label(group, SWT.BORDER);
		addValueLabel(dbName, 5);

		addLabel(group, "OID: ");
		dbOid = new Label(group, SWT.BORDER);
		addValueLabel(dbOid, 5);

		addLabel(group, "Number Of Containers: ");
		dbNumContainers = new Label(group, SWT.BORDER);
		addValueLabel(dbNumContainers, 5);

		// add the contained list section to another group
		mListSection = new ListSection(this, mDb);
		mListSection.addControls(composite);
	}

	private void addLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.RIGHT);
		label.setText(text);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	}

	private void addValueLabel(Label lbl, int span) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		lbl.setLayoutData(gd);
	}

	/**
	 * If either attribute read fails, both stay empty strings and the title becomes the prefix
	 * followed by " ()"; with oid "12" and name "Sales" it reads prefix + "12 (Sales)".
	 */
	private void setValues() {
		String oid = "";
		String name = "";
		try {
			oid = mDb.getAttribute("oid");
			name = mDb.getAttribute("systemName");
		} catch (CoreException e) {
		}
		// Set Editor Title
		setEditorTitle(MessageUtil.getString("DbEditor.Properties.Title")
				+ oid + " (" + name + ")");
		// Set Editor Description
		setDescription(MessageUtil.getString("DbEditor.Properties.Description"));
	}

	public void selectSubComponent(IModelComponent subComponent) {
	}
}
