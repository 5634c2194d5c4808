/*
 * Builds and drives a table of a scope component's children inside a titled group, with an icon
 * column, an OID column and optional name and class columns. The constructor stores the owning
 * editor and scope; addControls creates the group and calls addTable, which creates mTableViewer
 * with its label provider, sorter, filtering content provider and context menu, so it must run
 * before setInput, selectSubComponent or setFocus. Header clicks update mColumnToSortBy and
 * mSortOrderAscend, which ListSorter reads on the following refresh. Double-clicking a paging
 * marker row loads 20 more children; double-clicking a real component opens its editor.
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
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.ui.FilteredTableContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.views.ModelComponentViewFilter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;

/**
 * List section for object browser.
 * 
 */
class ListSection {

	private IDomComponent mScopeObj;
	private TableContainer mTableContainer;
	/**
	 * -1 means no sort column is chosen; a click on the OID header sets this value again.
	 */
	private int mColumnToSortBy = -1;
	private boolean mSortOrderAscend = true;

	private TableViewer mTableViewer;

	/**
	 * These are the table column indexes passed to the label provider and sorter; index 0 is the
	 * image column.
	 */
	private final static int OID_COL = 1;
	private final static int DESC_COL = 2;
	private final static int DESC_COL_2 = 3;

	class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public Image getColumnImage(Object obj, int index) {
			IModelComponent attr = (IModelComponent) obj;
			// Only column 0 shows an image, taken from the presentation of the component's
			// definition.
			if (index == 0) {
				IModelComponentPresentation presentation = attr
						.getDefinition().getPresentation();
				return presentation.getImage(attr);
			}

			return null;
		}

		public String getColumnText(Object obj, int index) {
			// Paging marker rows show blank text in every column.
			if (obj instanceof PrevMarker || obj instanceof NextMarker) {
				return "";
			}

			IDomComponent object = (IDomComponent) obj;
			try {
				String retStr = "";
				switch (index) {
				case OID_COL:
					return object.getAttribute("oid");

				case DESC_COL:
					retStr = object.getAttribute("systemName");
					// An empty systemName falls back to the qualified name built from the
					// namespace and class attributes, so unnamed objects still show text here.
					if (retStr.equals(""))
						retStr = NameSpaceUtil.getQualifiedName(object.
											getAttribute("namespace"),
											object.getAttribute("class"));
					return retStr;

				case DESC_COL_2:
					return NameSpaceUtil.getQualifiedName(
							object.getAttribute("namespace"), object.getAttribute("class"));
				default:
					return "";
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
			// Reached only when getAttribute throws; the cell then reads "Error".
			return "Error";
		}
	}
	
	class ListSorter extends ViewerSorter {
		public ListSorter() {
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			// A marker compares equal to any row, so the sorter gives markers no position of its
			// own.
			if (e1 instanceof PrevMarker || e1 instanceof NextMarker
					|| e2 instanceof PrevMarker || e2 instanceof NextMarker)
				return 0;

			IDomComponent obj1 = (IDomComponent) e1;
			IDomComponent obj2 = (IDomComponent) e2;
			
			String column = "";
			switch(getColumnSortAttribute()) {
			case OID_COL:
				column = "oid";
				break;
			case DESC_COL:
				column = "systemName";
				// Only obj1's node name is checked: when it is "Object", the name column sorts
				// both rows by their class attribute instead of systemName.
				if(obj1.getNodeName().equals("Object"))
					column = "class";
				break;
			case DESC_COL_2:
				column = "class";
				break;
			default:
				break;
			}
			String val1;
			String val2;
			try {
				val1 = obj1.getAttribute(column);
				val2 = obj2.getAttribute(column);
				// Comparison ignores case, and descending order swaps the operands; for "abc" and
				// "ABD" ascending gives a negative result, so "abc" sorts first.
				if (mSortOrderAscend)
					return val1.compareToIgnoreCase(val2);
				else
					return val2.compareToIgnoreCase(val1);
			} catch (CoreException e) {
				e.printStackTrace();
			}
			// A failed attribute read makes the two rows compare equal.
			return 0;
		}
	}

	private IModelComponentEditor mEditor;

	// constructor
	public ListSection(IModelComponentEditor editor, IDomComponent scopeObj) {
		// The editor is used only to register the context menu with its site.
		mEditor = editor;
		mScopeObj = scopeObj;
	}

	public void addControls(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);

		GridLayout l = new GridLayout();
		l.numColumns = 1;
		l.verticalSpacing = 20;
		group.setLayout(l);

		String node = mScopeObj.getNodeName();
		// The message key is built from the scope's node name, so a "Data" node looks up
		// "ListSection.Data.Title".
		group.setText(MessageUtil.getString("ListSection." + node + ".Title"));
		
		addTable(group);
		
		// The listener is attached here because mTableViewer exists only after addTable returns.
		mTableViewer.getTable().addMouseListener(new MouseAdapter() {
			// Perform default action on double click
			public void mouseDoubleClick(MouseEvent event) {
				onMouseDoubleClick(event);
			}
		});
	}
	
	public int getColumnSortAttribute() {
		return mColumnToSortBy;
	}
	
	public void selectSubComponent(IDomComponent subComponent) {
		// Passing true asks the viewer to reveal the selected row, scrolling the table if needed.
		mTableViewer.setSelection(new StructuredSelection(subComponent), true);
	}
	
	public void setFocus() {
		mTableViewer.getTable().setFocus();
	}

