/*
 * Shows and edits the base-class entries of a class in a table tree inside the class editor, with
 * add, delete, move-up and move-down buttons above it. addControls must run before setInput,
 * because setInput registers this section as an event listener on the bases component and uses the
 * table and buttons that addControls creates. Model events and table selection changes both feed
 * setEnables, which decides which buttons are active. Each button hands the current selection and
 * the editor to an action delegate. The visibility column is edited through a combo whose index
 * maps into VISIBILITY_TYPES. Both listeners are removed when the group is disposed.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.ROComboBoxCellEditor;
import com.dorvevik.assist.core.ui.TableTreeContainer;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.schema.EvolveUtil;
import com.dorvevik.assist.schema.SchemaPlugin;
import com.dorvevik.assist.schema.actions.AddBaseClassActionDelegate;
import com.dorvevik.assist.schema.actions.MoveDownActionDelegate;
import com.dorvevik.assist.schema.actions.MoveUpActionDelegate;
import com.dorvevik.assist.schema.actions.RemoveBaseClassActionDelegate;

import java.util.Iterator;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PartInitException;

class BaseClassesSection implements IEventListener {

	/**
	 * The order matters: a combo index is used directly as an index into this array, and index 0,
	 * "private", is also the fallback when a stored value is not found.
	 */
	private static final String VISIBILITY_TYPES[] = {"private", "protected", "public"};

	/**
	 * Column indexes of the base class table
	 */
	private static final int ID = 1;
	private static final int VISIBILITY = 2;
	/**
	 * Created in addControls and placed at index 2 of the cell editor array, so only the
	 * visibility column can be edited.
	 */
	private ROComboBoxCellEditor mVisibilityEditor;
	private static final int CLASS = 3;
	private static final int IS_PERSISTENT = 4;
	private ClassEditor mClassEditor;
	private TableTreeViewer mTable;
	private Button mAddButton;
	private Button mDeleteButton;
	private Button mMoveUpButton;
	private Button mMoveDownButton;
	/**
	 * Kept in a field so onDisposed can remove the same instance from the preference store.
	 */
	private IPropertyChangeListener mPreferenceChangeListener;
	/**
	 * Null until the first setInput; onAdd and onDoubleClick read it.
	 */
	private IDomComponent mBases;

	public BaseClassesSection(ClassEditor classEditor) {
		mClassEditor = classEditor;
	}

	/**
	 * Moves the listener from the previous bases component to the new one, so events arrive from
	 * only one model at a time; bases must not be null and addControls must already have created
	 * mTable and the buttons.
	 */
	public void setInput(IDomComponent bases) {
		if(mBases != null) {
			mBases.removeEventListener(this);
		}
		mBases = bases;
		bases.addEventListener(this);
		mTable.setInput(bases);
		setEnables();
	}

	public void addControls(Composite composite) {
		// Put a group around the entire section
		Group group = new Group(composite, SWT.NULL);
		// The whole group is disabled when the connection mode is not read-write.
		group.setEnabled(CorePlugin.isConnectionModeReadWrite());
		group.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDisposed();
			}
		});

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);
		group.setText(MessageUtil.getString("ClassEditor.basesGroup"));

		GridLayout layout = new GridLayout();
		// Four grid columns hold the four buttons in one row; the table below spans all four.
		layout.numColumns = 4;
		group.setLayout(layout);

		// Add buttons
		addButtons(group);

		// Add table
		addTable(group);

		// Add visibility editor
		mVisibilityEditor = new ROComboBoxCellEditor(mTable.getTableTree(), BaseClassesSection.VISIBILITY_TYPES);
		// Only column 2 has a property name, and TableCellModifier uses that name directly as the
		// attribute it reads.
		mTable.setColumnProperties(new String[] {"", "", "visibility", "", ""});
		mTable.setCellEditors(new CellEditor[] {null, null, mVisibilityEditor, null, null});
		mTable.setCellModifier(new TableCellModifier());

		addPropertyListener();
	}

	/**
	 * An ADD event forces a relayout of the tree and the editor so a new row gets room. Every
	 * event except DELETE recomputes the buttons; onDelete calls setEnables itself after running
	 * its delegate.
	 */
	public void handleEvent(IEvent event) {
		if( event.getType() == IEvent.ADD) {
			mTable.getTableTree().layout(true);
			mClassEditor.layout();
		}
		if(event.getType() != IEvent.DELETE) {
			setEnables();
		}
	}

	public void selectSubComponent(IDomComponent subComponent) {
		mTable.setSelection(new StructuredSelection(subComponent));
	}

	/**
	 * Delete needs a non-empty selection, and up/down need every selected entry to allow the move.
	 * For example, if two entries are selected and the first is the first child, enableUp becomes
	 * false on it, while the loop keeps checking enableDown on the second. A read-only editor
	 * disables all four buttons.
	 */
	private void setEnables() {
		if(mClassEditor.canEdit()) {
			mAddButton.setEnabled(true);

			// Enable delete button if at least one item is selected
			IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
			mDeleteButton.setEnabled(!selection.isEmpty());

			// Disable up/down buttons if selection is empty or contains base
			// classes that are first in list
			Iterator itr = selection.iterator();
			boolean enableUp = !selection.isEmpty();
			boolean enableDown = !selection.isEmpty();
			while(itr.hasNext()) {
				IDomComponent selected = (IDomComponent) itr.next();
				if(enableUp) {
					// Moving up is refused for the first entry and for an entry whose previous
					// sibling is persistent-capable.
					enableUp = selected.testAttribute(null, "isFirstChild", "false") && selected.testAttribute(null, "previous.persistentCapable", "false");
				}
				if(enableDown) {
					// A persistent-capable base class can't be moved down.
					enableDown = selected.testAttribute(null, "isLastChild", "false") && selected.testAttribute(null, "persistentCapable", "false");
				}
				// Stops scanning once neither direction can still be enabled, since later entries
				// cannot turn a flag back on.
				if( !enableUp && ! enableDown ) break;
			}
			mMoveUpButton.setEnabled(enableUp);
			mMoveDownButton.setEnabled(enableDown);
		} else {
			mMoveUpButton.setEnabled(false);
			mMoveDownButton.setEnabled(false);
			mDeleteButton.setEnabled(false);
			mAddButton.setEnabled(false);
		}
	}

	private void addButtons(Group group) {
		mAddButton = new Button(group, SWT.NULL);
		mAddButton.setText(MessageUtil.getString("ClassEditor.Base.add"));
		mAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onAdd();
			}
		});

		mDeleteButton = new Button(group, SWT.NULL);
		mDeleteButton.setImage(SchemaPlugin.getImage("remove.gif"));
		mDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onDelete();
			}
		});

		mMoveUpButton = new Button(group, SWT.NULL);
		mMoveUpButton.setImage(SchemaPlugin.getImage("moveUp.gif"));
		mMoveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onMoveUp();
			}
		});

		mMoveDownButton = new Button(group, SWT.NULL);
		mMoveDownButton.setImage(SchemaPlugin.getImage("moveDown.gif"));
		mMoveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onMoveDown();
			}
		});
	}

	private void addPropertyListener() {
		mPreferenceChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Labels are rebuilt only when the "language" preference changes; other preference
				// changes are ignored.
				if(event.getProperty().equals("language")) {
					mTable.refresh();
				}
			}
		};
		CorePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
	}

	private void addTable(Composite composite) {
		TableTreeContainer tableContainer = new TableTreeContainer(composite, SWT.NULL, SWT.DEFAULT);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// Spans all four grid columns so the table sits under the button row at full width.
		gd.horizontalSpan = 4;

		tableContainer.setLayoutData(gd);
		// MULTI allows several entries to be selected, which setEnables and the delete and move
		// delegates then handle together.
		mTable = new TableTreeViewer(tableContainer, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableContainer.setTable(mTable.getTableTree());

		mTable.setLabelProvider(new TableLabelProvider());
		mTable.setContentProvider(new ModelContentProvider());

		hookContextMenu();

		mTable.getTableTree().setHeaderVisible(true);
		mTable.getTableTree().setLinesVisible(true);


		tableContainer.addColumn("", 20, false);
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Base.id"), 1, 0, false);
		GC gc = new GC(mTable.getTableTree());
		// The visibility column is sized to the rendered width of "[Protected]" plus 14 pixels.
		// The GC is disposed right after because it holds a native graphics resource.
		int protectedWidth = gc.stringExtent("[Protected]").x+14;
		gc.dispose();
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Base.visibility"), 1, protectedWidth, true);
		final TreeColumn classCol = tableContainer.addColumn(MessageUtil.getString("ClassEditor.Base.class"), 40, 100, true);
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Base.isPersistent"), 1, 0, false);

		// Keep the class column at a quarter of the table width
		mTable.getTableTree().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				super.controlResized(e);
				Object source = e.getSource();
				// Resize events from anything but a Tree are ignored.
				if(!(source instanceof Tree)) return;
				Tree table = (Tree) source;
				int tableWidth = table.getClientArea().width;
				// For example, a client area 800 pixels wide gives the class column 200 pixels;
				// this overrides its initial width on each resize.
				classCol.setWidth(tableWidth/4);
			}
		});

		// Any change in the row selection recomputes which buttons are enabled.
		mTable.getTableTree().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setEnables();
			}
		});

		mTable.getTableTree().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				onDoubleClick();
			}
		});
	}

	private void fillContextMenu(IMenuManager manager) {
		// Supplies only the "Additions" group; because the manager removes all items before each
		// showing, the group is rebuilt every time the menu opens.
		manager.add(new Separator("Additions"));
	}

	// Registers the context menu so that contributions can be added to it
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(mTable.getControl());
		mTable.getTableTree().setMenu(menu);

		// Registers under this id with the viewer as selection provider, so contributions to that
		// id can appear in the menu and act on the selected rows.
		mClassEditor.getSite().registerContextMenu("com.dorvevik.assist.schema.editors.ClassEditorBases", menuMgr, mTable);
	}

	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Only column 0 shows an image, taken from the presentation of the entry's definition.
		 */
		public Image getColumnImage(Object obj, int index) {
			if(index == 0) {
				IDomComponent domComponent = (IDomComponent) obj;
				IModelComponentPresentation presentation = domComponent.getDefinition().getPresentation();
				return presentation.getImage(domComponent);
			}
			return null;
		}
		/**
		 * Column 1 shows the id, column 2 the visibility formatted according to whether the editor
		 * can edit, column 3 the namespace-qualified base class name, and column 4 the
		 * persistentCapable flag. An index outside 0–4, or a CoreException while reading
		 * attributes, shows "Error".
		 */
		public String getColumnText(Object obj, int index) {
			IDomComponent baseShapeEntry = (IDomComponent) obj;

			try {
				switch (index) {
				case 0:
					return "";
				case 1:
					return baseShapeEntry.getAttribute("id");
				case 2:
					return CorePlugin.getEditableValue(baseShapeEntry.getAttribute("visibility"), mClassEditor.canEdit());
				case 3:
					return NameSpaceUtil.getQualifiedName(baseShapeEntry.getAttribute("baseShapeNamespace"), baseShapeEntry.getAttribute("baseShapeName"));
				case 4:
					return baseShapeEntry.isTrue("persistentCapable");
				}

				return "Error";
			} catch (CoreException e) {
				e.printStackTrace();
				return "Error";
			}
		}
	}

	class TableCellModifier implements ICellModifier {

		/**
		 * Returns the combo index for the stored value, for example "protected" gives 1. An
		 * unknown value gives 0, but a CoreException returns an empty string instead of an
		 * Integer.
		 */
		public Object getValue(Object element, String property) {
			// The viewer may pass the table Item instead of the model element, so the element is
			// unwrapped from the item's data.
			if(element instanceof Item) {
				element = ((Item) element).getData();
			}
			IDomComponent baseShape = (IDomComponent) element;
			try {
				String value = baseShape.getAttribute(property);
				return indexOf(value, VISIBILITY_TYPES);
			} catch (CoreException e) {

			}

			return "";
		}

		/**
		 * Ignores element and property; only column 2 has a cell editor, so visibility is the only
		 * attribute edited here.
		 */
		public boolean canModify(Object element, String property) {
			return mClassEditor.canEdit();
		}

		public void modify(Object element, String property, Object value) {
			if(element instanceof Item) {
				element = ((Item) element).getData();
			}
			IDomComponent baseShape = (IDomComponent) element;
			try {
				// The new visibility is written to the shape returned by
				// EvolveUtil.getProposedBaseShape, not necessarily to the row's own component.
				baseShape = EvolveUtil.getProposedBaseShape(baseShape);
				// The combo returns an Integer index, which is mapped back to its string; for
				// example, 2 becomes "public".
				Integer visibility = (Integer) value;
				CommandProcessor.execute(new SetAttributeValueCommand(baseShape, "visibility", VISIBILITY_TYPES[visibility.intValue()], true, false, false));
			} catch (CoreException e) {
				String title = MessageUtil.getString("Visibility.Error.Title");
				String message = MessageUtil.getString("Visibility.Error.Message");
				ExceptionHandler.handle(e, mClassEditor.getEditorSite().getShell(), title, message);
			}
		}

		/**
		 * Linear search by string equality; a null or unmatched value falls back to index 0.
		 */
		private Object indexOf(String value, String[] strings) {
			for (int index = 0; index < strings.length; index++) {
				if(strings[index].equals(value)) {
					return new Integer(index );
				}
			}
			return new Integer(0);
		}
	}

	/**
	 * Passes the bases container itself as the selection rather than the selected rows, so the
	 * delegate adds to this container; the run argument is null.
	 */
	private void onAdd() {
		AddBaseClassActionDelegate action = new AddBaseClassActionDelegate();
		StructuredSelection selection = new StructuredSelection(mBases);
		action.selectionChanged(null, selection);
		action.setActivePart(null, mClassEditor);
		action.run(null);
	}

	private void onDelete() {
		RemoveBaseClassActionDelegate action = new RemoveBaseClassActionDelegate();
		IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
		action.selectionChanged(null, selection);
		action.setActivePart(null, mClassEditor);
		action.run(null);
		// Buttons are recomputed here because the section skips setEnables on DELETE events.
		setEnables();
	}

	/**
	 * Unhooks both the model listener and the preference listener when the group is disposed.
	 */
	private void onDisposed() {
		if(mBases != null) {
			mBases.removeEventListener(this);
		}
		CorePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);

	}
	/**
	 * Acts only when exactly one row is selected. It looks up the shape whose number matches the
	 * entry's baseShapeNumber in the enclosing schema and opens an editor on it. A missing shape
	 * does nothing, and a CoreException during lookup is silently dropped.
	 */
	private void onDoubleClick() {
		IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
		if(selection.size() == 1) {
			IDomComponent baseClass = (IDomComponent) selection.getFirstElement();
			try {
				SchemaDomComponent schema = SchemaDomComponent.getEnclosingSchema(mBases);
				String shapeNumber = baseClass.getAttribute("baseShapeNumber");
				IDomComponent shape = schema.getShape(shapeNumber);
				if(shape != null) {
					try {
						CorePlugin.openEditor(shape, true);
					} catch(PartInitException e) {
						mClassEditor.handleException(e);
					}
				}
			} catch(CoreException ignored) {

			}
		}

	}
	/**
	 * Runs the move-down delegate on the current table selection, with the editor as the active
	 * part.
	 */
	private void onMoveDown() {
		MoveDownActionDelegate action = new MoveDownActionDelegate();
		IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
		action.selectionChanged(null, selection);
		action.setActivePart(null, mClassEditor);
		action.run(null);
	}

	/**
	 * Runs the move-up delegate on the current table selection, with the editor as the active
	 * part.
	 */
	private void onMoveUp() {
		MoveUpActionDelegate action = new MoveUpActionDelegate();
		IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
		action.selectionChanged(null, selection);
		action.setActivePart(null, mClassEditor);
		action.run(null);
	}
}
