/*
 * Builds the schema editor's class table section: a group holding Add and Delete buttons above a
 * sortable, multi-select table of the classes under the current input, which may be a schema, a
 * module or a namespace. addControls must run before setInput, because setInput uses the table
 * viewer and container that addControls creates. The section listens to three sources: its input,
 * for change events that retitle the group; the preference store, to refresh when the
 * show-internal setting changes; and the in-place name editor, to verify each keystroke. That
 * verification result decides whether a rename is applied. Each row shows values from the class
 * itself and from its first child, which the code treats as the latest shape.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.ui.ICellEditorProvider;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.ui.TableViewer;
import com.dorvevik.assist.core.views.ModelComponentViewFilter;
import com.dorvevik.assist.schema.EvolveUtil;
import com.dorvevik.assist.schema.SchemaPlugin;
import com.dorvevik.assist.schema.Verify;
import com.dorvevik.assist.schema.actions.AddClassActionDelegate;
import com.dorvevik.assist.schema.actions.DeleteClassActionDelegate;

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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PartInitException;

/**
 * Serves as a model event listener for its input and as an SWT listener for Modify events from the
 * name cell editor; the two handleEvent overloads cover those roles.
 */
public class ClassesSection implements IEventListener, Listener
{
    /*
     * Each column represents a class attribute. Column 0 holds the icon.
     */
    private static final int NAME = 1;
    /**
     * Column indexes, which must match both the order in which addTable adds columns and the
     * five-entry column property array set in addControls.
     */
    private static final int PERSISTENT_CAPABLE = 2;
    private static final int INTERNAL = 3;
    private static final int DIMENSION = 4;

    /**
     * Attribute names read from class and shape components; NAME_ATTR doubles as the column
     * property of the only editable column.
     */
    private static final String NAME_ATTR = "name";
    private static final String PERSISTENT_CAPABLE_ATTR = "persistentCapable";
    private static final String INTERNAL_ATTR = "isInternal";
    private static final String DIMENSION_ATTR = "dimension";

    /**
     * Static, so a sort column chosen in one section is shared by every ClassesSection.
     * ClassSorter compares it by reference with the four attribute constants, which works because
     * only those constants are ever assigned to it.
     */
    private static String smClassSortAttribute = NAME_ATTR;

    private Button mAddButton;
    private Button mDeleteButton;
    private Group mClassesGroup;
    private IModelComponent mInput;     // This might be a Schema, a Module or a NameSpace
    private IPropertyChangeListener mPreferenceChangeListener;
    private SchemaEditor mSchemaEditor;
    private TableContainer mTableContainer;
    private TableViewer mClassTable;
    private TextCellEditor mNameEditor;
    /**
     * Holds the result of verifying the name editor's text. It is updated on each Modify event and
     * checked by ClassTableCellModifier.modify before a rename is applied. It starts true so that
     * an untouched edit is not blocked.
     */
    private boolean mClassNameVerified = true;

    public ClassesSection(SchemaEditor schemaEditor)
    {
        mSchemaEditor = schemaEditor;
    }

    /**
     * Read by ClassSorter on every comparison, so the sort attribute takes effect on the next
     * refresh.
     */
    public static String getClassSortAttribute()
    {
        return smClassSortAttribute;
    }

    public void setFocus()
    {
        mClassTable.getControl().setFocus();
    }

    /**
     * When the input object changes, the listener moves from the old input to the new one and the
     * table is repopulated. A null input empties the table but leaves the title and button states
     * as they were. Passing the same input again with force reapplies it without re-registering
     * the listener.
     */
    public void setInput(Object input, boolean force)
    {
        if (mInput != input) {
            if (mInput != null) {
                mInput.removeEventListener(this);
            }
            // Input must be an IModelComponent or null, otherwise this cast throws.
            mInput = (IModelComponent) input;
            mClassTable.setInput(mInput);
            if (mInput != null) {
                setSectionTitle();
                mInput.addEventListener(this);
                mTableContainer.relayout();
                setEnables();
            }
        } else if (force && mInput != null) {
            setSectionTitle();
            mClassTable.setInput(mInput);
            mTableContainer.relayout();
            setEnables();
        }
    }