	public void setInput(IDomComponent modelComponent) {
		mTableViewer.setInput(modelComponent);
	}

	private void addTable(Composite composite) {
		mTableContainer = new TableContainer(composite, SWT.NONE, -1);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		mTableContainer.setLayoutData(gd);

		mTableViewer = new TableViewer(mTableContainer,
				SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		mTableContainer.setTable(mTableViewer.getTable());
		hookContextMenu();
		mTableViewer.setLabelProvider(new TableLabelProvider());
		mTableViewer.setSorter(new ListSorter());
		mTableViewer.setContentProvider(new ListTableContentProvider());
		mTableViewer.addFilter(new ModelComponentViewFilter());
		mTableViewer.getTable().setHeaderVisible(true);
		mTableViewer.getTable().setLinesVisible(true);

		// Column 0 has no caption and width 20; it holds the icon from getColumnImage.
		mTableContainer.addColumn("", 20, false);
		TableColumn column2 = mTableContainer.addColumn(MessageUtil.getString("ListSection.oid"),
				1, 100, true);
		column2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onColumnSelected(OID_COL);
			}
		});

		// A "ContainerData" scope gets no name column, and a "Data" scope gets no class column.
		if(!mScopeObj.getNodeName().equals("ContainerData")) {
			column2 = mTableContainer.addColumn(MessageUtil.getString("ListSection.name"),
				1, 100, true);
			column2.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					onColumnSelected(DESC_COL);
				}
			});
		}
		if(!mScopeObj.getNodeName().equals("Data")) {
			column2 = mTableContainer.addColumn(MessageUtil.getString("ListSection.class"),
				1, 100, true);
			column2.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					onColumnSelected(DESC_COL_2);
				}
			});
		}

	}
	
	private void fillContextMenu(IMenuManager manager) {
		// Other plug-ins can contribute there actions here
		manager.add(new Separator("additions"));
		manager.add(new Separator("extended"));
		manager.add(new Separator("navigate"));
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown set, the menu is emptied before each display and the listener
		// rebuilds the three named separator groups every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(mTableViewer.getControl());
		mTableViewer.getTable().setMenu(menu);
		// The two checks are independent, and each registers the same menu id with that editor's
		// site.
		if (mEditor instanceof ModelComponentMultiEditor)
			((ModelComponentMultiEditor) mEditor).getSite().registerContextMenu(
					"com.dorvevik.assist.data.editors.ObjectEditorMembers",
					menuMgr, mTableViewer);
		if (mEditor instanceof ModelComponentEditor)
			((ModelComponentEditor) mEditor).getSite().registerContextMenu(
					"com.dorvevik.assist.data.editors.ObjectEditorMembers",
					menuMgr, mTableViewer);		
	}

	/**
	 * Example: clicking name sets column 2 ascending, a second click flips to descending, and
	 * clicking class moves to column 3 ascending; an OID click resets the column to -1 but leaves
	 * the direction flag unchanged.
	 */
	private void onColumnSelected(int col) {
		// Set the next column for sorting
		if (col == OID_COL)
			mColumnToSortBy = -1; // go back to default order
		else if (mColumnToSortBy == col)
			mSortOrderAscend = !mSortOrderAscend; // toggle sort order
		else {
			mSortOrderAscend = true;
			mColumnToSortBy = col; // set sort column
		}

		// Redraw list in new order
		mTableViewer.refresh();
	}

	private void onMouseDoubleClick(MouseEvent event) {
		// getItem returns the row under the click point, or null when the click lands below the
		// last row.
		TableItem tableItem = (TableItem) mTableViewer.getTable().getItem(
				new Point(event.x, event.y));
		if (tableItem != null) {
			IModelComponent item = (IModelComponent) tableItem.getData();
			if (item instanceof PrevMarker) {
				try {
					// Asks the marker's parent to load the previous 20 children; a failure is
					// reported in a dialog with the PrevMarker message strings.
					item.getParent().getPrevChildren(20);
				} catch (CoreException e) {
					String title = MessageUtil
							.getString("PrevMarker.Error.Title");
					String message = MessageUtil
							.getString("PrevMarker.Error.Message");
					ExceptionHandler.handle(e, CorePlugin
							.getActiveWorkbenchShell(), title, message);
				}
			} else if (item instanceof NextMarker) {
				try {
					// Same as the PrevMarker case, loading the next 20 children instead.
					item.getParent().getNextChildren(20);
				} catch (CoreException e) {
					String title = MessageUtil
							.getString("NextMarker.Error.Title");
					String message = MessageUtil
							.getString("NextMarker.Error.Message");
					ExceptionHandler.handle(e, CorePlugin
							.getActiveWorkbenchShell(), title, message);
				}
			} else if (item instanceof IDomComponent) {
				try {
					// Any other DOM component row opens in its own editor.
					CorePlugin.openEditor((IModelComponent) item, true);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class ListTableContentProvider extends FilteredTableContentProvider {
		/**
		 * Children whose node name starts with "Named" or ends with "NameScope" are hidden from
		 * this table; children that are not DOM components, such as paging markers, always pass.
		 */
		protected boolean passesFilter(IModelComponent child) {
			if (child instanceof IDomComponent) {
				return (!((IDomComponent)child).getNodeName().startsWith("Named") && 
						!((IDomComponent)child).getNodeName().endsWith("NameScope"));
			}
			return true;
		}
	}
}
