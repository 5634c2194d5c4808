/*
 * Shows the NameScopes children of the edited model component in a table of icon, name and scope,
 * and lets the user add, remove and open them. createPartControl builds the buttons and table,
 * then sets the viewer input from getNameScopesElement. handleEvent repeats that lookup when the
 * model changes, so the table follows the current element. Add and delete are handed to action
 * delegates fed with a selection. A double click either pages the list through Prev/Next markers
 * or opens an editor on the node that a Db, Container or Object scope refers to, and the delete
 * button's enabled state follows the table selection through setEnables.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.NextMarker;
import com.dorvevik.assist.core.model.PrevMarker;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.data.actions.AddNameScopeActionDelegate;
import com.dorvevik.assist.data.actions.RemoveNameScopesActionDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;

public class NameScopesEditor extends ModelComponentEditor
{
	/**
	 * Column indices used by TableLabelProvider. Index 0 is the unlabelled image column added
	 * first in addTable, so these values must match the order of the addColumn calls.
	 */
	private static final int NAME_COL = 1;
	private static final int SCOPE_COL = 2;

	/**
	 * Created in addTable. The listeners, handlers and setFocus all dereference it, so addTable
	 * must run before any of them is attached or called.
	 */
	private TableViewer mTableViewer;
	private Button mAddButton;
	/**
	 * Enabled only while the table selection is non-empty; setEnables keeps it in step with the
	 * selection.
	 */
	private Button mDeleteButton;

	/**
	 * Lays out a two-column grid: the add and delete buttons fill the first row and the table
	 * spans both columns of the second row. The superclass call comes first, before getEditorArea
	 * is used as the parent of the composite.
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);

		// Create the editor's main composite
		Composite composite = new Composite(getEditorArea(), SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		// Add and delete buttons to the first row
		mAddButton = new Button(composite, SWT.PUSH);
		mAddButton.setText(MessageUtil.getString("NameScopeEditor.add"));
		mAddButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				onAdd();
			}
		});
		mDeleteButton = new Button(composite, SWT.PUSH);
		mDeleteButton.setText(MessageUtil.getString("NameScopeEditor.delete"));
		// Starts disabled because the table has no selection when it is created.
		mDeleteButton.setEnabled(false);
		mDeleteButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				onDelete();
			}
		});

		// Add the table to the second row
		addTable(composite);

		// Add a mouse listener to the table
		mTableViewer.getTable().addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				onMouseDoubleClick(event);
			}
		});

		// Add a selection listener to the table
		mTableViewer.getTable().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				setEnables();
			}

		});

		// Set the editor title
		setEditorTitle(MessageUtil.getString("NameScopeEditor.Title"));

		// Set the editor description
		setDescription(MessageUtil.getString("NameScopeEditor.Description1") + getModelComponent().getDefinition().getPresentation().getLabelText(getModelComponent()) + " " + MessageUtil.getString("NameScopeEditor.Description2"));

		// The input is whatever NameScopes element the lookup finds under the model component,
		// which is null when it has none.
		try
		{
			IDomComponent nameScopesElement = getNameScopesElement();
			mTableViewer.setInput(nameScopesElement);
		}
		catch (CoreException e)
		{
			handleException(e);
		}
	}

	/**
	 * Re-reads the NameScopes element and resets the viewer input on any CHANGE event, or on an
	 * ADD event whose added component is a NameScopes node. The ADD case covers the element being
	 * created after the editor opened. The superclass handler runs afterwards in every case,
	 * whether or not a refresh happened.
	 */
	@Override
	public void handleEvent(IEvent event)
	{
		boolean refresh = false;
		if (event.getType() == IEvent.CHANGE)
		{
			refresh = true;
		}
		else if (event.getType() == IEvent.ADD)
		{
			if (event.getAdded() instanceof IDomComponent)
			{
				IDomComponent domComponent = (IDomComponent) event.getAdded();
				if (domComponent.getNodeName().equals("NameScopes"))
				{
					refresh = true;
				}
			}
		}
		if (refresh)
		{
			try
			{
				IDomComponent nameScopesElement = getNameScopesElement();
				mTableViewer.setInput(nameScopesElement);
			}
			catch (CoreException e)
			{
				handleException(e);
			}
		}
		super.handleEvent(event);
	}

	/**
	 * Selects the first table row whose name attribute and type-specific id attribute equal those
	 * of subComponent. For example, an ApNameScope is matched on name and apId. An FdNameScope's
	 * id attribute is name itself, so it is matched on name alone. A CoreException is only printed
	 * and never reported to the user.
	 */
	public void selectSubComponent(IModelComponent subComponent)
	{
		try
		{
			IDomComponent nameScopesElement = getNameScopesElement();
			if (nameScopesElement != null)
			{
				// Get the id attribute for the component's type
				String nodeName = ((IDomComponent) subComponent).getNodeName();
				// Each recognised node name maps to the attribute that holds its id. The checks
				// are separate ifs, but at most one of them can match a given name.
				String name2 = "";
				if (nodeName.equals("ObjectNameScope")) name2 = "objectOid";
				if (nodeName.equals("ContainerNameScope")) name2 = "containerOid";
				if (nodeName.equals("DbNameScope")) name2 = "dbOid";
				if (nodeName.equals("ApNameScope")) name2 = "apId";
				if (nodeName.equals("FdNameScope")) name2 = "name";

				String name1 = ((IDomComponent) subComponent).getAttribute("name");
				String id1 = ((IDomComponent) subComponent).getAttribute(name2);
				// Each child is compared in turn, and children that are not IDomComponent are
				// skipped by the instanceof check.
				IModelComponent[] nameScopes = nameScopesElement.getChildren(true);
				for (int i = 0; i < nameScopes.length; i++)
				{
					if (nameScopes[i] instanceof IDomComponent)
					{
						String name2b = ((IDomComponent) nameScopes[i]).getAttribute("name");
						String id2b = ((IDomComponent) nameScopes[i]).getAttribute(name2);
						if (name1.equals(name2b) && id1.equals(id2b))
						{
							mTableViewer.setSelection(new StructuredSelection(nameScopes[i]));
							break;
						}
					}
				}
			}
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}

	}

	public void setFocus()
	{
		mTableViewer.getTable().setFocus();
	}

	/**
	 * Drives the add action delegate directly, in the order the workbench would use: selection
	 * first, then active part, then run. The selection is the editor's own model component rather
	 * than the table selection, and every IAction argument is null.
	 */
	protected void onAdd()
	{
		AddNameScopeActionDelegate action = new AddNameScopeActionDelegate();
		StructuredSelection selection = new StructuredSelection(getModelComponent());
		action.selectionChanged(null, selection);
		action.setActivePart(null, this);
		action.run(null);
	}

	/**
	 * Passes the current table rows to the remove action; there may be several, since the table is
	 * SWT.MULTI. The delete button is then re-evaluated against whatever selection remains.
	 */
	protected void onDelete()
	{
		RemoveNameScopesActionDelegate action = new RemoveNameScopesActionDelegate();
		IStructuredSelection selection = (IStructuredSelection) mTableViewer.getSelection();
		action.selectionChanged(null, selection);
		action.setActivePart(null, this);
		action.run(null);
		setEnables();
	}

	protected void setEnables()
	{
		mDeleteButton.setEnabled(!mTableViewer.getSelection().isEmpty());
	}

	/**
	 * This method creates the name scopes table.
	 * @param parent the parent composite to add the table to
	 */
	private void addTable(Composite parent)
	{
		TableContainer tableContainer = new TableContainer(parent, SWT.NONE, -1);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Spanning both grid columns puts the table on its own row below the two buttons.
		gd.horizontalSpan = 2;
		tableContainer.setLayoutData(gd);

		mTableViewer = new TableViewer(tableContainer, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		tableContainer.setTable(mTableViewer.getTable());
		mTableViewer.setLabelProvider(new TableLabelProvider());
		mTableViewer.setContentProvider(new ModelContentProvider());
		mTableViewer.getTable().setHeaderVisible(true);
		mTableViewer.getTable().setLinesVisible(true);
		// Column order fixes the indices read by TableLabelProvider: 0 holds the icon, 1 the name
		// (NAME_COL) and 2 the scope (SCOPE_COL).
		tableContainer.addColumn("", 20, false);
		tableContainer.addColumn(MessageUtil.getString("NameScopeEditor.name"), 1, 100, true);
		tableContainer.addColumn(MessageUtil.getString("NameScopeEditor.scope"), 1, 100, true);
		// Create menu.
		hookContextMenu();
	}

	/**
	 * Fill context menu.
	 */
	private void fillContextMenu(IMenuManager manager)
	{
		// Only named group separators are added here. Actual menu items come from contributions
		// registered against this editor's menu id in hookContextMenu.
		manager.add(new Separator("additions"));
		manager.add(new Separator("extended"));
		manager.add(new Separator("navigate"));
	}

	/**
	 * Looks for the NameScopes element among the first two children of the model component.
	 * @return the NameScopes element, or null.
	 */
	private IDomComponent getNameScopesElement() throws CoreException
	{
		// Each child is cast to IDomComponent before its node name is checked, so the first two
		// children are expected to be DOM nodes.
		IModelComponent kids[] = getModelComponent().getChildren(true);
		if (kids.length > 0)
		{
			IDomComponent child = (IDomComponent) kids[0];
			if (child.getNodeName().equals("NameScopes"))
			{
				return child;
			}
		}
		if (kids.length > 1)
		{
			IDomComponent child = (IDomComponent) kids[1];
			if (child.getNodeName().equals("NameScopes"))
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * Hook up the context menu
	 */
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Clears the menu before every show, so fillContextMenu rebuilds the separator groups from
		// scratch each time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(mTableViewer.getControl());
		mTableViewer.getTable().setMenu(menu);
		// Registering with the site lets contributions fill the separator groups, and the viewer
		// acts as their selection provider.
		getSite().registerContextMenu("com.dorvevik.assist.data.editors.NameScopesEditor", menuMgr, mTableViewer);
	}

	/**
	 * Handle a mouse double click by paging the list or opening an editor on the scope's target.
	 */
	private void onMouseDoubleClick(MouseEvent event)
	{
		// getItem returns null when the click lands outside any row, and such clicks are ignored.
		TableItem item = mTableViewer.getTable().getItem(new Point(event.x, event.y));
		if (item != null)
		{
			IModelComponent component = (IModelComponent) item.getData();
			if (component instanceof PrevMarker)
			{
				try
				{
					// Double-clicking a marker asks the marker's parent for the previous or next
					// 20 children.
					component.getParent().getPrevChildren(20);
				}
				catch (CoreException e)
				{
					String title = MessageUtil.getString("PrevMarker.Error.Title");
					String message = MessageUtil.getString("PrevMarker.Error.Message");
					ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
				}
			}
			else if (component instanceof NextMarker)
			{
				try
				{
					component.getParent().getNextChildren(20);
				}
				catch (CoreException e)
				{
					String title = MessageUtil.getString("NextMarker.Error.Title");
					String message = MessageUtil.getString("NextMarker.Error.Message");
					ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
				}
			}
			else
			{
				// Get object name scope
				IDomComponent nameScope = (IDomComponent) component;
				String nodeName = nameScope.getNodeName();
				String attr;
				// PartInitException extends CoreException, so its catch must stay first. A failed
				// editor open and other errors both go to handleException.
				try
				{
					// The scope kind is chosen by node name prefix. Db and Object scopes open the
					// node for their stored oid directly; other kinds, such as Ap and Fd, match no
					// branch and open nothing.
					if (nodeName.startsWith("Db"))
					{
						attr = "dbOid";
						String oid = nameScope.getAttribute(attr);
						DomComponent domComponent = (DomComponent) DomComponentFactory.getNodeForOid(oid);
						// The looked-up node is given this editor's component as its parent before
						// its editor opens.
						domComponent.setParent(getModelComponent());
						CorePlugin.openEditor(domComponent, true);
					}
					else
					{
						if (nodeName.startsWith("Container"))
						{
							attr = "containerOid";
							String oid = nameScope.getAttribute(attr);
							String segs[] = oid.split("-");
							// A container oid is cut to its first two dash-separated segments
							// followed by -0-0 before the lookup, so a-b-c-d becomes a-b-0-0. The
							// oid must have at least two segments for this to work.
							oid = segs[0] + "-" + segs[1] + "-0-0";
							DomComponent domComponent = (DomComponent) DomComponentFactory.getNodeForOid(oid);
							domComponent.setParent(getModelComponent());
							CorePlugin.openEditor(domComponent, true);
						}
						else
						{
							if (nodeName.startsWith("Object"))
							{
								attr = "objectOid";
								String oid = nameScope.getAttribute(attr);
								DomComponent domComponent = (DomComponent) DomComponentFactory.getNodeForOid(oid);
								domComponent.setParent(getModelComponent());
								CorePlugin.openEditor(domComponent, true);
							}
						}
					}
				}
				catch (PartInitException e)
				{
					handleException(e);
				}
				catch (CoreException e)
				{
					handleException(e);
				}
			}
		}
	}

	/**
	 * The table label provider
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int index)
		{
			// Only column 0 shows an image, taken from the presentation of the component's
			// definition; every other column gets null.
			IModelComponent component = (IModelComponent) element;
			switch (index)
			{
				case 0:
					{
						IModelComponentPresentation presentation = component.getDefinition().getPresentation();
						return presentation.getImage(component);
					}
			}
			return null;
		}

		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			// Paging marker rows show empty text in every column.
			if ((element instanceof PrevMarker) || (element instanceof NextMarker)) return "";
			try
			{
				IModelComponent component = (IModelComponent) element;
				String componentName = ((IDomComponent) component).getNodeName();
				switch (columnIndex)
				{
					case NAME_COL:
						return ((IDomComponent) component).getAttribute("name");
					case SCOPE_COL:
						{
							if (componentName.equals("FdNameScope")) return "Fd";
							// An Ap scope shows its apId and, in parentheses, apSystemName. A node
							// name outside the five known kinds shows None.
							if (componentName.equals("ApNameScope")) return "Ap: " + ((IDomComponent) component).getAttribute("apId") + " (" + ((IDomComponent) component).getAttribute("apSystemName") + ")";
							if (componentName.equals("DbNameScope")) return "Db: " + ((IDomComponent) component).getAttribute("dbOid");
							if (componentName.equals("ContainerNameScope")) return "Container: " + ((IDomComponent) component).getAttribute("containerOid");
							if (componentName.equals("ObjectNameScope")) return "Object: " + ((IDomComponent) component).getAttribute("objectOid");
							return "None";
						}
					default:
						return "";
				}
			}
			catch (CoreException e)
			{
				// When an attribute read fails, the error goes to handleException and the cell
				// shows Error.
				handleException(e);
			}
			return "Error";
		}
	}
}