    public void addControls(Composite composite)
    {
        // The dispose hook removes the preference listener registered below and the model listener
        // registered in setInput, so neither outlives the widgets.
        composite.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                onDisposed();
            }
        });

        // The group's two-column grid places Add and Delete side by side; the table spans both
        // columns through horizontalSpan 2 in addTable.
        mClassesGroup = new Group(composite, SWT.NULL);
        mClassesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        mClassesGroup.setLayout(layout);

        // Add classes button
        mAddButton = new Button(mClassesGroup, SWT.NONE);
        mAddButton.setText(MessageUtil.getString("SchemaEditor.Classes.add"));
        mAddButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                onAddClass();
            }
        });

        // Delete classes button
        mDeleteButton = new Button(mClassesGroup, SWT.NONE);
        mDeleteButton.setText(MessageUtil.getString("SchemaEditor.Classes.delete"));
        mDeleteButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                onDeleteClasses();
            }
        });
        mDeleteButton.setEnabled(false); // enable when something is selected

        // Add the class table
        addTable(mClassesGroup);

        // Cell editing support for the name of the class
        mNameEditor = new TextCellEditor(mClassTable.getTable());
        // One property per column, five in all. Only column NAME has a real property name, and the
        // provider below returns an editor for that column alone, so no other column is edited in
        // place.
        mClassTable.setColumnProperties(new String[] { "", NAME_ATTR, "", "", "" });
        mClassTable.setCellEditorProvider(new ICellEditorProvider()
        {
            public CellEditor getCellEditor(int columnNum, Object element)
            {
                return columnNum == NAME ? mNameEditor : null;
            }
        });
        mClassTable.setCellModifier(new ClassTableCellModifier());
        // Each keystroke in the name editor runs handleEvent(Event), which verifies the name and
        // shows the status before the edit is committed through the cell modifier.
        mNameEditor.getControl().addListener(SWT.Modify, this);

        addPropertyListener();
    }

    public void handleEvent(IEvent event)
    {
        // Only value-change and change events whose source is the input itself rebuild the title,
        // since the title comes from the input's name and its parent module's name; all other
        // events are ignored.
        if (event.getType() == IEvent.VALUE_CHANGE || event.getType() == IEvent.CHANGE) {
            if (event.getSource() == mInput) {
                setSectionTitle();
            }
        }
    }

    public void handleEvent(org.eclipse.swt.widgets.Event event)
    {
        // A Modify event can arrive while the editor control is being torn down, so return then
        // rather than read its value.
        if (mNameEditor.getControl().isDisposed()) {
            return;
        }
        String className = (String) mNameEditor.getValue();
        IStructuredSelection selection = (IStructuredSelection) mClassTable.getSelection();
        // The first selected row is taken as the class being edited, and the typed name is
        // verified against it.
        IModelComponent clazz = (IModelComponent) selection.getFirstElement();
        Status status = Verify.verifyClassName(clazz, className);
        // The status is both shown in the editor and stored, so a rejected name makes the next
        // modify call discard the edit.
        mClassNameVerified = status.isOK();
        mSchemaEditor.showStatus(status);

    }

    public void selectClass(IModelComponent clazz)
    {
        // Passing true reveals the row, scrolling it into view if needed.
        StructuredSelection classSelection = new StructuredSelection(clazz);
        mClassTable.setSelection(classSelection, true);
    }

    protected void onDisposed()
    {
        // Undoes the registrations from addPropertyListener and setInput; after this, the section
        // receives no preference or model events.
        SchemaPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
        if (mInput != null) {
            mInput.removeEventListener(this);
        }
    }

    /*
     * Set the enables for the Add and Delete Buttons
     */
    private void setEnables()
    {
        // Delete is enabled only for a non-empty selection in which no class reads isInternal as
        // "true", and a read failure on any class also disables it. For example, selecting three
        // classes of which one is internal leaves Delete disabled. Both buttons additionally
        // require the schema editor to be editable.
        if (mInput != null) {
            IStructuredSelection selection = (IStructuredSelection) mClassTable.getSelection();
            boolean enableDelete = !selection.isEmpty();  // true if there is a selection
            for (Iterator itr = selection.iterator(); itr.hasNext();) {
                IDomComponent clazz = (IDomComponent) itr.next();
                try {
                    // Don't enable deletion of internal classes
                    if (clazz.getAttribute(INTERNAL_ATTR).equals("true")) {
                        enableDelete = false;
                        break;
                    }
                } catch (CoreException e) {
                    enableDelete = false;
                    break;

                }
            }

            // Don't allow changes when the schema is not editable
            mDeleteButton.setEnabled(enableDelete && mSchemaEditor.canEdit());
            mAddButton.setEnabled(mSchemaEditor.canEdit());
        }
        else {
            mAddButton.setEnabled(false);
            mDeleteButton.setEnabled(false);
        }

    }

    private void setSectionTitle()
    {
        if (mInput != null) {
            try {
                String title;
                // The input kind is decided by its toString value. "Schema" gives the plain title,
                // "Module" gives the module name plus a suffix, and anything else is handled as a
                // namespace whose parent is its module.
                if (mInput.toString().equals("Schema")) {
                    title = MessageUtil.getString("SchemaEditor.ClassTable.Title");
                } else {
                    if (mInput.toString().equals("Module")) {
                        IDomComponent module = (IDomComponent) mInput;
                        String moduleName = module.getAttribute("name");
                        title = moduleName + " " + MessageUtil.getString("SchemaEditor.ClassTable.Module");
                    } else {
                        // A namespace is considered a submodule
                        IDomComponent nameSpace = (IDomComponent) mInput;
                        String packageName = nameSpace.getAttribute("name");
                        IDomComponent module = (IDomComponent) nameSpace.getParent();
                        String moduleName;
                        // Only a failure to read the parent module's name is swallowed here. A
                        // failure to read the namespace's own name reaches the outer catch and is
                        // reported.
                        try {
                            moduleName = module.getAttribute("name");
                        }
                        catch (CoreException e) {
                            return;  // Leave the title unchanged
                        }
                        
                        // With modules shown, module "core" and namespace "util" give "core" plus
                        // the module suffix, a comma, then "util" plus the namespace suffix, using
                        // the localized strings. Otherwise only the namespace part is used.
                        if (SchemaPlugin.getDefault().showModules()) {
                            title = moduleName + " " + MessageUtil.getString("SchemaEditor.ClassTable.Module")
                                    + ", " + packageName + " " + MessageUtil.getString("SchemaEditor.ClassTable.NameSpaceTitle");
                        } else {
                            title = packageName + " " + MessageUtil.getString("SchemaEditor.ClassTable.NameSpaceTitle");
                        }
                    }
                }
                mClassesGroup.setText(title);
            }
            catch (CoreException e) {
                // A failure to read a name is passed to the editor's handler, and the group keeps
                // its previous text.
                mSchemaEditor.handleException(e);
            }
        }
    }

    /*
     * Listen for changes in the schema preferences in order to show/hide
     * internal classes
     */
    private void addPropertyListener()
    {
        mPreferenceChangeListener = new IPropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                // Only a change to "showInternal" refreshes the table, so the viewer reapplies its
                // filter and labels; other preference changes are ignored.
                if (event.getProperty().equals("showInternal")) {
                    mClassTable.refresh();
                }
            }
        };
        SchemaPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
    }

    /*
     * Set up the Class Table
     */
    private void addTable(Composite composite)
    {

        // The normal tableContainer provides a convenient way to create the
        // table header but
        // does not provide functionality for editing individual cells.
        // Setting a TableContainer to a TableViewer provides the best of both.
        // TableContainer is a custom class from Core.
        mTableContainer = new TableContainer(composite, SWT.NONE, -1);

        mClassTable = new TableViewer(mTableContainer,
                SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

        // The next line should come after classTable is created and before
        // any columns are created
        mTableContainer.setTable(mClassTable.getTable());
        mClassTable.setLabelProvider(new ClassesTableLabelProvider());
        // ClassSorter reads the static sort attribute on every comparison, so onColumnSelected
        // only has to change that attribute and refresh.
        mClassTable.setSorter(new ClassSorter());
        mClassTable.setContentProvider(new ModelContentProvider());
        mClassTable.addFilter(new ModelComponentViewFilter());

        hookContextMenu();

        Table table = mClassTable.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalSpan = 2;
        mTableContainer.setLayoutData(gd);

        // The class table allows the individual columns to sort the table based
        // on that column
        mTableContainer.addColumn("", 20, false);
        TableColumn column = mTableContainer.addColumn(MessageUtil.getString("SchemaEditor.ClassTable.ClassName"), 100, 100, true);
        column.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                onColumnSelected(NAME_ATTR);
            }
        });

        column = mTableContainer.addColumn(MessageUtil.getString("SchemaEditor.ClassTable.PersistentCapable"), 0, 0, true);
        column.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                onColumnSelected(PERSISTENT_CAPABLE_ATTR);
            }
        });

        column = mTableContainer.addColumn(MessageUtil.getString("SchemaEditor.ClassTable.Internal"), 0, 0, true);
        column.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                onColumnSelected(INTERNAL_ATTR);
            }
        });

        column = mTableContainer.addColumn(MessageUtil.getString("SchemaEditor.ClassTable.Dimension"), 0, 0, true);
        column.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                onColumnSelected(DIMENSION_ATTR);
            }
        });

        // When user selects a row in Class table the buttons should be
        // enabled as desired
        table.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Every selection change recomputes the button states; for example, adding an
                // internal class to the selection disables Delete.
                setEnables();
            }
        });

        // Double-click opens the class editor
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseDoubleClick(MouseEvent event)
            {
                onDoubleClick();
            }
        });

    }

    private void fillContextMenu(IMenuManager manager)
    {
        // Other plug-ins can contribute their actions here
        manager.add(new Separator("additions"));
        manager.add(new Separator("navigate"));
    }

    private void hookContextMenu()
    {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied each time it opens, so fillContextMenu adds the two group separators
        // again on every showing.
        menuMgr.setRemoveAllWhenShown(true);

        menuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                fillContextMenu(manager);
            }
        });

        Menu menu = menuMgr.createContextMenu(mClassTable.getControl());
        mClassTable.getTable().setMenu(menu);
        // Registering with the editor site under this id lets other plug-ins contribute actions to
        // the "additions" and "navigate" groups, acting on the class table's selection.
        mSchemaEditor.getSite().registerContextMenu("com.dorvevik.assist.schema.editors.SchemaEditorClasses", menuMgr, mClassTable);
    }

    /*
     * Bring up the add class dialog
     */
    private void onAddClass()
    {
        // Drives the add-class delegate directly. It first receives a selection holding the
        // current input, then the schema editor as the active part, and is then run, with null
        // passed for each action argument.
        AddClassActionDelegate action = new AddClassActionDelegate();
        StructuredSelection selection = new StructuredSelection(mInput);
        action.selectionChanged(null, selection);
        action.setActivePart(null, mSchemaEditor);
        action.run(null);
    }

    /*
     * When a column header is selected the Class Table should sort the entries
     * in an appropriate manner
     */
    private void onColumnSelected(String attribute)
    {
        // The sort is always ascending. Clicking the same header again sets the same attribute, so
        // the order does not change.
        smClassSortAttribute = attribute;
        mClassTable.refresh();
    }

    /*
     * Delete the selected classes
     */
    private void onDeleteClasses()
    {
        // Follows the same call order as onAddClass, but the delegate receives the table's current
        // selection, which setEnables has already checked for internal classes and editability.
        DeleteClassActionDelegate action = new DeleteClassActionDelegate();
        action.selectionChanged(null, mClassTable.getSelection());
        action.setActivePart(null, mSchemaEditor);
        action.run(null);
    }

    /*
     * Double-click in the Class Table opens the Class Editor
     */
    private void onDoubleClick()
    {
        IStructuredSelection selection = (IStructuredSelection) mClassTable.getSelection();
        // Only a single selected class opens its editor; a double-click with zero or several rows
        // selected does nothing. A failure to open is reported through the schema editor.
        if (selection.size() == 1) {
            IModelComponent clazz = (IModelComponent) selection.getFirstElement();
            try {
                CorePlugin.openEditor(clazz, true);
            }
            catch (PartInitException e) {
                mSchemaEditor.handleException(e);
            }
        }
    }

    /*
     * Table label provider for the class table
     */
    class ClassesTableLabelProvider extends LabelProvider implements ITableLabelProvider
    {

        /*
         * Icon is in column 0
         * 
         * @see
         * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java
         * .lang.Object, int)
         */
        public Image getColumnImage(Object obj, int index)
        {
            // The icon comes from the presentation of the component's definition, so each row
            // shows the image its model type supplies.
            if (index == 0) {
                IDomComponent domComponent = (IDomComponent) obj;
                IModelComponentPresentation presentation = domComponent.getDefinition().getPresentation();
                return presentation.getImage(domComponent);
            }
            else {
                return null;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.
         * lang.Object, int)
         */
        public String getColumnText(Object obj, int index)
        {
            IDomComponent domComponent = (IDomComponent) obj;
            Object[] children;
            try {
                // We want the "called" value rather than the "ante" value
                children = domComponent.getChildren(true);
            }
            catch (CoreException e) {
                mSchemaEditor.handleException(e);
                return "Error";
            }
            // A class with no shapes shows blank text in every column, including the name, even
            // though the name is read from the class itself.
            if (children.length == 0)
                return "";

            try {
                IDomComponent latestShape;
                switch (index) {
                    case 0:
                        return "";
                    // The name is passed through CorePlugin.getEditableValue with a flag that is
                    // true only when isInternal is exactly "false".
                    case NAME:
                        String name = domComponent.getAttribute(NAME_ATTR);
                        boolean isEditable = domComponent.getAttribute(INTERNAL_ATTR).equals("false");
                        return CorePlugin.getEditableValue(name, isEditable);
                    case PERSISTENT_CAPABLE:
                        // The persistent-capable column reads from children[0], the latest shape,
                        // whereas the internal column reads from the class itself.
                        latestShape = (IDomComponent) children[0];
                        return latestShape.isTrue(PERSISTENT_CAPABLE_ATTR);
                    case INTERNAL:
                        return domComponent.isTrue(INTERNAL_ATTR);
                    case DIMENSION:
                        latestShape = (IDomComponent) children[0];
                        // A proposed shape has no dimension yet
                        if (latestShape.getAttribute("isProposed").equals("true")) {
                            return "-";
                        }
                        else {
                            // Otherwise the shape's dimension string is shown exactly as stored.
                            return latestShape.getAttribute(DIMENSION_ATTR);
                        }
                    default:
                        // Reached only for an index past DIMENSION; the table's five columns,
                        // indexes 0 to 4, are all handled above.
                        return "Error";
                }
            }
            catch (CoreException e) {
                // An attribute read failure is reported through the editor and shown as "Error" in
                // that cell, without stopping the labelling of other cells.
                mSchemaEditor.handleException(e);
                return "Error";
            }
        }

    }

    class ClassSorter extends ViewerSorter
    {

        /**
         * Orders rows by the static sort attribute. Dimension is compared numerically and
         * persistent-capable case-insensitively, both from the first shape; isInternal and name
         * are compared case-insensitively from the class. Any failure to read children or
         * attributes makes the pair compare equal.
         */
        public int compare(Viewer viewer, Object e1, Object e2)
        {
            Object[] children1;
            Object[] children2;
            try {
                children1 = ((IDomComponent) e1).getChildren(true);
                children2 = ((IDomComponent) e2).getChildren(true);
            }
            catch (CoreException e) {
                return 0;
            }

            IDomComponent class1 = (IDomComponent) e1;
            IDomComponent class2 = (IDomComponent) e2;

            try {
                // Classes with no shape sort before those with one when sorting by a shape value.
                if ((ClassesSection.getClassSortAttribute() == DIMENSION_ATTR
                        || ClassesSection.getClassSortAttribute() == PERSISTENT_CAPABLE_ATTR)
                        && (children1.length == 0 || children2.length == 0)) {
                    // A class with no shape compared with one that has a shape gives 0 - 1 = -1,
                    // so the shape-less class sorts first; two shape-less classes give 0. This
                    // guard also ensures children[0] exists for the shape-based branches below.
                    return (children1.length == 0 ? 0 : 1) - (children2.length == 0 ? 0 : 1);
                }
                // Check for dimension attribute since it is an int.
                if (ClassesSection.getClassSortAttribute() == DIMENSION_ATTR) {
                    IDomComponent shape1 = (IDomComponent) children1[0];
                    IDomComponent shape2 = (IDomComponent) children2[0];
                    // The dimension strings are parsed so that "10" sorts after "9"; a string
                    // comparison would reverse those two.
                    Integer int1 = new Integer(shape1.getAttribute(DIMENSION_ATTR));
                    Integer int2 = new Integer(shape2.getAttribute(DIMENSION_ATTR));
                    return int1.compareTo(int2);
                    
                } else if (ClassesSection.getClassSortAttribute() == PERSISTENT_CAPABLE_ATTR) {
                    IDomComponent shape1 = (IDomComponent) children1[0];
                    IDomComponent shape2 = (IDomComponent) children2[0];
                    String class1Val = shape1.getAttribute(PERSISTENT_CAPABLE_ATTR);
                    String class2Val = shape2.getAttribute(PERSISTENT_CAPABLE_ATTR);
                    return class1Val.compareToIgnoreCase(class2Val);
                    
                } else if (ClassesSection.getClassSortAttribute() == INTERNAL_ATTR) {
                    String class1Val = class1.getAttribute(INTERNAL_ATTR);
                    String class2Val = class2.getAttribute(INTERNAL_ATTR);
                    return class1Val.compareToIgnoreCase(class2Val);
                    
                } else {
                    // Name and any other attribute compare the class's own values ignoring case,
                    // so "account" and "Account" tie.
                    String class1Val = class1.getAttribute(ClassesSection.getClassSortAttribute());
                    String class2Val = class2.getAttribute(ClassesSection.getClassSortAttribute());
                    return class1Val.compareToIgnoreCase(class2Val);
                }
            }
            catch (CoreException e) {
                return 0;
            }

        }

    }

    /*
     * Viewer cell-edit properties for Class name
     */
    class ClassTableCellModifier implements ICellModifier
    {

        /**
         * Ignores the property, since only the name column has an editor, and returns the class's
         * own name, or an empty string if the read fails.
         */
        public Object getValue(Object element, String property)
        {
            IDomComponent clazz = (IDomComponent) element;
            try {
                return clazz.getAttribute(NAME_ATTR);
            }
            catch (CoreException e) {
                return "";
            }
        }

        public boolean canModify(Object element, String property)
        {
            // Can't modify if the schema editor is not modifiable
            if (!mSchemaEditor.canEdit()) {
                return false;
            }
            // Editing is allowed only when isInternal reads exactly "false"; an internal class or
            // a failed read refuses it.
            IDomComponent clazz = (IDomComponent) element;
            try {
                // Can't modify an internal value
                return clazz.getAttribute(INTERNAL_ATTR).equals("false");
            }
            catch (CoreException e) {
                return false;
            }
        }

        public void modify(Object element, String property, Object value)
        {
            // The flag set by the last Modify verification decides here: a rejected name is
            // dropped and the status cleared instead of being applied.
            if (!mClassNameVerified) {
                // The value was not verified so exit.
                mSchemaEditor.clearStatus();
                return;
            }

            // JFace may pass the table Item rather than the model element, so the element is taken
            // from the item's data.
            if (element instanceof Item)
                element = ((Item) element).getData();

            IDomComponent clazz = (IDomComponent) element;

            try {
                String newName = (String) value;
                String originalName = clazz.getAttribute(NAME_ATTR);
                
                // Only a changed name is written. The new name is set through the command
                // processor on the proposed shape derived from the class's first child, not on the
                // class itself. The class then dispatches an event with itself as source, so its
                // listeners learn of the change.
                if (!newName.equals(originalName)) {
                    // We want the latest version (ie the proposed version) for the shape
                    IDomComponent latestShape = EvolveUtil.getProposedShape(((IDomComponent) clazz.getChildren(true)[0]));
                    CommandProcessor.execute(new SetAttributeValueCommand(latestShape, "name", newName));
                    clazz.dispatchEvent(new com.dorvevik.assist.core.model.Event(clazz, 2));
                }
            }
            catch (CoreException e) {
                // A failure at any step (reading the name, getting the shape or running the
                // command) opens an error dialog on the editor's shell with a localized title and
                // message.
                String title = MessageUtil.getString("ClassName.Error.Title");
                String message = MessageUtil.getString("ClassName.Error.Message");
                ExceptionHandler.handle(e, mSchemaEditor.getEditorSite().getShell(), title, message);
            }
        }
    }
}
