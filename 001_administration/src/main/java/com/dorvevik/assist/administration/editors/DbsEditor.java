/*
 * Shows the children of the edited model component as rows of a JFace table: one row per database,
 * plus paging marker rows. The inner label provider fills each cell from DOM attributes.
 * createPartControl builds the columns, hooks the context menu, sets the input, takes the titles
 * from the grandparent's systemName and then registers a preference listener. The "showAPs"
 * preference decides whether the host and file columns exist; the listener rebuilds the columns
 * when it changes and is removed once the parent composite is disposed. Double-clicking a Prev or
 * Next marker row asks the parent component to page 20 children back or forward.
 */
package com.dorvevik.assist.administration.editors;

import com.dorvevik.assist.administration.AdministrationPlugin;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.NextMarker;
import com.dorvevik.assist.core.model.PrevMarker;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.views.ModelComponentViewFilter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table of embedded databases instances 
 *
 */
public class DbsEditor extends ModelComponentEditor {
    
    /**
     * Cell indexes used by the label provider; index 0 is the image column and has no constant.
     * Indexes 5 and 6 exist only when updateTableColumns sets seven columns.
     */
    private static final int OID_COLUMN = 1;
    private static final int NAME_COLUMN = 2;  
    private static final int READ_ONLY_COLUMN = 3;  
    private static final int PAGE_SIZE_COLUMN = 4;  
    private static final int HOST_COLUMN = 5;
    private static final int FILE_COLUMN = 6;
    
    private TableViewer mTable;
    /**
     * Kept in a field so onDisposed can remove the same listener instance that addPropertyListener
     * registered.
     */
    private IPropertyChangeListener mPreferenceChangeListener;
    private TableContainer mTableContainer;
	
	public void setFocus() {
        mTable.getControl().setFocus();        
	}

