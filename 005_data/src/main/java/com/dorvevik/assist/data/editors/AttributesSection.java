/*
 * Builds and runs the three-column attribute table (name, type, value) inside an object editor.
 * addControls must run first. It creates the viewer through addTable and attaches a cell-editor
 * provider that picks an editor by the attribute's value type, and a cell modifier that writes
 * values back through the attribute presentation. It also adds a double-click handler, plus a
 * preference listener that is removed when the parent is disposed. setInput, setFocus and
 * selectSubComponent all use the viewer made there; double-clicking a marker row asks its parent
 * for more children, and double-clicking a reference opens an editor on the referenced object.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.editors.IModelComponentEditor;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.editors.ModelComponentMultiEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.NextMarker;
import com.dorvevik.assist.core.model.PrevMarker;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.ui.ICellEditorProvider;
import com.dorvevik.assist.core.ui.ROComboBoxCellEditor;
import com.dorvevik.assist.core.ui.TableTreeContainer;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.data.presentation.IAttributePresentation;
import com.dorvevik.assist.query.editors.RefCellEditor;

import org.eclipse.core.runtime.CoreException;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PartInitException;

/**
 * Editor section showing the attributes of an ooObj.
 * 
 */
class AttributesSection {
    /**
     * Column indexes shared by the label provider and the cell-editor provider; they must match
     * the order of the column property names and of the columns added in addTable.
     */
    private final static int NAME_COL = 0;
    private final static int TYPE_COL = 1;
    private final static int VALUE_COL = 2;

    private TableTreeContainer mTableContainer;
    private IModelComponentEditor mObjectEditor;
    private TableTreeViewer mTableTreeViewer;
    private AttributeTableContentProvider mTableContentProvider;
    /**
     * Kept so that onDisposed can unregister the very same listener instance from the preference
     * store.
     */
    private IPropertyChangeListener mPreferenceChangeListener;

    /**
     * The editor is used for canEdit checks in the cell modifier and as the site owner when the
     * context menu is registered.
     */
    public AttributesSection(IModelComponentEditor objEditor) {
        mObjectEditor = objEditor;
    }

