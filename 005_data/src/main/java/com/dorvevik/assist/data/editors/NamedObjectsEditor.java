/*
 * Lists the children of a NamedObjects element in a table of icon, name and oid, and opens the
 * object behind a row on double click. The editor may be opened either on the NamedObjects element
 * itself or on its parent. getNamedObjectsElement resolves both cases, and its result becomes the
 * viewer input, both at creation and again in handleEvent after a change or after a NamedObjects
 * node is added. Paging markers in the list fetch the previous or next 20 children, and
 * selectSubComponent selects the row whose name and oid equal those of a given component.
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

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;

public class NamedObjectsEditor extends ModelComponentEditor
{
	/**
	 * Column indices read by TableLabelProvider. Index 0 is the unlabelled image column, so these
	 * must follow the order of the addColumn calls in addTable.
	 */
	private static final int NAME_COL = 1;
	private static final int OBJECT_COL = 2;

	/**
	 * Created in addTable. The listeners, handlers and setFocus all dereference it, so addTable
	 * must run first.
	 */
	private TableViewer mTableViewer;

	/**
	 * Builds a single-column grid that holds only the table, with no add or delete buttons. The
	 * superclass call must come before getEditorArea is used as the parent.
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);

		// Create the editor's main composite
		Composite composite = new Composite(getEditorArea(), SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		// Add the table
		addTable(composite);

		// Add a mouse listener to the table
		mTableViewer.getTable().addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				onMouseDoubleClick(event);
			}
		});

		// Set the editor title
		setEditorTitle(MessageUtil.getString("NamedObjectsEditor.Title"));

		// Set the editor description
		IDomComponent component = ((IDomComponent) getModelComponent());
		// When the editor is opened on the NamedObjects element itself, the description names its
		// parent instead, so the label refers to the owner of the objects.
		if (component.getNodeName().equals("NamedObjects")) component = (IDomComponent) component.getParent();
		setDescription(MessageUtil.getString("NamedObjectsEditor.Description") + component.getDefinition().getPresentation().getLabelText(component));

		try
		{
			// The result may be the model component itself, its first child, or null if neither is
			// a NamedObjects node.
			IDomComponent namedObjectsElement = getNamedObjectsElement();
			mTableViewer.setInput(namedObjectsElement);
		}
		catch (CoreException e)
		{
			handleException(e);
		}
	}

	/**
	 * Resets the viewer input on any CHANGE event, or on an ADD event whose added component is a
	 * NamedObjects node, re-running the lookup so that a newly created element is picked up. The
	 * superclass handler runs afterwards in every case.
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
				if (domComponent.getNodeName().equals("NamedObjects"))
				{
					refresh = true;
				}
			}
		}
		if (refresh)
		{
			try
			{
				IDomComponent namedObjectsElement = getNamedObjectsElement();
				mTableViewer.setInput(namedObjectsElement);
			}
			catch (CoreException e)
			{
				handleException(e);
			}
		}
		super.handleEvent(event);
	}

	/**
	 * Selects the first table row whose name and oid attributes both equal those of subComponent,
	 * skipping children that are not IDomComponent. A CoreException is only printed and never
	 * reported to the user.
	 */
	public void selectSubComponent(IModelComponent subComponent)
	{
		try
		{
			IDomComponent namedObjectsElement = getNamedObjectsElement();
			if (namedObjectsElement != null)
			{
				IModelComponent[] objs = namedObjectsElement.getChildren(true);
				String name1 = ((IDomComponent) subComponent).getAttribute("name");
				String id1 = ((IDomComponent) subComponent).getAttribute("oid");
				for (int i = 0; i < objs.length; i++)
				{
					if (objs[i] instanceof IDomComponent)
					{
						String name2b = ((IDomComponent) objs[i]).getAttribute("name");
						String id2b = ((IDomComponent) objs[i]).getAttribute("oid");
						if (name1.equals(name2b) && id1.equals(id2b))
						{
							mTableViewer.setSelection(new StructuredSelection(objs[i]));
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
	 * This method creates the named objects table.
	 * @param parent the parent composite to add the table to
	 */
	private void addTable(Composite parent)
	{
		TableContainer tableContainer = new TableContainer(parent, SWT.NONE, -1);
		GridData gd = new GridData(GridData.FILL_BOTH);
		tableContainer.setLayoutData(gd);

		mTableViewer = new TableViewer(tableContainer, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		tableContainer.setTable(mTableViewer.getTable());
		// The context menu is hooked before the providers are set; it only needs the viewer and
		// its control to exist.
		hookContextMenu();
		mTableViewer.setLabelProvider(new TableLabelProvider());
		mTableViewer.setContentProvider(new ModelContentProvider());
		mTableViewer.getTable().setHeaderVisible(true);
		mTableViewer.getTable().setLinesVisible(true);
		// Column order fixes the indices used by TableLabelProvider: 0 holds the icon, 1 the name
		// (NAME_COL) and 2 the oid (OBJECT_COL).
		tableContainer.addColumn("", 20, false);
		tableContainer.addColumn(MessageUtil.getString("NamedObjectsEditor.name"), 1, 100, true);
		tableContainer.addColumn(MessageUtil.getString("NamedObjectsEditor.object"), 1, 100, true);
	}

	/**
	 * Fill context menu.
	 */
	private void fillContextMenu(IMenuManager manager)
	{
		// Only named group separators are added here. Actual menu items come from contributions
		// registered against this editor's menu id.
		manager.add(new Separator("additions"));
		manager.add(new Separator("extended"));
		manager.add(new Separator("navigate"));
	}

	/**
	 * Returns the model component itself if it is the NamedObjects element, else its first child if that is one.
	 * @return the NamedObjects element, or null.
	 */
	private IDomComponent getNamedObjectsElement() throws CoreException
	{
		// Checks the component itself first. Otherwise only its first child is inspected, and that
		// child is cast to IDomComponent before its name is checked. Null is returned when there
		// are no children or the first child is not NamedObjects.
		IDomComponent component = (IDomComponent) getModelComponent();
		if (component.getNodeName().equals("NamedObjects")) return component;
		IModelComponent kids[] = component.getChildren(true);
		if (kids.length > 0)
		{
			IDomComponent child = (IDomComponent) kids[0];
			if (child.getNodeName().equals("NamedObjects"))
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
		// Clears the menu before every show, so fillContextMenu rebuilds the groups each time it
		// opens.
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
		getSite().registerContextMenu("com.dorvevik.assist.data.editors.NamedObjectsEditor", menuMgr, mTableViewer);
	}

	/**
	 * Handle a mouse double click by paging the list or opening an editor on the named object.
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
				// Open the named object
				IDomComponent object = (IDomComponent) component;
				String oid;
				try
				{
					// Every other row opens the node found for its oid attribute, with this
					// editor's component set as its parent first.
					oid = object.getAttribute("oid");
					DomComponent domComponent = (DomComponent) DomComponentFactory.getNodeForOid(oid);
					domComponent.setParent(getModelComponent());
					CorePlugin.openEditor(domComponent, true);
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
				switch (columnIndex)
				{
					case NAME_COL:
						return ((IDomComponent) component).getAttribute("name");
					case OBJECT_COL:
						{
							// The object column shows the raw oid attribute, without looking up
							// the node it refers to.
							String oid = ((IDomComponent) component).getAttribute("oid");
							return oid;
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
