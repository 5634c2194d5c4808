/*
 * Shows the module's non-internal namespaces in a single-selection table and exposes the chosen
 * one to the wizard. A click on a row updates mNameSpace and the page's completeness. A
 * double-click with a namespace chosen runs the wizard's finish and closes the dialog directly.
 * The table's input is the module, but the content provider reads the children from the mModule
 * field rather than from its argument. A label provider supplies an icon in column 0 and the
 * namespace name in column 1.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.schema.modelExtensions.NamespaceFilter;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ChangeNameSpaceWizardPage extends WizardPage 
{			
	public ChangeNameSpaceWizardPage(IDomComponent _module) 
	{
		super("ChangeNameSpace"); //$NON-NLS-1$
		
		mModule = _module;
	
		// The page starts incomplete, so Finish stays disabled until a row is selected.
		setPageComplete(false);
		
		setTitle(MessageUtil.getString("ChangeNameSpaceWizardPage.title"));
		setDescription(MessageUtil.getString("ChangeNameSpaceWizardPage.description"));
	}
	
	public IDomComponent getNameSpace() 
	{
		return mNameSpace;
	}
	
	/**
	 * Set focus to the namespace list.
	 */
	@Override
	public void setVisible(boolean visible) 
	{
		super.setVisible(visible);
		if (visible) 
		{
			// The table takes focus each time the page is shown, so the keyboard can pick a
			// namespace at once.
			mNameSpacesTable.getTable().setFocus();
		}
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) 
	{
		// Create the composite control for this page.
		final Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		// Set layout.
		composite.setLayout(new GridLayout(1, false));

		// Create widgets.
		Label label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("ChangeNameSpaceWizardPage.namespaceListLabel"));
		
		addTable(composite);
		
        // Setting the input makes the viewer ask TableContentProvider for the rows.
        mNameSpacesTable.setInput(mModule);
	}
	
	/**
	 * User has double-clicked a namespace. Accept the
	 * selection.
	 */
	protected void onDoubleClick() {
		// Nothing happens unless the selection listener has already stored a namespace.
		if (mNameSpace != null) {
			getWizard().performFinish();
			WizardDialog d = (WizardDialog)getWizard().getContainer();
			// The dialog is closed here directly, since the double-click does not go through the
			// Finish button.
			d.close();
		}
	}
	
	/**
	 * User has selected a namespace.
	 */
	protected void onSelection() {
		IStructuredSelection sel = (IStructuredSelection)mNameSpacesTable.getSelection();
		// An empty selection, or an element that is not a component, clears the choice, which
		// disables Finish.
		if (sel.isEmpty() || !(sel.getFirstElement() instanceof IDomComponent)) {
			mNameSpace = null;
		}
		else {
			mNameSpace = (IDomComponent)sel.getFirstElement();
		}
		// Completeness follows mNameSpace exactly, so performFinish never runs through the Finish
		// button with a null namespace.
		setPageComplete(mNameSpace != null);
	}

	/**
	 * Add the namespace table.
	 */
	private void addTable(Composite composite) 
	{
	    TableContainer tableContainer = new TableContainer(composite, SWT.NONE, -1);
	    GridData gd = new GridData(GridData.FILL_BOTH);
	    // The table area asks for 300 pixels of height while still filling the available space.
	    gd.heightHint = 300;
        tableContainer.setLayoutData(gd);
  	    
        // SINGLE limits the choice to one namespace; FULL_SELECTION highlights the whole row, not
        // just the first cell.
        mNameSpacesTable = new TableViewer(tableContainer, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        
        // The container is given the viewer's table so that addColumn can create the columns on
        // it.
        tableContainer.setTable(mNameSpacesTable.getTable());
		
        mNameSpacesTable.setLabelProvider(new TableLabelProvider());
        mNameSpacesTable.setContentProvider(new TableContentProvider());
        
        mNameSpacesTable.getTable().setHeaderVisible(true);
        mNameSpacesTable.getTable().setLinesVisible(true);

        // Column 0 is a narrow column that holds only the icon; column 1 holds the name and has
        // index NAME_COLUMN.
        tableContainer.addColumn("", 20, false);
        tableContainer.addColumn(MessageUtil.getString("SelectClassSection.name"), 40, 100, true);
        
		// The listeners are attached to the SWT table itself, and onSelection then reads the
		// viewer's selection.
		mNameSpacesTable.getTable().addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		onSelection();
        	}
		});
		mNameSpacesTable.getTable().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				onDoubleClick();
			}
		});
	}
	
    class TableContentProvider implements IStructuredContentProvider 
    {
        
        /**
         * The parent argument is ignored. Children that are not components and internal namespaces
         * are dropped. A CoreException is swallowed and leaves whatever was collected, possibly
         * nothing, so the table may show no rows instead of failing.
         */
        public Object[] getElements(Object parent) 
        {
            ArrayList nameSpaceList = new ArrayList();
            try {
                Object[] nameSpaces = mModule.getChildren(true);
    
                for (int nameSpaceIndex = 0; nameSpaceIndex < nameSpaces.length; nameSpaceIndex ++) 
                {
                    if (nameSpaces[nameSpaceIndex] instanceof IDomComponent) 
                    {       
                    	// Skip internal namespaces.
                    	if(!NamespaceFilter.isInternalNamespace((IDomComponent)nameSpaces[nameSpaceIndex])) 
                    		nameSpaceList.add(nameSpaces[nameSpaceIndex]);
                    }
                }
            } catch (CoreException e) {
            }
            
            return nameSpaceList.toArray();
        }
        
        public void dispose() {
        }
        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

	/**
	 * Class that provides the icon and text for the table items.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider 
	{
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object obj, int index) 
		{
			if (index == 0) 
			{
				if (obj instanceof IDomComponent) 
				{
					IDomComponent domComponent = (IDomComponent)obj;
					// The icon comes from the presentation of the component's definition, so
					// namespaces show the same image they have elsewhere in the model.
					IModelComponentPresentation presentation = domComponent.getDefinition().getPresentation();
					return presentation.getImage(domComponent);
				}
			}
			return null;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object obj, int index) {
			if (obj instanceof IDomComponent) 
			{
				IDomComponent nameSpace = (IDomComponent) obj;
				try {
					// Only NAME_COLUMN yields text; column 0 falls through to the empty string.
					switch (index) {
						case NAME_COLUMN:
							return nameSpace.getAttribute("name");
					}
				} catch (CoreException e) {
					e.printStackTrace();
					// If the attribute read fails, the cell shows "Error" and the stack trace is
					// printed.
					return "Error";
				}
			}
			
			return "";
		}
	}

	private TableViewer mNameSpacesTable;
	private IDomComponent mNameSpace;
	private IDomComponent mModule;
	/**
	 * This must match the column order created in addTable.
	 */
	private static final int NAME_COLUMN = 1;
}