    /**
     * Lays out a one-column child composite that spans two columns of the parent, then builds the
     * table and attaches the editing, mouse, preference and dispose hooks; no other method here
     * works until this has run.
     */
    public void addControls(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        composite.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        composite.setLayout(layout);
        addTable(composite);

        // Set the table column property names
        String[] columnNames = new String[] { "name", "type", "value" };
        // Set the column names
        mTableTreeViewer.setColumnProperties(columnNames);
        // Set the cell modifier for the viewer
        mTableTreeViewer.setCellModifier(new TableCellModifier());
        // The column property names set above are what TableCellModifier receives as property, so
        // only the third column reaches its "value" branches.
        mTableTreeViewer.setCellEditorProvider(new ICellEditorProvider() { 
            public CellEditor getCellEditor(int columnNum, Object element) {
                // Only the value column of a DOM component gets an editor, and returning null
                // leaves a cell read-only; a non-DOM element in the value column falls through
                // into the default case and also gets null.
                switch (columnNum) {
                case NAME_COL:
                    // The name is not modifyable
                    return null;
                case TYPE_COL:
                    // The type is not modifyable
                    return null;
                case VALUE_COL:
                    if (element instanceof IDomComponent) {
                        IDomComponent domComponent = (IDomComponent) element;
                        IAttributePresentation presentation =
                            (IAttributePresentation) domComponent.getDefinition().getPresentation();
                        // The value type picks the editor; any type without its own branch below
                        // gets a plain TextCellEditor.
                        int valueType = presentation.getValueType(domComponent);
                        // Value is a reference
                        if (valueType == 5) {
                            String className;
                            String nameSpaceName;
                            boolean isShort;
                            // A reference editor needs the target class, its namespace and the
                            // isShort flag; if any of these attributes cannot be read, no editor
                            // is offered at all.
                            try {
                                className = domComponent.getAttribute("specifiedClass");
                                nameSpaceName = domComponent.getAttribute("specifiedClassNameSpace");
                                isShort = domComponent.getAttribute("isShort").equals("true");
                            } catch (CoreException e) {
                                return null;
                            }
                            RefCellEditor refEditor = new RefCellEditor(mTableTreeViewer.getTableTree());
                            // The class name is qualified with its namespace before being handed
                            // to the reference editor, together with the flag and the component
                            // itself.
                            refEditor.setup(NameSpaceUtil.getQualifiedName(nameSpaceName, className), isShort, domComponent);
                            return refEditor;
                        } else if(valueType == 4){
                             StringCellEditor stringEditor = new StringCellEditor(mTableTreeViewer.getTableTree());
                             stringEditor.setup((IDomComponent)element,
                                                  MessageUtil.getString("StringEditWizard.Title"),
                                                  MessageUtil.getString("StringEditWizardPage.Title"),
                                                  MessageUtil.getString("StringEditWizardPage.Description"),
                                                  false);
                             return stringEditor;
                        // Value is boolean
                        } else if (valueType == 3) {
                            // The boolean combo is read-only and uses the shared boolean options;
                            // getValue feeds it an Integer index and modify receives one back.
                            ROComboBoxCellEditor boolCellEditor =
                                new ROComboBoxCellEditor(mTableTreeViewer.getTableTree(), ROComboBoxCellEditor.BOOL_OPTIONS);
                            return boolCellEditor;
                        } else if (valueType == 6) {
                            DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mTableTreeViewer.getTableTree());
                            dateTimeEditor.setup((IDomComponent) element,
                                                 MessageUtil.getString("DateTimeEditWizard.DateTitle"),
                                                 MessageUtil.getString("DateTimeEditWizardPage.DateTitle"),
                                                 MessageUtil.getString("DateTimeEditWizardPage.DateDescription"),
                                                 valueType);
                            return dateTimeEditor;
                        } else if (valueType == 9) {
                            DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mTableTreeViewer.getTableTree());
                            dateTimeEditor.setup((IDomComponent) element,
                                                 MessageUtil.getString("DateTimeEditWizard.DateTimeTitle"),
                                                 MessageUtil.getString("DateTimeEditWizardPage.DateTimeTitle"),
                                                 MessageUtil.getString("DateTimeEditWizardPage.DateTimeDescription"),
                                                 valueType);
                            return dateTimeEditor;
                        } else if (valueType == 7) {
                            DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mTableTreeViewer.getTableTree());
                            dateTimeEditor.setup((IDomComponent) element,
                                                 MessageUtil.getString("DateTimeEditWizard.TimeTitle"),
                                                 MessageUtil.getString("DateTimeEditWizardPage.TimeTitle"),
                                                 MessageUtil.getString("DateTimeEditWizardPage.TimeDescription"),
                                                 valueType);
                            return dateTimeEditor;
                        } else if (valueType == 8) {
                            StringCellEditor stringEditor = new StringCellEditor(mTableTreeViewer.getTableTree());
                            stringEditor.setup((IDomComponent) element,
                                MessageUtil.getString("DateTimeEditWizard.IntervalTitle"),
                                MessageUtil.getString("DateTimeEditWizardPage.IntervalTitle"),
                                MessageUtil.getString("DateTimeEditWizardPage.IntervalDescription"),
                                true);
                            return stringEditor;
                        } 
                        // Value is simple
                        else
                            // Just use a text box with direct editing
                            return new TextCellEditor(mTableTreeViewer.getTableTree());
                    }
                default:
                    return null;
                }
            }
        });
        // Double-clicks on the table tree go to onMouseDoubleClick, which pages marker rows or
        // opens a referenced object.
        mTableTreeViewer.getTableTree().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                onMouseDoubleClick(event);
            }
        });
        addPropertyListener();
        // Listener removal is tied to disposal of the parent composite, not of the table itself.
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                onDisposed();
            }
        });
    }

    /**
     * Without this removal the core preference store would keep this section's listener and keep
     * refreshing the viewer after the section is gone.
     */
    protected void onDisposed() {
        // For cleanup, remove the preference listener
        CorePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
    }

    /**
     * Selects subComponent only if it is, by identity, one of its parent's children; if it is not
     * found, or the children cannot be read, the selection is left unchanged.
     */
    public void selectSubComponent(IModelComponent subComponent) {
        IModelComponent parent = subComponent.getParent();
        IModelComponent[] children;
        try {
            children = parent.getChildren(true);
        } catch (CoreException e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < children.length; i++) {
            if (children[i] == subComponent) {
                mTableTreeViewer.setSelection(new StructuredSelection(children[i]));
                break;
            }
        }        
    }
    
    public void setFocus() {
        mTableTreeViewer.getTableTree().setFocus();
    }

    /**
     * After the input is set, if the first row is an Inherited node, the code walks down first
     * children while they are Inherited. It expands the node where the walk stops by one level.
     * For example, Inherited A whose first child is Inherited B whose first child is attribute C
     * expands C. If B has no DOM first child, B itself is expanded.
     */
    public void setInput(IDomComponent modelComponent) {
        mTableTreeViewer.setInput(modelComponent);
        // expand inherited attributes
        if (mTableTreeViewer.getTableTree().getItemCount() == 0)
            return;
        // Reached only when the table has at least one item, so reading index 0 is within range.
        Object firstElt = mTableTreeViewer.getElementAt(0);
        try {
            if (firstElt instanceof IDomComponent && ((IDomComponent) firstElt).getNodeName().equals("Inherited")) {
                IDomComponent dom = (IDomComponent) firstElt;
                IModelComponent component = null;
                while (dom.getNodeName().equals("Inherited")) {
                    component = dom;
                    IModelComponent[] children = component.getChildren(true);
                    // check for empty Inherited type
                    if (children.length > 0 && children[0] instanceof IDomComponent)
                        dom = (IDomComponent) children[0];
                    else
                        break;
                }
                // Expands the node the walk stopped on by one level.
                mTableTreeViewer.expandToLevel(dom, 1);
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Property listener since locale might change.
     */
    private void addPropertyListener() {
        // Only a change to the "language" property refreshes the viewer so that labels are
        // recomputed; other preference changes are ignored.
        mPreferenceChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("language")) {
                    mTableTreeViewer.refresh();
                }
            }
        };
        // Registered on the core plugin's preference store; onDisposed removes this same instance.
        CorePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
    }

    /**
     * Creates the container and a multi-select, full-row viewer, then installs the label provider,
     * the filtering content provider and the context menu before adding the columns.
     */
    private void addTable(Composite composite) {
        mTableContainer = new TableTreeContainer(composite, SWT.NONE, SWT.DEFAULT);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 1;
        mTableContainer.setLayoutData(gd);
        mTableTreeViewer =
            new TableTreeViewer(mTableContainer, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        mTableContainer.setTable(mTableTreeViewer.getTableTree());
        mTableTreeViewer.setLabelProvider(new TableLabelProvider());
        // replace content provider with one that filters some attributes.
        mTableContentProvider = new AttributeTableContentProvider();
        mTableTreeViewer.setContentProvider(mTableContentProvider);
        hookContextMenu();
        mTableTreeViewer.getTableTree().setHeaderVisible(true);
        mTableTreeViewer.getTableTree().setLinesVisible(true);
        // Columns are added in NAME_COL, TYPE_COL, VALUE_COL order, which matches the indexes the
        // providers switch on; their headers come from MessageUtil.
        mTableContainer.addColumn(MessageUtil.getString("AttributesSection.Attribute.name"), 1, 200, true); // Column
                                                                                                            // 1
        mTableContainer.addColumn(MessageUtil.getString("AttributesSection.Attribute.type"), 1, 200, true); // Column
                                                                                                            // 2
        mTableContainer.addColumn(MessageUtil.getString("AttributesSection.Attribute.value"), 20, 200, true); // Column
                                                                                                              // 3
    }

    /**
     * Add special context-menu separators for extrusion.
     * 
     * @param manager
     */
    private void fillContextMenu(IMenuManager manager) {
        // These named separators are the groups that other menu contributions can target; they are
        // added again on every show because the manager empties itself first.
        manager.add(new Separator("additions")); //$NON-NLS-1$
        manager.add(new Separator("extended")); //$NON-NLS-1$
        manager.add(new Separator("navigate")); //$NON-NLS-1$
    }

    private void hookContextMenu() {
        // Add menu manager
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // With remove-all set, the menu is cleared and then refilled by fillContextMenu each time
        // it is about to show.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        // Register the menu with eclipse
        Menu menu = menuMgr.createContextMenu(mTableTreeViewer.getControl());
        mTableTreeViewer.getTableTree().setMenu(menu);

        // Register the menu contributions as a group with eclipse so that
        // other
        // extensions to this menu can reference this plugin's contribution
        // groups. For example, external plugins can reference
        // "com.dorvevik.assist.data.editors.ObjectEditorMembers" to add in their
        // own contributions to the menu.
        // "additions" "extended" "navigate"
        if (mObjectEditor instanceof ModelComponentMultiEditor) {
            ((ModelComponentMultiEditor) mObjectEditor).getSite().registerContextMenu(
                                                                                      "com.dorvevik.assist.data.editors.ObjectEditorMembers",
                                                                                      menuMgr, mTableTreeViewer);
        }
        // The two instanceof checks are independent; an editor of neither type still gets the menu
        // but never registers it with a site.
        if (mObjectEditor instanceof ModelComponentEditor) {
            ((ModelComponentEditor) mObjectEditor).getSite().registerContextMenu(
                                                                                 "com.dorvevik.assist.data.editors.ObjectEditorMembers",
                                                                                 menuMgr, mTableTreeViewer);
        }
    }

    /**
     * The default label provider for the tree table viewer. It provides icon and text for a tree node.
     */
    class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
        /**
         * Only the name column carries an icon, taken from the element's presentation; every
         * element is cast to IModelComponent, marker rows included.
         */
        public Image getColumnImage(Object obj, int index) {
            IModelComponent attr = (IModelComponent) obj;
            if (index == 0) {
                IModelComponentPresentation presentation = attr.getDefinition().getPresentation();
                return presentation.getImage(attr);
            } else {
                return null;
            }
        }

        /**
         * Marker rows show a paging label in the first column and blank cells elsewhere; all other
         * rows read name, type and value from their attribute presentation.
         */
        public String getColumnText(Object obj, int index) {
            if (obj instanceof NextMarker) {
                if (index == 0) {
                    return "Next -->";
                } else {
                    return "";
                }
            }
            if (obj instanceof PrevMarker) return (index==0 ? "<-- Prev" : "");
            
            IModelComponent attr = (IModelComponent) obj;
            IAttributePresentation attrPresentation = (IAttributePresentation) attr.getDefinition().getPresentation();

            // Return the correct information for the three columns.
            // Column 1 - is always the name
            // Column 2 - Type name.
            // Column 3 - Attribute value.
            try {
                // An index outside the three columns, or a CoreException from the presentation,
                // falls through to the Error text below.
                switch (index) {
                case NAME_COL:
                    return attrPresentation.getName((IDomComponent) attr);
                case TYPE_COL:
                    return attrPresentation.getType((IDomComponent) attr);
                case VALUE_COL:
                    IDomComponent attribute = (IDomComponent) attr;
                    // Read-only attributes show their value as is, without braces.
                    if (attribute.getAttribute("isReadOnly").equals("true"))
                        return attrPresentation.getValue((IDomComponent) attr, false);
                    // Value types 1 to 4 and 6 to 9 are wrapped in braces, so a value abc shows as
                    // {abc}. Type 5 is also wrapped unless its parent's toString is ToMany, and
                    // any other type is shown bare.
                    int valType = attrPresentation.getValueType((IDomComponent) attr);
                    if (valType == 1 || valType == 3
                            || valType == 2 || valType == 4 
                            || valType == 6
                            || valType == 7 || valType == 9
                            || valType == 8)
                        return "{" + attrPresentation.getValue((IDomComponent) attr, false) + "}";
                    if( valType == 5 ) {
                        if( !((Object)(attr.getParent())).toString().equals( "ToMany" ) )
                            return "{" + (attrPresentation.getValue((IDomComponent) attr, false)) + "}";
                    }
                    return attrPresentation.getValue((IDomComponent) attr, false);
                }
            } catch (CoreException e) {
                // just handle this because we dont want the editor to fail to come up
                e.printStackTrace();
            }
            // Just in case, return Error which will stand out as a bug.
            return "Error";
        }
    }

    /**
     * Class to edit the value of a tree node.
     */
    class TableCellModifier implements ICellModifier {
        /**
         * The element and message of the last failed update, kept so that modify can skip a repeat
         * dialog for the same element and message.
         */
        private Object mLastElement;
        private Object mLastErrorMsg;

        /**
         * Allows editing only when the editor can edit, the element (or an Item's data) is a
         * DomComponent and the property is value. Its type must also be one of 1 to 9, and its
         * isReadOnly attribute must be exactly false. Type 5 is also refused under a ToMany
         * parent, and a failed attribute read refuses too.
         */
        public boolean canModify(Object element, String property) {
            // Only value is modifyable and only if the object is not read only.
            if (!mObjectEditor.canEdit())
                return false;

            if (element instanceof Item)
                element = ((Item) element).getData();
            if (!(element instanceof DomComponent))
                return false;
            if (property.equals("value")) {
                IDomComponent attr = (IDomComponent) element;
                IAttributePresentation presentation =
                    (IAttributePresentation) attr.getDefinition().getPresentation();
                int valType = presentation.getValueType(attr);
                if( (valType == 1 || valType == 3
                        || valType == 2 || valType == 4
                        || valType == 6 || valType == 9
                        || valType == 8 || valType == 7 ))
                    try {
                        return attr.getAttribute("isReadOnly").equals("false");
                    } catch (CoreException e) {
                        return false;
                    }
                if( valType == 5 ) {
                    if( ((Object)(attr.getParent())).toString().equals("ToMany") )
                        return false;
                    try {
                        return attr.getAttribute("isReadOnly").equals("false");
                    } catch (CoreException e) {
                        return false;
                    }
                }
            }
            return false;
        }

        /**
         * Refreshes the viewer first, then returns the editor's starting value. For type 3 that is
         * the index 1 when the value is true and 0 otherwise; other types get the presentation
         * string read with true as the second argument, unlike the label, which passes false.
         * Properties other than value get an empty string.
         */
        public Object getValue(Object element, String property) {
            if (property.equals("value")) {
                mTableTreeViewer.refresh();
                // Return the value for the cell editor's value.
                if (element instanceof Item)
                    element = ((Item) element).getData();
                IDomComponent attr = (IDomComponent) element;
                IAttributePresentation presentation =
                    (IAttributePresentation) attr.getDefinition().getPresentation();
                if (presentation.getValueType(attr) == 3)
                    // Return the index of the selection
                    return presentation.getValue(attr, true).equals("true") ? new Integer(1) : new Integer(0);
                else
                    return presentation.getValue(attr, true);
            } else
                return "";
        }

        public void modify(Object element, String property, Object value) {
            // Get the attribute and new value
            if (element instanceof Item)
                element = ((Item) element).getData();
            if (!(element instanceof DomComponent))
                return;
            // Only String text or Integer combo indexes are accepted; an Integer is passed to
            // setValue as its decimal string, so the boolean combo sends "0" or "1".
            if (!(value instanceof String) && !(value instanceof Integer))
                return;
            IDomComponent attr = (IDomComponent) element;
            if (property.equals("value")) {
                IAttributePresentation presentation =
                    (IAttributePresentation) attr.getDefinition().getPresentation();
                // This is a hack to stop duplicate error dialogs from being shown if the user
                // hits enter when an error message dialog (from this page) is displayed
                try {
                    if (value instanceof Integer)
                        presentation.setValue(attr, ((Integer) value).toString());
                    else
                        presentation.setValue(attr, (String) value);
                    // A successful write clears the last message, so the next failure on any row
                    // always shows a dialog.
                    mLastErrorMsg = null;
                } catch (CoreException e) {
                    // A dialog appears unless the same element failed last time with the same
                    // message. For example, two Enter presses that both fail with message M on row
                    // R show one dialog, while a failure on another row, or with another message,
                    // shows a new one.
                    if (mLastElement == null 
                            || mLastElement != element 
                            || mLastErrorMsg == null 
                            || !e.getMessage()
                            .equals(mLastErrorMsg) 
                        ) {
                        mLastElement = element;
                        mLastErrorMsg = e.getMessage();
                        String title = MessageUtil.getString("Update.Error.Title");
                        String message = MessageUtil.getString("Update.Error.Message");
                        ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title,
                                                message);
                    }
                } finally {
                    // The element is recorded after every attempt, whether it succeeded or failed.
                    mLastElement = element;
                }
            }
        }
    }

    
    /**
     * Run some code to handle opening an editor.
     * 
     * @param event The mouse event that triggered the action.
     */
    private void onMouseDoubleClick(MouseEvent event) {
        // Acts only when exactly one row is selected; that row is cast to IModelComponent.
        IStructuredSelection selection = (IStructuredSelection) mTableTreeViewer.getSelection();
        if (selection.size() != 1) return;
        
        IModelComponent item = (IModelComponent) selection.getFirstElement();
        
        // A PrevMarker calls getPrevChildren(20) and a NextMarker calls getNextChildren(20) on the
        // marker's parent; a failure shows an error dialog, and the checks below still run
        // afterwards.
        if(item instanceof PrevMarker){
            try{                
                item.getParent().getPrevChildren(20);                
            } catch(CoreException e){
                String title = MessageUtil.getString("PrevMarker.Error.Title");                
                String message = MessageUtil.getString("PrevMarker.Error.Message");                
                ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);                
            }
        }
        
        if(item instanceof NextMarker){
            try{
                item.getParent().getNextChildren(20);                
            } catch(CoreException e){
                String title = MessageUtil.getString("NextMarker.Error.Title");                
                String message = MessageUtil.getString("NextMarker.Error.Message");                
                ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
            }
        }
        
        
        // Only DOM components whose presentation is an IAttributePresentation and whose value type
        // is 5 go on to open an editor.
        if (!(item instanceof IDomComponent))
            return;
        IDomComponent refComponent = (IDomComponent)item;
        Object pre = refComponent.getDefinition().getPresentation();
        if (pre instanceof IAttributePresentation == false) 
            return;
            
        IAttributePresentation presentation = (IAttributePresentation)pre;
        if (presentation.getValueType(refComponent) == 5) {
            // After you get a reference, create a model component and open an editor on it.
            try {
                //Get all of the necessary info for that object (container id and page id)
                String oid = refComponent.getAttribute("oid");
                // An oid of 0-0-0-0, or an empty oid, opens nothing.
                if (!oid.equals("0-0-0-0") && !oid.equals(""))
                {    
                    // For class ooContObj, only the first two dash-separated fields are kept and
                    // the rest are zeroed, so 3-7-2-5 becomes 3-7-0-0.
                    if( refComponent.getAttribute("class").equals( "ooContObj") ) {
                        String[] fields = oid.split("-");
                        oid = fields[0] + "-" + fields[1] + "-0-0";
                    }             
                                
                    // The node found for the oid gets the reference as its parent before the
                    // editor opens on it; errors from reading attributes or from opening the
                    // editor are only printed.
                    DomComponent domComponent = (DomComponent) DomComponentFactory.getNodeForOid(oid);
                    domComponent.setParent(refComponent);
                    CorePlugin.openEditor(domComponent, true);
                }
            } catch (PartInitException e) {//exception when opening the editor 
                e.printStackTrace();
            } catch( CoreException e ) {//exception thrown by refComponent.getAttribute
                e.printStackTrace();
            }
        }
    }
    
}
