/*
 * Builds and runs the module table of the schema editor: a group holding an Add button and a
 * three-column table (icon, editable name, class count), filled by a ModelContentProvider and
 * sorted by name. addControls must run before any other method that touches the table, because it
 * creates mModulesTable and the name editor. Each keystroke in the name cell editor reaches
 * handleEvent, which checks the name and stores the result in mModuleNameVerified. The cell
 * modifier then commits a rename only while that flag is true. A preference listener refreshes the
 * table when "showInternal" changes, and it is removed again when the parent composite is
 * disposed.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.ui.ICellEditorProvider;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.ui.TableViewer;
import com.dorvevik.assist.schema.SchemaPlugin;
import com.dorvevik.assist.schema.Verify;
import com.dorvevik.assist.schema.actions.AddModuleActionDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class ModulesSection implements Listener
{
	private Button mAddButton;
	private IPropertyChangeListener mPreferenceChangeListener;
	private SchemaEditor mSchemaEditor;
	private TableViewer mModulesTable;
	private TextCellEditor mNameEditor;
	/**
	 * Starts true, so a commit made before any keystroke is checked is not blocked. handleEvent
	 * writes this flag and ModuleTableCellModifier.modify reads it.
	 */
	private boolean mModuleNameVerified = true;
	/**
	 * Column index of the module name. It matches the "name" entry at index 1 in the column
	 * properties and case 1 in getColumnText.
	 */
	private final static int NAME = 1;
	private final static int NUMBER_OF_CLASSES = 2;
	private final static String NAME_ATTR = "name";
	/**
	 * A module with this name cannot be renamed (see canModify), and its label is built with the
	 * editable flag set to false.
	 */
	private final static String DEFAULT = "Default";
	
	public ModulesSection(SchemaEditor modelComponentEditor)
	{
		mSchemaEditor = modelComponentEditor;
	}

	public void setFocus()
	{
		mModulesTable.getTable().setFocus();
	}

	public void setInitialModuleSelection()
	{
		// Set default editor to have the first module selected by default.
		mModulesTable.getTable().setSelection(0);	
	}

	public ISelection getSelection()
	{
		return mModulesTable.getSelection();
	}
	
	public void addControls(final Composite composite)
	{
		// Registered first so that the preference listener added at the end of this method is
		// always removed with the composite.
		composite.addDisposeListener( new DisposeListener() {
        
        	public void widgetDisposed(DisposeEvent e) {
            	onDisposed();
        	}
    	});
		
		Group modulesGroup = new Group(composite, SWT.NONE);
		modulesGroup.setText(MessageUtil.getString("SchemaEditor.ModuleTable.Title"));
		modulesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2; 
		modulesGroup.setLayout(layout);
		
		mAddButton = new Button(modulesGroup, SWT.NONE);
		mAddButton.setText(MessageUtil.getString("SchemaEditor.Modules.add"));
		// Permission is read once, when the section is built; the button state is not updated
		// afterwards.
		mAddButton.setEnabled(mSchemaEditor.canEdit()); // user has enough permissions?
		mAddButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent event) {
						onAddModule();
					}
				});
	
		createModulesTable(modulesGroup);
		
		mNameEditor = new TextCellEditor(mModulesTable.getTable());
		// Routes every text change in the name editor to handleEvent for live validation.
		mNameEditor.getControl().addListener(SWT.Modify, this);			

		// Index 1 carries the "name" property, so the cell modifier receives "name" as its
		// property for the name column; columns 0 and 2 get blank properties.
		mModulesTable.setColumnProperties(
                new String [] {"",NAME_ATTR,""}); 
		mModulesTable.setCellEditorProvider(
                new ICellEditorProvider() {
                    // Only the name column gets an editor; the icon and class-count columns return
                    // null.
                    public CellEditor getCellEditor(int columnNum, Object element) {
                        if (columnNum == NAME) {
                            return mNameEditor;
                        } else {
                            return null; 
                        }
                    }
                });			
		mModulesTable.setCellModifier(new ModuleTableCellModifier());		

		addPropertyListener(); 
	}
	
	public void handleEvent(Event event) {
		// Modify events can still arrive after the editor control is gone, so validation is
		// skipped then.
		if (mNameEditor.getControl().isDisposed())
		{
			return;
		}
		String moduleName = (String) mNameEditor.getValue();
		IStructuredSelection selection = (IStructuredSelection) mModulesTable.
				 											    getSelection();
		// The table allows multiple selection, but only the first selected module is checked
		// against the typed name.
		IModelComponent module = (IModelComponent) selection.getFirstElement();
		
		Status status = Verify.verifyModuleName(module, moduleName);
		mSchemaEditor.showStatus(status);

		// modify reads this result to drop a commit whose name failed validation.
		mModuleNameVerified = status.isOK();
	}
	
	public void selectModule(IModelComponent module)
	{
		StructuredSelection moduleSelection = new StructuredSelection(module);
		// The true argument also scrolls the table so the selected module is visible.
		mModulesTable.setSelection(moduleSelection, true);
	}
	
	void setInput(IModelComponent schema)
	{
		mModulesTable.setInput(schema);		
	}
	// property change listener for the preferences
	private void addPropertyListener()
	{
		mPreferenceChangeListener = new IPropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				// Only this preference changes the output, because it decides whether the
				// class-count column includes internal classes; refresh recomputes the labels.
				if (event.getProperty().equals("showInternal"))
				{
					mModulesTable.refresh();
				}
			}
		};
		SchemaPlugin.getDefault().getPreferenceStore().
											addPropertyChangeListener(mPreferenceChangeListener);
	}

	
	
	private void createModulesTable(Composite composite) 
	{
		TableContainer tableContainer = new TableContainer(composite, SWT.NONE, -1);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		// Spans both columns of the group's two-column grid, so the table sits below the Add
		// button across the full width.
		gd.horizontalSpan = 2;
		tableContainer.setLayoutData(gd); 
		mModulesTable = new TableViewer(tableContainer,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		tableContainer.setTable(mModulesTable.getTable());
		mModulesTable.setLabelProvider(new ModulesTableLabelProvider()); 
		mModulesTable.setSorter(new ModuleSorter());
		mModulesTable.setContentProvider(new ModelContentProvider()); 
		tableContainer.addColumn("", 20, false); // no title 
		tableContainer.addColumn(MessageUtil.getString("SchemaEditor.ModuleTable.ModuleName"), 80, 100, true);
		tableContainer.addColumn(MessageUtil.getString("SchemaEditor.ModuleTable.NumberOfClasses"), 20, 80, true);
		
		mModulesTable.getTable().setHeaderVisible(true);
		mModulesTable.getTable().setLinesVisible(true);
		mModulesTable.getTable().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				mSchemaEditor.onModuleSelected(false);
			}
		});
		hookContextMenu();
	}
	private void fillContextMenu(IMenuManager manager) 
	{
		// Named group markers give contributions registered through registerContextMenu a place to
		// insert their items.
		manager.add(new Separator("additions"));
		manager.add(new Separator("navigate"));
	}

	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens, so fillContextMenu rebuilds it on every showing.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(mModulesTable.getControl());
		mModulesTable.getTable().setMenu(menu);
		// Registering with this id and the table as selection provider lets menu contributions act
		// on the selected modules.
		mSchemaEditor.getSite().registerContextMenu("com.dorvevik.assist.schema.editors.SchemaEditorModules", 
													menuMgr, mModulesTable);
	}
	private void onAddModule()
	{
		AddModuleActionDelegate action = new AddModuleActionDelegate();
		// The delegate receives the whole schema model component as its selection, not the module
		// selected in the table.
		StructuredSelection selection = new StructuredSelection(mSchemaEditor.getModelComponent());
		action.selectionChanged(null, selection);
		action.setActivePart(null, mSchemaEditor);
		action.run(null);		
	}
	
	/**
	 * Removes the preference change listener registered by this section.
	 */
	private void onDisposed()
	{
		SchemaPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener); 
	}
	
	class ModulesTableLabelProvider extends LabelProvider implements ITableLabelProvider 
	{
		public Image getColumnImage(Object obj, int index) 
		{
			if (index == 0)
			{
				// The icon comes from the presentation of the component's definition, and it
				// appears only in column 0.
				DomComponent domComponent = (DomComponent) obj;
				IModelComponentPresentation presentation = domComponent.getDefinition().getPresentation();
				return presentation.getImage(domComponent);
			}
			else
			{
				return null;
			}
		}
		
		public String getColumnText(Object obj, int index) 
		{
			DomComponent domComponent = (DomComponent) obj;
			String retVal;
			
			try {
				switch (index) 
				{
					case 0: 
						retVal = "";   // there is no real value to display in column 0   
					    break;
					case 1:
						String name = domComponent.getAttribute(NAME_ATTR);
						// Passes false only for the module named "Default", which matches
						// canModify refusing to rename it.
						retVal = CorePlugin.getEditableValue(name, !name.equals(DEFAULT));
						break;
					case 2:
				        retVal =  getNumberOfModuleClasses(domComponent);
					    break;
					default: retVal = "Error"; 
				}
			}catch (CoreException e) {
				// A failed attribute read shows "Error" in the cell instead of throwing, the same
				// as an unknown column index.
				retVal= "Error";
			}
			
			return retVal;
		}
		
		/**
		 * Traverse down the namespaces of the module to determine the number of classes.
		 * Internal classes are only included when internal classes are shown.
		 */
		private String getNumberOfModuleClasses(DomComponent module) throws CoreException 
		{
			// ans starts as a count of every class, internal ones included; internal is subtracted
			// when the text is built. Example: one namespace with 5 classes, of which 1 is
			// internal, 1 is named "ooString_x", 1 is "ooInlineVArray" and 2 are ordinary, gives
			// ans = 3 and internal = 1. That shows "3 (2 user defined)" when showInternal is on
			// and "2" when it is off.
			int ans   = 0;
			int internal = 0;
			Object []  namespaces = module.getChildren(true);
			for (int i = 0; i < namespaces.length; i++) 
			{
				IModelComponent namespace = (IModelComponent) namespaces[i];
				// Adds all children of the namespace; the checks below subtract the names that
				// should not count.
				ans = ans + namespace.getChildren(true).length; 
				
				Object [] cs = namespace.getChildren(true);
				for(int j =0; j < cs.length; ++j)
				{
					IDomComponent c = (IDomComponent) cs[j];
					// Internal classes are counted only here; their names are never checked
					// against the exclusions below.
					if( c.getAttribute("isInternal").equals("true"))
					{
						internal++; 
					}
					else
					{
						String className = c.getAttribute("name"); 
						
				 	    if( className.startsWith("ooString_"))
					    {
				 	    	ans--; 

				 	    	// This class has already been discounted, so the array-name check is
				 	    	// skipped for it.
				 	    	continue; 
					    }
					    
				 	    if (className.equals("ooShortInlineVArray") ||
				 	    	className.equals("ooInlineVArray"))
				 	    {
				 	    	ans--;
				 	    }
				 	    		
					}
				}
				
			}

			// The two-number format appears only when internal classes exist and the preference is
			// on; otherwise only the non-internal count is shown.
			if (internal > 0 && SchemaPlugin.getDefault().
					            getPreferenceStore().getBoolean("showInternal"))
			{
				return Integer.toString(ans)+ " (" +
				       Integer.toString(ans - internal) + " user defined)";
			}
			else
			{
				return Integer.toString(ans - internal);
			}				
		}
	}
	
	class ModuleSorter extends ViewerSorter {
		
		/**
		 * Orders modules by name, ignoring case. If either name cannot be read, the pair counts as
		 * equal.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			
			IDomComponent module1 = (IDomComponent)e1;
			IDomComponent module2 = (IDomComponent)e2;
	    	String value1, value2;
			try {
				value1 = module1.getAttribute(NAME_ATTR);
		        value2 = module2.getAttribute(NAME_ATTR);
			} catch (CoreException e) {
				return 0; 
			}
			return value1.compareToIgnoreCase(value2);
		}
	}
	
	/*
	 * This class is a cell modifier for all cells in the table. 
	 * It returns the  values of the cells column property. 
	 */
	class ModuleTableCellModifier implements ICellModifier 
	{
        public Object getValue(Object element, String property) {
            IDomComponent module = (IDomComponent) element;
            try 
            {
				// The property is the column property, which is "name" for the only editable
				// column. The editor starts empty if the read fails.
				return module.getAttribute(property);			
            } catch (CoreException e) {
				return "";
			} 
        }

        public boolean canModify(Object element, String property) {
            // Editing is refused without edit permission, when the attribute cannot be read, or
            // when the value is "Default".
            if( mSchemaEditor.canEdit() == false)
            {
                return false;
            } 
            IDomComponent module = (IDomComponent) element;

            String name;
			try {
				name = module.getAttribute(property);
			} catch (CoreException e) {
				return false; 
			}

		     if( name.equals(DEFAULT) )
		     {
		         return false; 
		     }

			return true;
			
		}

		public void modify(Object element, String property, Object value) 
		{
		    // A name that failed validation in handleEvent is dropped, and the module keeps its
		    // old name.
		    if (mModuleNameVerified == false)
		    {
		        return;
		    }
			// The viewer may pass the table item rather than the model element, so the element is
			// unwrapped from the item's data.
			if (element instanceof Item) {
				element = ((Item) element).getData();
			}

			IDomComponent component = (IDomComponent) element;
			
			try 
			{
				// Always sets the name attribute, whatever property was edited, and runs the
				// change through CommandProcessor.
				CommandProcessor.execute(new SetAttributeValueCommand
						                     (component, NAME_ATTR, (String) value, true, false, false));
			} catch (CoreException e) {
				String title   = MessageUtil.getString("ModuleName.Error.Title");
				String message = MessageUtil.getString("ModuleName.Error.Message"); 
				// A failed rename is reported in a dialog on the editor's shell instead of being
				// thrown to the viewer.
				ExceptionHandler.handle(e, mSchemaEditor.getEditorSite().getShell()
						                 , title, message);
			}
		}
	}
}
