/*
 * Builds a wizard page where the user picks which attributes of a DisplaybleAttributeList to show.
 * It has two check boxes for the object id and the class, and a checkbox table of the list's
 * attributes with array-valued ones filtered out. createControl sets the starting states from the
 * list's own flags, and the caller reads the choices back through getCheckedAttributes, doShowOid
 * and doShowClass. Those getters read the live widgets, so they work only after createControl has
 * run and before the controls are disposed.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.DisplaybleAttributeList;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SelectAttributesWizardPage extends WizardPage
{
	/**
	 * Column indexes used by TableLabelProvider; index 0 is the blank checkbox column added first
	 * in addTable, so name and type start at 1.
	 */
	private static final int NAME_COLUMN = 1;
	private static final int TYPE_COLUMN = 2;
	private CheckboxTableViewer mAttributesTable;
	private DisplaybleAttributeList mAttributeList;
	private Button mShowOid;
	private Button mShowClass;

	public SelectAttributesWizardPage(DisplaybleAttributeList attributeList)
	{
		super("SelectAttributes"); //$NON-NLS-1$
		mAttributeList = attributeList;
		// The page starts complete, since keeping the initial choices is a valid answer, and
		// nothing on this page ever clears it.
		setPageComplete(true);
		setTitle(MessageUtil.getString("SelectAttributesPage.title")); //$NON-NLS-1$
		setDescription(MessageUtil.getString("SelectAttributesPage.description")); //$NON-NLS-1$
	}

	public Object[] getCheckedAttributes()
	{
		// Returns the checked rows as Attribute objects; array attributes hidden by TableFilter
		// have no table item, so they never appear here even if their doDisplay flag was true.
		return mAttributesTable.getCheckedElements();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			mAttributesTable.getTable().setFocus();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
    public void createControl(Composite parent)
	{
		// composite
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, false));

		Group standardGroup = new Group(composite, SWT.NONE);
		standardGroup.setLayout(new GridLayout(1, false));
		standardGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		standardGroup.setText(MessageUtil.getString("SelectAttributesPage.standard")); //$NON-NLS-1$

		mShowOid = new Button(standardGroup, SWT.CHECK);
		mShowOid.setText(MessageUtil.getString("SelectAttributesPage.showOid")); //$NON-NLS-1$
		mShowClass = new Button(standardGroup, SWT.CHECK);
		mShowClass.setText(MessageUtil.getString("SelectAttributesPage.showClass")); //$NON-NLS-1$

		Group classGroup = new Group(composite, SWT.NONE);
		classGroup.setLayout(new GridLayout(1, false));
		classGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		classGroup.setText(MessageUtil.getString("SelectAttributesPage.classSpecific")); //$NON-NLS-1$

		// Class table
		addTable(classGroup);

		Label label = new Label(classGroup, SWT.NONE);
		label.setText(MessageUtil.getString("SelectAttributesPage.attributesComment")); //$NON-NLS-1$

		// The check boxes start from the flags of the list passed to the constructor.
		mShowOid.setSelection(mAttributeList.doShowOid());
		mShowClass.setSelection(mAttributeList.doShowClass());

		// setInput must come before the setChecked loop, because items exist only once the viewer
		// has its input and setChecked on an element with no item does nothing; for the same
		// reason the calls for filtered array attributes have no effect.
		mAttributesTable.setInput(mAttributeList);
		Iterator itr = mAttributeList.getAttributes().iterator();
		while (itr.hasNext())
		{
			Attribute attr = (Attribute) itr.next();
			mAttributesTable.setChecked(attr, attr.doDisplay());
		}
	}

	private void addTable(Composite composite)
	{
		TableContainer tableContainer = new TableContainer(composite, SWT.NONE, -1);
		GridData gd = new GridData();
		// 600 by 300 is only the preferred size; FILL with grab lets the table grow with the
		// group.
		gd.widthHint = 600;
		gd.heightHint = 300;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		tableContainer.setLayoutData(gd);

		// SWT.SINGLE limits row selection to one row, which is independent of which rows are
		// checked.
		mAttributesTable = CheckboxTableViewer.newCheckList(tableContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);

		tableContainer.setTable(mAttributesTable.getTable());

		mAttributesTable.setLabelProvider(new TableLabelProvider());
		mAttributesTable.setContentProvider(new TableContentProvider());
		mAttributesTable.addFilter(new TableFilter());
		mAttributesTable.getTable().setHeaderVisible(true);
		mAttributesTable.getTable().setLinesVisible(true);

		// The blank first column carries the check boxes, matching case 0 in getColumnText.
		tableContainer.addColumn("", 20, false); //$NON-NLS-1$
		tableContainer.addColumn(MessageUtil.getString("SelectAttributesPage.name"), 60, 100, true); //$NON-NLS-1$
		tableContainer.addColumn(MessageUtil.getString("SelectAttributesPage.type"), 40, 100, true); //$NON-NLS-1$
	}

	class TableContentProvider implements IStructuredContentProvider
	{
		@Override
        public Object[] getElements(Object parent)
		{
			// Ignores the parent passed by the viewer and reads mAttributeList directly; this
			// matches the viewer input only because createControl passes the same list to
			// setInput.
			return mAttributeList.getAttributes().toArray();
		}

		@Override
        public void dispose()
		{

		}

		@Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{

		}
	}

	class TableLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		@Override
        public Image getColumnImage(Object obj, int index)
		{
			return null;
		}

		@Override
        public String getColumnText(Object obj, int index)
		{
			// The cast holds because the content provider only returns entries of the attribute
			// list.
			Attribute attribute = (Attribute) obj;
			switch (index)
			{
				case 0:
					return ""; //$NON-NLS-1$
				case NAME_COLUMN:
					try
					{
						return attribute.getName();
					}
					catch (CoreException e1)
					{
						// A name that cannot be read shows as an empty cell instead of letting the
						// exception break the table's rendering.
						return ""; //$NON-NLS-1$
					}
				case TYPE_COLUMN:
					return attribute.getDescription();
			}
			// Any index past the three known columns gives an empty cell.
			return ""; //$NON-NLS-1$
		}
	}

	class TableFilter extends ViewerFilter
	{
		@Override
        public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			Attribute attribute = (Attribute) element;
			try
			{
				// Hides array-valued attributes; if isArray throws, the attribute is hidden too,
				// so a failing attribute never reaches the table.
				return !attribute.isArray();
			}
			catch (Exception e)
			{
				return false;
			}
		}
	}

	public boolean doShowClass()
	{
		// Reads the live check box, so this is the user's current choice, not the list's stored
		// flag.
		return mShowClass.getSelection();
	}

	public boolean doShowOid()
	{
		return mShowOid.getSelection();
	}
}
