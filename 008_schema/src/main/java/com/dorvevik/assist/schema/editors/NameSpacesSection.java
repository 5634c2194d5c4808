/*
 * Builds an editor section with Add and Delete buttons above a multi-select, name-sorted table of
 * a module's namespaces, and keeps the table, buttons and in-place renaming in step. addControls
 * must run first, since every other public method uses the table it creates, and setInput then
 * supplies the module whose children fill the rows. Renaming works in two steps: each keystroke in
 * the name cell editor reaches handleEvent, which verifies the text and records the outcome in
 * mNameSpaceNameVerified, and the cell modifier's modify commits only if that last check passed.
 * Adding and deleting are handed to action delegates. A preference listener refreshes the table
 * when "showInternal" changes and is removed when the parent composite is disposed.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.ui.ICellEditorProvider;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.ui.TableViewer;
import com.dorvevik.assist.core.views.ModelComponentViewFilter;
import com.dorvevik.assist.schema.SchemaPlugin;
import com.dorvevik.assist.schema.Verify;
import com.dorvevik.assist.schema.actions.AddNameSpaceActionDelegate;
import com.dorvevik.assist.schema.actions.DeleteNameSpacesActionDelegate;

import java.util.Iterator;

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

/**
 * Schema editor section that lists the namespaces of a module, shows the
 * number of classes in each, and supports adding, deleting and renaming them.
 */

public class NameSpacesSection implements Listener
{
    /**
     * Column indices used by the label provider and the cell editor provider; column 0 holds only
     * the component's image.
     */
    private static final int NAME = 1;
    private static final int NUMBER_OF_CLASSES = 2;
    private static final String NAME_ATTR = "name"; //$NON-NLS-1$
    /**
     * A namespace with this name cannot be deleted or renamed: onSelection disables Delete for it
     * and canModify refuses it.
     */
    private static final String DEFAULT = "Default";  //$NON-NLS-1$

    private Button mAddButton;
    private Button mDeleteButton;
    /**
     * Module last passed to setInput; it is the selection handed to the Add action, and it stays
     * null until setInput runs.
     */
    private IModelComponent mModule;
    /**
     * Kept in a field so onDisposed can remove the same instance from the preference store.
     */
    private IPropertyChangeListener mPreferenceChangeListener;
    private SchemaEditor mSchemaEditor;
    private TableViewer mNameSpacesTable;
    private TextCellEditor mNameEditor;
    /**
     * Result of the latest verification in handleEvent. It starts true, so an edit committed
     * before any Modify event is not blocked.
     */
    private boolean mNameSpaceNameVerified =  true;
    
    /*********************************************************************************************************/
    /*
     * Constructor
     */

    public NameSpacesSection(SchemaEditor modelComponentEditor) 
    {
        super();
        mSchemaEditor = modelComponentEditor;
    }
    
    /*********************************************************************************************************/
    /*
     * Public Interface
     */    


    public void setFocus()
    {
        mNameSpacesTable.getTable().setFocus();
    }

    public void setInitialNameSpaceSelection()
    {
        // Selects the first row in sorted order, which is the name that sorts first ignoring case;
        // SWT ignores an out-of-range index, so an empty table is left unchanged.
        mNameSpacesTable.getTable().setSelection(0);
    }

    public ISelection getSelection()
    {
        return mNameSpacesTable.getSelection();
    }
    