    @Override
    public void createPartControl( Composite parent) {
        super.createPartControl(parent);
        
        // Registered before the preference listener exists; onDisposed reads
        // mPreferenceChangeListener, which is only assigned by addPropertyListener at the end of
        // this method.
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                onDisposed();
            }                
        });
        
        mTableContainer = new TableContainer(getEditorArea(), SWT.NONE, -1);
        mTableContainer.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL));

        // MULTI allows several rows to be selected at once, and FULL_SELECTION highlights the
        // whole row, not just the first cell.
        mTable = new TableViewer(mTableContainer, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        mTable.setLabelProvider(new TableLabelProvider());
        mTable.setContentProvider(new ModelContentProvider());
        mTable.addFilter(new ModelComponentViewFilter());
        mTable.getTable().setHeaderVisible(true);
        mTable.getTable().setLinesVisible(true);
        
        mTableContainer.setTable(mTable.getTable());
        // Column 0 has an empty header and carries only the image that getColumnImage returns.
        mTableContainer.addColumn("", 20, false);
        mTableContainer.addColumn(MessageUtil.getString("DbsEditor.oid"), OID_COLUMN, 80, false);
        mTableContainer.addColumn(MessageUtil.getString("DbsEditor.name"), 30, 100, true);
        mTableContainer.addColumn(MessageUtil.getString("DbsEditor.readOnly"), 0, false);
        mTableContainer.addColumn(MessageUtil.getString("DbsEditor.pageSize"), 0, false);
        // Must follow the five addColumn calls, because it resizes the column set to five or seven
        // depending on "showAPs".
        updateTableColumns();
        
        hookContextMenu();
        // The input is set only after the label provider and columns exist, so the first fill
        // already has every column.
        mTable.setInput(getModelComponent());
        
        try {
            // The name comes from two levels up: the parent is cast to IDomComponent and its
            // parent to DomComponent. A CoreException leaves all three titles unset and goes to
            // handleException.
            IDomComponent catalog = (IDomComponent) getModelComponent().getParent();
            DomComponent fd = (DomComponent) catalog.getParent();
            String name = fd.getAttribute("systemName");
            setPartName(MessageUtil.getString("DbsEditor.Tab") + ": (" + name + ")");
            setEditorTitle(name + " " + MessageUtil.getString("DbsEditor.Title"));         
            setDescription(MessageUtil.getString("DbsEditor.Description") + name);            
        } catch (CoreException e) {
            handleException(e);
        }
        
        addPropertyListener();    
        mTable.getTable().addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent event) {
                onMouseDoubleClick(event);
            }
        });
    } 
    
    
    /**
     * The new selection replaces the current one, and passing true scrolls the row into view.
     */
    public void selectSubComponent(IModelComponent subComponent) {
        StructuredSelection selection =  new StructuredSelection(subComponent); 
        mTable.setSelection(selection, true);
    }
    
    /**
     * Called anew on every menu showing, because hookContextMenu sets remove-all; the "Additions"
     * separator is the group where contributions registered through registerContextMenu are
     * placed.
     */
    protected void fillContextMenu(IMenuManager manager) {
    manager.add(new Separator("Additions"));
}
    
    protected void onDisposed() {
        AdministrationPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(
                mPreferenceChangeListener);
    }
    
    /** Adds listener for preference changes. */
    private void addPropertyListener() {
        mPreferenceChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Only "showAPs" matters here: the columns are recomputed, the container is relaid
                // so widths fit, and refresh makes the label provider refill cells for the new
                // column set.
                if (event.getProperty().equals("showAPs")) {
                    updateTableColumns();
                    mTableContainer.relayout();
                    mTable.refresh();
                }
            }             
        };
        AdministrationPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(
                mPreferenceChangeListener);                         
    }

    
    private void onMouseDoubleClick(MouseEvent event) {        
        // Null when the double-click lands outside any row, for example below the last row; then
        // nothing happens.
        TableItem tableItem = mTable.getTable().getItem(new Point(event.x, event.y));
        if (tableItem != null) {
            IModelComponent item = (IModelComponent) tableItem.getData();
            // A PrevMarker asks its parent for the previous 20 children and a NextMarker for the
            // next 20. A failure opens an error dialog with a title specific to the marker.
            // Double-clicking an ordinary row does nothing.
            if (item instanceof PrevMarker) {
                try {
                    item.getParent().getPrevChildren(20);
                } catch (CoreException e) {
                    String title = MessageUtil.getString("PrevMarker.Error.Title");
                    String message = MessageUtil.getString("PrevMarker.Error.Message");                    
                    ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
                }                
            } else if (item instanceof NextMarker) {
                try {
                    item.getParent().getNextChildren(20);
                } catch (CoreException e) {
                    String title = MessageUtil.getString("NextMarker.Error.Title");
                    String message = MessageUtil.getString("NextMarker.Error.Message");                    
                    ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
                }                
            }
        }
    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // Empties the manager before each showing, so fillContextMenu starts clean and the items
        // do not pile up.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                DbsEditor.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(mTable.getControl());
        mTable.getControl().setMenu(menu);
        // Registering under this editor's id lets extensions contribute to the menu; the viewer
        // serves as the selection provider for those contributions.
        getSite().registerContextMenu("com.dorvevik.assist.administration.DbsEditor", menuMgr, mTable);          
    }
    
    /**
     * With "showAPs" true, the table keeps five columns (image through page size). Otherwise it
     * has seven, and columns 5 and 6 get the host and file headers.
     */
    private void updateTableColumns() {        
        if (AdministrationPlugin.getDefault().getPreferenceStore().getBoolean(
                "showAPs")) {
            mTableContainer.setNumberOfColumns(5);          
            
        } else {
            mTableContainer.setNumberOfColumns(7);          
            mTableContainer.setColumnText(HOST_COLUMN, MessageUtil.getString("DbsEditor.host"), 20, 100);
            mTableContainer.setColumnText(FILE_COLUMN, MessageUtil.getString("DbsEditor.file"), 30, 100);          
        }
    }

    
	/**
	 * Provides all cell content for dbs table 
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

        /**
         * Only column 0 gets an image, looked up through the presentation of the component's
         * definition; every other column gets null.
         */
        public Image getColumnImage(Object obj, int index) {
            if (index == 0) {
                IModelComponent component = (IModelComponent) obj;
                IModelComponentPresentation presentation = component.getDefinition().getPresentation();
                return presentation.getImage(component);
            } 
            return null;
        }

        public String getColumnText(Object obj, int index) {
            // Marker rows put their arrow text in the OID column only and leave every other cell
            // blank.
            if (obj instanceof NextMarker) {
                if (index == OID_COLUMN) {
                    return "Next -->";                    
                } else {
                    return "";
                } 
            } else if (obj instanceof PrevMarker) { 
                if (index == OID_COLUMN) {
                    return "<-- Prev";                    
                } else {
                    return "";
                }
            }
            
            // Any element that is not a marker is taken to be a DomComponent.
            DomComponent db = (DomComponent) obj;
            try {
                switch (index) {
                case 0: { // image
                    return "";
                }
                case OID_COLUMN : {
                    // Has no inner catch: a CoreException goes to the outer catch, is reported
                    // through handleException, and the cell shows "Error".
                    return db.getAttribute("oid");
                } case NAME_COLUMN : {
                    // Name, read-only and page size fall back to "?" on a CoreException and report
                    // nothing.
                    String systemName = null;
                    try {
                        systemName = db.getAttribute("systemName"); 
                    } catch (CoreException e) {
                        systemName = "?";
                    }
                    return systemName;
                } case READ_ONLY_COLUMN : {
                    String readOnly = null;
                    try {
                        readOnly = db.getAttribute("isReadOnly"); 
                    } catch (CoreException e) {
                        readOnly = "?";
                    }
                    return  readOnly;
                } case PAGE_SIZE_COLUMN : {
                    String  pageSize = null;
                    try {
                        pageSize = db.getAttribute("pageSize"); 
                    } catch (CoreException e) {
                        pageSize = "?";
                    }
                    return  pageSize;
                } case HOST_COLUMN : {
                    try {
                        // Host and file are read from the first child of the database component,
                        // fetched with true as in the other getChildren calls; a CoreException
                        // shows "?".
                        IDomComponent dbImage = (IDomComponent) db.getChildren(true)[0];
                        return dbImage.getAttribute("host");
                    } catch (CoreException e) {
                        return "?";
                    }
                } case FILE_COLUMN : {
                    try {
                        IDomComponent dbImage = (IDomComponent) db.getChildren(true)[0];
                        return dbImage.getAttribute("file");
                    } catch (CoreException e) {
                        return "?";
                    }                
                } 
                } // switch
                
            } catch (CoreException e) {
                handleException(e);
            }
            // Reached after the outer catch, or for any index outside 0 to 6, since the switch has
            // no default.
            return "Error";
        }		
	}

} // DbsEditor