    /**
     * Creates the SWT controls for a page.
     * @param composite 
     */
    public void addControls(Composite composite) 
    {
        // Ties removal of the preference listener to the lifetime of the parent composite.
        composite.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e) 
            {
                onDisposed();  
            }
        });
        Group modulesGroup = new Group(composite, SWT.NULL);
        modulesGroup.setText(
            MessageUtil.getString("SchemaEditor.NameSpaceTable.Title")); //$NON-NLS-1$
        modulesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        // Two columns put Add and Delete side by side; the table below spans both.
        layout.numColumns = 2;
        modulesGroup.setLayout(layout);

        mAddButton = new Button(modulesGroup, SWT.NULL);
        mAddButton.setText(
            MessageUtil.getString("SchemaEditor.NameSpaces.add")); //$NON-NLS-1$
        mAddButton.setEnabled(mSchemaEditor.canEdit());
        mAddButton.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent event) 
            {
                onAddNameSpace();
            }
        });

        mDeleteButton = new Button(modulesGroup, SWT.NULL);
        mDeleteButton.setText(
            MessageUtil.getString("SchemaEditor.NameSpaces.delete")); //$NON-NLS-1$
        mDeleteButton.setEnabled(mSchemaEditor.canEdit());
        mDeleteButton.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent event) 
            {
                onDeleteNameSpaces();
            }
        });
        // Nothing is selected yet, so Delete starts disabled whatever canEdit returned;
        // onSelection recomputes it on every selection.
        mDeleteButton.setEnabled(false);
        
        createNameSpacesTable(modulesGroup);
        // The editor is created on the table, so createNameSpacesTable must run first.
        mNameEditor = new TextCellEditor(mNameSpacesTable.getTable());
        // Registers this section for Modify events, so handleEvent runs on every change to the
        // editor's text.
        mNameEditor.getControl().addListener(SWT.Modify, this);
 
        // Only column 1 has a property, "name", which is what the cell modifier receives as its
        // property argument.
        mNameSpacesTable.setColumnProperties(new String[] {"", "name", ""});  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        mNameSpacesTable.setCellEditorProvider(new ICellEditorProvider() 
        {
            public CellEditor getCellEditor(int columnNum, Object element)
            {
                // Only the name column is editable; the other columns return no editor.
                return  columnNum == NAME ? mNameEditor : null;
            }
        });
        mNameSpacesTable.setCellModifier(new NameSpaceTableCellModifier());

        mNameSpacesTable.addFilter(new ModelComponentViewFilter());

        addPropertyListener();
    }
    
    /*********************************************************************************************************/
    /*
     * Internal Implementation
     */
    
    /**
     * Verifies the name as it is edited
     */
    public void handleEvent(Event event) 
    {
        // Modify events can still arrive while the editor is being torn down; reading its value
        // then is skipped.
        if(mNameEditor.getControl().isDisposed())
        {
            return;
        }
        String namespaceName = (String)mNameEditor.getValue();
        // The new name is checked against the first selected namespace only, which is the row
        // being edited.
        IStructuredSelection selection = (IStructuredSelection)mNameSpacesTable.getSelection();
        IModelComponent currentNameSpace =  (IModelComponent) selection.getFirstElement();
        Status status =  Verify.verifyNameSpaceName (currentNameSpace, namespaceName);
        mSchemaEditor.showStatus (status);
        // Remembered so modify can refuse to commit a name that failed this check.
        mNameSpaceNameVerified = status.isOK();
    }
    
    public void selectNameSpace (IModelComponent theNameSpace)
    {
        StructuredSelection moduleSelection = new StructuredSelection (theNameSpace);
        // Passing true also scrolls the row into view.
        mNameSpacesTable.setSelection(moduleSelection, true);
    }
    
    void setInput (IDomComponent module) throws CoreException
    {
        mModule = module;
        // ModelContentProvider supplies the rows from the module.
        mNameSpacesTable.setInput (module);
    }

    private void addPropertyListener()
    {
        mPreferenceChangeListener = new IPropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                // Only this preference affects the rows, through the class counts, so other
                // property changes cause no refresh.
                if (event.getProperty().equals("showInternal")) //$NON-NLS-1$
                {
                    mNameSpacesTable.refresh();
                }
            }
        };
        SchemaPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
    }

    private void createNameSpacesTable(Composite composite) 
    {
        TableContainer tableContainer =
            new TableContainer(composite, SWT.NULL, -1);

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        // Spans both grid columns so the table sits under both buttons.
        gd.horizontalSpan = 2;
        tableContainer.setLayoutData(gd);

        // SWT.MULTI lets several namespaces be selected and deleted together.
        mNameSpacesTable = new TableViewer(
                tableContainer,  
                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        tableContainer.setTable(mNameSpacesTable.getTable());

        mNameSpacesTable.setLabelProvider(
            new NameSpacesTableLabelProvider());
        mNameSpacesTable.setSorter(
            new NameSpaceSorter());
        mNameSpacesTable.setContentProvider(
            new ModelContentProvider());
        
        // Columns are added in the order that matches index 0, NAME and NUMBER_OF_CLASSES.
        tableContainer.addColumn("", 20, false); //$NON-NLS-1$
        tableContainer.addColumn(
            MessageUtil.getString("SchemaEditor.NameSpaceTable.NameSpaceName"), 80, 100, true); //$NON-NLS-1$
        tableContainer.addColumn(
            MessageUtil.getString("SchemaEditor.NameSpaceTable.NumberOfClasses"), 20, 80, true); //$NON-NLS-1$

        mNameSpacesTable.getTable().setHeaderVisible(true);
        mNameSpacesTable.getTable().setLinesVisible(true);

        mNameSpacesTable.getTable().addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent event) 
            {
                // The editor is told first, then the button states are recomputed from the new
                // selection.
                mSchemaEditor.onNameSpaceSelected(false);
                onSelection();
            }
        });

        hookContextMenu();
    }

    private void fillContextMenu(IMenuManager manager) 
    {
        // Named groups give other contributions fixed places to insert their menu items.
        manager.add(new Separator("additions")); //$NON-NLS-1$
        manager.add(new Separator("navigate")); //$NON-NLS-1$
    }

    private void hookContextMenu() 
    {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied before each showing, so the listener refills it every time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() 
        {
            public void menuAboutToShow(IMenuManager manager) 
            {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(mNameSpacesTable.getControl());
        mNameSpacesTable.getTable().setMenu(menu);
        // Registered under this id with the table as selection provider, so items contributed to
        // the menu act on the selected namespaces.
        mSchemaEditor.getSite().registerContextMenu(
            "com.dorvevik.assist.schema.editors.SchemaEditorNameSpaces", //$NON-NLS-1$
            menuMgr, 
            mNameSpacesTable);
    }

    private void onAddNameSpace()
    {
        AddNameSpaceActionDelegate action = new AddNameSpaceActionDelegate();
        // The Add action receives the module itself as its selection, not the table's selection.
        StructuredSelection selection = new StructuredSelection (mModule);
        action.selectionChanged(null, selection);
        action.setActivePart(null, mSchemaEditor);
        action.run (null);
    }

    private void onDeleteNameSpaces()
    {
        DeleteNameSpacesActionDelegate action = new DeleteNameSpacesActionDelegate();
        // The Delete action receives the table's current selection, which may hold several
        // namespaces.
        action.selectionChanged(null, mNameSpacesTable.getSelection());
        action.setActivePart(null, mSchemaEditor);
        action.run (null);
    }

    private void onDisposed()
    {
        SchemaPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
    }

    /**
     * Delete is enabled only for a non-empty selection with no namespace named Default and all
     * names readable. For example, selecting {Default, geo} disables it, and selecting {geo}
     * enables it if the editor can edit.
     */
    private void onSelection() 
    {
        IStructuredSelection selection = (IStructuredSelection)mNameSpacesTable.getSelection();
        boolean enableDelete = !selection.isEmpty();
        Iterator itr = selection.iterator();
        while (itr.hasNext()) 
        {
            IDomComponent theNameSpace = (IDomComponent) itr.next();
            try
            {
                if (theNameSpace.getAttribute(NAME_ATTR).equals(DEFAULT))
                {
                    enableDelete = false;
                    break;
                }
            }
            catch (CoreException e)
            {
                // An unreadable name also disables Delete, after the error is reported.
                mSchemaEditor.handleException (e);
                enableDelete = false;
                break;
            }
        }
        mDeleteButton.setEnabled (enableDelete && mSchemaEditor.canEdit());
        // Add needs no selection, so only edit permission controls it.
        mAddButton.setEnabled(mSchemaEditor.canEdit());
    }
    
    /*********************************************************************************************************/
    /*
     * Inner Classes
     */    

    class NameSpaceSorter extends ViewerSorter 
    {
        /**
         * Orders rows by name ignoring case, so "alpha" comes before "Beta"; a name that can't be
         * read makes the pair compare equal.
         */
        public int compare(Viewer viewer, Object e1, Object e2) 
        {
            IDomComponent namespace1 = (IDomComponent)e1;
            IDomComponent namespace2 = (IDomComponent)e2;
            try
            {
                return namespace1.getAttribute(
                        NAME_ATTR).compareToIgnoreCase(namespace2.getAttribute(NAME_ATTR));
            }
            catch (CoreException e)
            {
                return 0;
            }
        }
    }

    class NameSpacesTableLabelProvider 
        extends LabelProvider implements ITableLabelProvider 
    {
        public Image getColumnImage(Object obj, int index) 
        {
            if (index == 0) {
                IModelComponent component = (IModelComponent)obj;
                // The image comes from the presentation of the component's definition.
                IModelComponentPresentation presentation =
                    component.getDefinition().getPresentation();
                return presentation.getImage(component);
            } else {
                return null;
            }
        }

        public String getColumnText(Object obj, int index) 
        {
            IDomComponent theNameSpace = (IDomComponent)obj;
            try
            {
                switch (index)
                {
                    case 0:
                        return ""; //$NON-NLS-1$
                    case NAME:
                        String name = theNameSpace.getAttribute(NAME_ATTR);
                        // Default is passed as not editable, the only name flagged that way.
                        return CorePlugin.getEditableValue(
                                NameSpaceUtil.getNameSpaceName(theNameSpace),!name.equals(DEFAULT));
                    case NUMBER_OF_CLASSES:
                        return getNumberOfNameSpaceClasses(theNameSpace);
                }
            } 
            catch (CoreException e) 
            {
                return "Error"; //$NON-NLS-1$
            }
            // Reached only for a column index other than 0, NAME or NUMBER_OF_CLASSES.
            return "Error";  //$NON-NLS-1$
        }
        
        /**
         * Counts all classes, including nested ones, marks internal ones, and removes some
         * non-internal ones by name: those starting with "ooString_" and the two inline VArray
         * names. Example: five classes, two internal, one named "ooString_x", gives total 4 and 2
         * user defined.
         */
        private String getNumberOfNameSpaceClasses (IDomComponent theNameSpace) throws CoreException
        {
            int total = theNameSpace.getChildren(true).length;
            int internal = 0;
            Object[] classes = theNameSpace.getChildren(true);
            for (int classIndex = 0; classIndex < classes.length; classIndex++)
            {
                IDomComponent clazz = (IDomComponent) classes[classIndex];
                if (clazz.getAttribute("isInternal").equals("true"))
                {
                    internal++;
                }
                else
                {
                    String name = clazz.getAttribute(NAME_ATTR);
                    if (name.startsWith("ooString_"))
                    {
                        total--;
                    }
                    if (name.equals("ooShortInlineVArray") || name.equals("ooInlineVArray"))
                    {
                        total--;                        
                    }
                }
            }
            // The combined form appears only when internal classes exist and the preference asks
            // for them, e.g. "4 (2 user defined)"; otherwise only the user-defined number, "2", is
            // shown.
            if (internal > 0 && SchemaPlugin.getDefault().getPreferenceStore().getBoolean("showInternal")) //$NON-NLS-1$
            {
                return Integer.toString(total) + " (" + 
                    Integer.toString(total - internal) + 
                        " user defined)";
            }
            return Integer.toString(total - internal);
        }
    }
    
    class NameSpaceTableCellModifier implements ICellModifier 
    {

        /**
         * Returns the name in the dotted form the table shows, which the editor's check accepts, as
         * the editor's starting value.
         */
        public Object getValue(Object element, String property) 
        {
            IDomComponent theNameSpace = (IDomComponent)element;
            try
            {
                return theNameSpace.getAttribute(NAME_ATTR).replace('_', '.');
            } 
            catch (CoreException e) 
            {
                mSchemaEditor.handleException(e);
                return "Error"; //$NON-NLS-1$
            }
        }

        public boolean canModify(Object element, String property) 
        {
            // A read-only editor blocks every edit before the name is read.
            if (!mSchemaEditor.canEdit())
            {
                return false;
            }
            IDomComponent theNameSpace = (IDomComponent)element;
            try
            {
                return !theNameSpace.getAttribute(NAME_ATTR).equals(DEFAULT);
            } 
            catch (CoreException e) 
            {
                mSchemaEditor.handleException(e);
                return false;
            }
        }

        public void modify(Object element, String property, Object value) 
        {
            // A failed check in handleEvent blocks the commit; the stored name is left unchanged.
            if (!mNameSpaceNameVerified)
            {
                return;
            }
            // The viewer may pass the table item instead of the model element, so the item's data
            // is unwrapped.
            if (element instanceof Item) 
            {
                element = ((Item)element).getData();
            }
            IDomComponent theNameSpace = (IDomComponent)element;
            try
            {
                String newValue = (String)value;
                // The dotted and "::" forms are turned back into the stored underscore form, e.g.
                // "geo.shapes::core" becomes "geo_shapes_core".
                newValue = newValue.replace('.', '_');
                newValue = newValue.replaceAll("::", "_");
                String oldValue = theNameSpace.getAttribute(NAME_ATTR);
                // An unchanged name issues no command.
                if (!newValue.equals(oldValue))                 
                {
                    CommandProcessor.execute(new SetAttributeValueCommand(
                        theNameSpace, NAME_ATTR, newValue));
                }
            } 
            catch (CoreException e) 
            {
                String title = MessageUtil.getString("NameSpaceName.Error.Title"); //$NON-NLS-1$
                String message = MessageUtil.getString("NameSpaceName.Error.Message"); //$NON-NLS-1$
                // A failure is shown in a dialog over the editor's shell, not written to the
                // status line.
                ExceptionHandler.handle(e, 
                    mSchemaEditor.getEditorSite().getShell(), title, message);
            }
        }
    }    
}
