/*
 * Builds and drives the members part of a schema class editor: a button row, a multi-select table
 * of member DOM components, and a stacked panel of extra properties for the selected member.
 * addControls builds the widgets and setInput then binds a members component, registering this
 * section as its event listener so model changes refresh buttons, rows and the properties panel.
 * In-place edits pass through TableCellModifier, while the text cell editor's Modify events check
 * typed names and array sizes first. Add, delete and move buttons run the schema action delegates
 * against the table selection, and disposing the group unregisters both listeners.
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
import com.dorvevik.assist.core.ui.ROComboBoxCellEditor;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.ui.TableViewer;
import com.dorvevik.assist.schema.EvolveUtil;
import com.dorvevik.assist.schema.SchemaPlugin;
import com.dorvevik.assist.schema.Verify;
import com.dorvevik.assist.schema.actions.AddMemberActionDelegate;
import com.dorvevik.assist.schema.actions.MoveDownActionDelegate;
import com.dorvevik.assist.schema.actions.MoveUpActionDelegate;
import com.dorvevik.assist.schema.actions.RemoveMemberActionDelegate;
import com.dorvevik.assist.schema.presentation.member.IMemberPresentation;

import java.util.ArrayList;
import java.util.HashMap;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Schema class editor, members section.
 */
class MembersSection implements IEventListener, Listener {
	/**
	 * Entries are indexed by column, in the same order as the columns added in addTable and the
	 * index constants below. Only the non-empty entries reach TableCellModifier as a property
	 * name, and each equals the DOM attribute that is read and written.
	 */
	private static final String[] COLUMN_PROPERTIES = { "", "", "visibility", "", "arraySize", "isVariableArray", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$
			"name" }; //$NON-NLS-1$
	/**
	 * Order matters: the combo cell editor works with indexes, so getValue turns the stored
	 * attribute into its position here and modify turns the chosen index back into this string.
	 */
	private static final String[] VISIBILITY_TYPES = { 
			"private", //$NON-NLS-1$
			"protected", //$NON-NLS-1$
			"public" }; //$NON-NLS-1$
	/**
	 * Index 0 stands for the attribute value "false" and index 1 for "true"; getValue and modify
	 * convert between them through this order.
	 */
	private static final String[] IS_VARIABLE_ARRAY_TYPES = { 
			"no", //$NON-NLS-1$
			"yes" }; //$NON-NLS-1$
	/**
	 * Column indexes shared by the label provider and the cell editor provider; column 0 holds
	 * only the member image.
	 */
	private static final int ID = 1;
	private static final int VISIBILITY = 2;
	private static final int TYPE = 3;
	private static final int ARRAY_SIZE = 4;
	private static final int IS_VARIABLE_ARRAY = 5;
	private static final int NAME = 6;

	private ClassEditor mClassEditor;
	/**
	 * The members container shown in the table; it stays null until setInput is called, and this
	 * section is registered as its event listener while it is set.
	 */
	private IDomComponent mMembers;
	private MemberProperties mBasicMemberProperties;
	private MemberProperties mStringMemberProperties;
	private MemberProperties mDateTimeMemberProperties;
	private MemberProperties mDateMemberProperties;
	private MemberProperties mTimeMemberProperties;
	private MemberProperties mIntervalMemberProperties;
	private MemberProperties mEmbeddedMemberProperties;
	private MemberProperties mRefMemberProperties;
	private MemberProperties mRelationshipMemberProperties;
	private MemberProperties mJArrayMemberProperties;
	private Button mAddButton;
	private Button mDeleteButton;
	private Button mMoveUpButton;
	private Button mMoveDownButton;
	private TableViewer mTable;
	private Composite mMemberPropertiesSection;
	private Composite mNoSelectedMemberProperties;
	private Composite mNoMemberProperties;
	private StackLayout mMemberPropertiesSectionLayout;
	private IPropertyChangeListener mPreferenceChangeListener;
	/**
	 * Maps a member's DOM node name to the properties composite shown for it; filled in
	 * addMemberPropertiesSection and read by setPropertyPage.
	 */
	private HashMap mMemberPropertiesSectionMap = new HashMap();
	private TextCellEditor mValueEditor;
	private ROComboBoxCellEditor mVisibilityEditor;
	private ROComboBoxCellEditor mIsVariableArrayEditor;
	/**
	 * Property of the cell being edited, set by getValue when an edit starts, so the Modify
	 * handler knows which check to run on the typed text.
	 */
	private String mCurrentProperty;
	/**
	 * Cleared by the Modify handler when the typed text fails a check; modify then drops the edit.
	 * getValue sets it back to true at the start of every edit so an earlier failure does not
	 * block the next one.
	 */
	private boolean mValueVerified = true;

	public MembersSection(ClassEditor classEditor) {
		mClassEditor = classEditor;
	}

	/**
	 * Adds the various controls in this section.
	 */
	public void addControls(Composite composite) {
		Group group;

		// Order matters: the buttons go into the group before the table so the group's grid layout
		// puts them above it, and the table must exist before setInput or setEnables are called.
		group = createMembersGroup(composite);

		addButtons(group);
		addMembers(group);
		addPropertyListener();
	}

	// IEventListener implementation.
	/**
	 * Updates the buttons for every event type except 5; refreshes the table
	 * and the property page for event type 4.
	 */
	public void handleEvent(IEvent event) {
		// Button states depend on the selection and on the first/last child attributes, so they
		// are recomputed for most model events.
		if (event.getType() != IEvent.DELETE) {
			setEnables();
		}

		if (event.getType() == IEvent.REMOVE) {
			// A removal can leave the selection pointing at a member that is gone, so the rows and
			// the properties panel are rebuilt from the model.
			mTable.refresh(true);
			setPropertyPage();
		}
	}

	// Listener implementation.
	public void handleEvent(Event event) {
		// Modify events can still arrive while the editor is being torn down; reading the value of
		// a disposed control would fail.
		if (mValueEditor.getControl().isDisposed()) {
			return;
		}
		String value = (String) mValueEditor.getValue();

		// Names are checked against the other members of mMembers, with the row being edited
		// passed in as the member under check.
		if (mCurrentProperty.equals("name")) { //$NON-NLS-1$
			IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
			Status status = Verify.verifyMemberName(value, (IModelComponent) selection.getFirstElement(), mMembers,
					null);
			// The result is kept so modify can refuse a value that failed the check; the status
			// line shows the reason while the user types.
			mValueVerified = status.isOK();
			mClassEditor.showStatus(status);
		} else if (mCurrentProperty.equals("arraySize")) { //$NON-NLS-1$
			Status status = Verify.verifyArraySize(value);
			mValueVerified = status.isOK();
			mClassEditor.showStatus(status);
		} else {
			// Visibility and isVariableArray use combo editors, so for other properties no check
			// applies and any earlier message is cleared.
			mClassEditor.clearStatus();
		}
	}

	/**
	 * Produces the cell text for each column from the member's attributes and its presentation;
	 * any CoreException while reading shows as "Error" in that cell.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object obj, int index) {
			// Only the first column carries an image, taken from the presentation of the member's
			// definition.
			if (index == 0) {
				IModelComponent modelComponent = (IModelComponent) obj;
				IModelComponentPresentation presentation = modelComponent.getDefinition().getPresentation();
				return presentation.getImage(modelComponent);
			}
			return null;
		}

		public String getColumnText(Object obj, int index) {
			IDomComponent member = (IDomComponent) obj;
			IMemberPresentation presentation = (IMemberPresentation) member.getDefinition().getPresentation();

			try {
				switch (index) {
				case 0:
					return ""; //$NON-NLS-1$
				case ID:
					return member.getAttribute("id"); //$NON-NLS-1$
				case VISIBILITY:
					return showEditable(member.getAttribute("visibility"), true); //$NON-NLS-1$
				case TYPE:
					return presentation.getTypeName(member);
				case ARRAY_SIZE:
					// Columns whose value the member type can never set show "NA" rather than a
					// value that looks editable.
					if (presentation.arraySizeIsSettable()) {
						return showEditable(member.getAttribute("arraySize"), true); //$NON-NLS-1$
					} else
						return "NA"; //$NON-NLS-1$
				case IS_VARIABLE_ARRAY:
					if (presentation.isVArrayIsSettableEver()) {
						// The stored "true"/"false" is shown as "yes"/"no" to match the choices of
						// the combo editor.
						String value = member.getAttribute("isVariableArray").equals("true") ? "yes" : "no"; //$NON-NLS-1$ //$NON-NLS-2$
						// Unlike the other editable cells, editability here also depends on the
						// member itself, via isVArrayIsSettable(member).
						return showEditable(value, presentation.isVArrayIsSettable(member));
					} else
						return "NA"; //$NON-NLS-1$
				case NAME:
					return showEditable(member.getAttribute("name"), true); //$NON-NLS-1$
				default:
					return "Error"; //$NON-NLS-1$
				}
			} catch (CoreException e) {
				return "Error"; //$NON-NLS-1$
			}
		}

		private String showEditable(String value, boolean isEditable) {
			// A value is marked as editable only when the column allows it and the editor as a
			// whole can currently edit.
			return CorePlugin.getEditableValue(value, (isEditable && mClassEditor.canEdit()));
		}
	}

	/**
	 * Connects the table's in-place editing to the model: canModify gates by editor state and
	 * member type, getValue converts model values to editor values, and modify writes them back as
	 * commands.
	 */
	class TableCellModifier implements ICellModifier {
		public boolean canModify(Object element, String property) {
			// When the editor cannot edit, no cell can be edited, whatever the member type.
			if (!mClassEditor.canEdit()) {
				return false;
			}

			if (property.equals("visibility") || property.equals("name")) { //$NON-NLS-2$ //$NON-NLS-1$
				return true;
			} else if (property.equals("arraySize")) { //$NON-NLS-1$
				// JFace may pass the table item rather than its data, so the member is unwrapped
				// first; the same step appears in each method below.
				if (element instanceof Item) {
					element = ((Item) element).getData();
				}
				IDomComponent member = (IDomComponent) element;
				IMemberPresentation memberPresentation = (IMemberPresentation) member.getDefinition().getPresentation();
				return memberPresentation.arraySizeIsSettable();
			} else if (property.equals("isVariableArray")) { //$NON-NLS-1$
				if (element instanceof Item) {
					element = ((Item) element).getData();
				}
				IDomComponent member = (IDomComponent) element;
				IMemberPresentation memberPresentation = (IMemberPresentation) member.getDefinition().getPresentation();
				return memberPresentation.isVArrayIsSettable(member);
			}

			return false;
		}

		public Object getValue(Object element, String property) {
			// This runs each time an edit starts, so it is where the current property is recorded
			// and the verified flag is reset for the Modify handler.
			mCurrentProperty = property;
			mValueVerified = true;

			if (element instanceof Item) {
				element = ((Item) element).getData();
			}
			IDomComponent member = (IDomComponent) element;

			try {
				if (property.equals("visibility")) { //$NON-NLS-1$
					String value = member.getAttribute(property);
					// Example: a stored visibility of "protected" returns index 1 for the combo.
					for (int index = 0; index < VISIBILITY_TYPES.length; index++) {
						if (VISIBILITY_TYPES[index].equals(value)) {
							return new Integer(index);
						}
					}
				} else if (property.equals("isVariableArray")) { //$NON-NLS-1$
					String value = member.getAttribute(property);

					value = value.equals("true") ? "yes" : "no"; //$NON-NLS-1$ //$NON-NLS-2$

					for (int index = 0; index < IS_VARIABLE_ARRAY_TYPES.length; index++) {
						if (IS_VARIABLE_ARRAY_TYPES[index].equals(value)) {
							return new Integer(index);
						}
					}
				} else {
					// Name and arraySize are edited as plain strings straight from the attribute.
					return member.getAttribute(property);
				}
			} catch (CoreException e) {
				return ""; //$NON-NLS-1$
			}
			// A visibility or isVariableArray value not in its list falls through to here, so the
			// combo opens on its first entry.
			return new Integer(0);
		}

		public void modify(Object element, String property, Object value) {
			IDomComponent evolvedMember;

			// Set false by the Modify handler when the typed name or array size failed its check;
			// the edit is then dropped without touching the model.
			if (!mValueVerified) {
				return;
			}

			if (element instanceof Item) {
				element = ((Item) element).getData();
			}
			IDomComponent member = (IDomComponent) element;

			try {
				// The change is applied to the member returned here, not to the table row itself;
				// if it cannot be obtained, an error dialog is shown and nothing is set.
				evolvedMember = EvolveUtil.getProposedMember(member);
			} catch (CoreException e) {
				String title = MessageUtil.getString("Evolve.Error.Title"); //$NON-NLS-1$
				String message = MessageUtil.getString("Evolve.Error.Message"); //$NON-NLS-1$
				ExceptionHandler.handle(e,	mClassEditor.getSite().getShell(), title, message);
				return;
			}

			if (property.equals("name")) { //$NON-NLS-1$
				try {
					// Every branch goes through CommandProcessor with a SetAttributeValueCommand;
					// each branch has its own error title and message keys.
					CommandProcessor.execute(new SetAttributeValueCommand(evolvedMember, property,
							(String) value, true, false, false));
				} catch (CoreException e) {
					String title = MessageUtil.getString("MemberName.Error.Title"); //$NON-NLS-1$
					String message = MessageUtil.getString("MemberName.Error.Message"); //$NON-NLS-1$
					ExceptionHandler.handle(e, mClassEditor.getSite().getShell(), title, message);
				}
			} else if (property.equals("arraySize")) { //$NON-NLS-1$
				try {
					CommandProcessor.execute(new SetAttributeValueCommand(evolvedMember, property,
							(String) value, true, false, false));
				} catch (CoreException e) {
					String title = MessageUtil.getString("ArraySize.Error.Title"); //$NON-NLS-1$
					String message = MessageUtil.getString("ArraySize.Error.Message"); //$NON-NLS-1$
					ExceptionHandler.handle(e, mClassEditor.getSite().getShell(), title, message);
				}
			} else if (property.equals("visibility")) { //$NON-NLS-1$
				try {
					Integer visibility = (Integer) value;
					CommandProcessor.execute(new SetAttributeValueCommand(evolvedMember, property,
							VISIBILITY_TYPES[visibility.intValue()], true, false, false));
				} catch (CoreException e) {
					String title = MessageUtil.getString("Visibility.Error.Title"); //$NON-NLS-1$
					String message = MessageUtil.getString("Visibility.Error.Message"); //$NON-NLS-1$
					ExceptionHandler.handle(e, mClassEditor.getSite().getShell(), title, message);
				}
			} else if (property.equals("isVariableArray")) { //$NON-NLS-1$
				try {
					Integer isVariableArray = (Integer) value;
					// Index 1 ("yes") writes "true"; any other index writes "false".
					String setValue = isVariableArray.intValue() == 1 ? "true" : "false"; //$NON-NLS-1$ //$NON-NLS-2$
					CommandProcessor.execute(new SetAttributeValueCommand(evolvedMember, property, setValue, true,
							false, false));
				} catch (CoreException e) {
					String title = MessageUtil.getString("IsVariableArray.Error.Title"); //$NON-NLS-1$
					String message = MessageUtil.getString("IsVariableArray.Error.Message"); //$NON-NLS-1$
					ExceptionHandler.handle(e, mClassEditor.getSite().getShell(), title, message);
				}
			}
		}
	}

	public void selectSubComponent(IDomComponent subComponent) {
		//ignore this
	}

	/**
	 * Must be called after addControls, since it uses the table. Moving to a new members container
	 * first unregisters from the old one so events from it no longer reach this section.
	 */
	public void setInput(IDomComponent members) {
		// Remove any previous event listeners.
		if (mMembers != null) {
			mMembers.removeEventListener(this);
		}

		mMembers = members;

		// Register an event listener for this.
		mMembers.addEventListener(this);
		mTable.setInput(mMembers);

		setEnables();
	}

	/**
	 * Runs when the members group is disposed, so neither the model nor the preference store keeps
	 * a reference to this section.
	 */
	protected void onDisposed() {
		// Remove the event listener.
		if (mMembers != null) {
			mMembers.removeEventListener(this);
		}

		// Remove the preference listener.
		CorePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
	}

	/**
	 * Picks the top control of the stack layout: the "no selected member" page when zero or
	 * several rows are selected, the composite registered for the member's node name, or the "no
	 * additional properties" page when no composite is registered. Example: a selected member
	 * whose node name is "StringMember" shows the StringMemberProperties composite after it is
	 * given that member.
	 */
	protected void setPropertyPage() {
		IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
		if (selection.size() != 1) {
			mMemberPropertiesSectionLayout.topControl = mNoSelectedMemberProperties;
		} else {
			IDomComponent member = (IDomComponent) selection.getFirstElement();
			MemberProperties memberProperties = (MemberProperties)mMemberPropertiesSectionMap.get(member.getNodeName());
			if (memberProperties != null) {
				mMemberPropertiesSectionLayout.topControl = memberProperties;
				memberProperties.setCurrentMember(member);
			} else {
				mMemberPropertiesSectionLayout.topControl = mNoMemberProperties;
			}
		}
		// A StackLayout only shows a new top control after the layout is redone.
		mMemberPropertiesSection.layout();
	}

	/**
	 * Add buttons.
	 */
	private void addButtons(Composite parent) {
		Composite buttonsComposite;
		GridData gd;

		buttonsComposite = new Composite(parent, SWT.NULL);
		// Whether the buttons can be used is fixed here from the connection mode when the section
		// is built; setEnables then switches each button on its own.
		buttonsComposite.setEnabled(CorePlugin.isConnectionModeReadWrite());
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		buttonsComposite.setLayoutData(gd);
		buttonsComposite.setLayout(new FillLayout());

		mAddButton = new Button(buttonsComposite, SWT.NULL);
		mAddButton
				.setText(MessageUtil.getString("ClassEditor.Members.add")); //$NON-NLS-1$
		mAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onAddButtonPressed();
			}
		});

		mDeleteButton = new Button(buttonsComposite, SWT.NULL);
		mDeleteButton.setImage(SchemaPlugin.getImage("remove.gif")); //$NON-NLS-1$
		mDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onDeleteButtonPressed();
			}
		});

		mMoveUpButton = new Button(buttonsComposite, SWT.NULL);
		mMoveUpButton.setImage(SchemaPlugin.getImage("moveUp.gif")); //$NON-NLS-1$
		mMoveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onMoveUpButtonPressed();
			}
		});

		mMoveDownButton = new Button(buttonsComposite, SWT.NULL);
		mMoveDownButton.setImage(SchemaPlugin.getImage("moveDown.gif")); //$NON-NLS-1$
		mMoveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onMoveDownButtonPressed();
			}
		});
	}

	private void addMemberPropertiesSection(Composite parent) {
		Label label;

		// All pages are children of this one composite, and the stack layout shows one at a time.
		mMemberPropertiesSection = new Composite(parent, SWT.BORDER);

		mMemberPropertiesSectionLayout = new StackLayout();
		mMemberPropertiesSection.setLayout(mMemberPropertiesSectionLayout);
		// Member has no specific values.
		mNoMemberProperties = new Composite(mMemberPropertiesSection, SWT.NONE);
		mNoMemberProperties.setLayout(new FillLayout(SWT.VERTICAL));
		label = new Label(mNoMemberProperties, SWT.CENTER);
		label.setText("Additional Member Properties"); //$NON-NLS-1$
		label = new Label(mNoMemberProperties, SWT.CENTER);
		label.setText("No additional member properties available for selected member."); //$NON-NLS-1$
		// No selected member.
		mNoSelectedMemberProperties = new Composite(mMemberPropertiesSection, SWT.NONE);
		mNoSelectedMemberProperties.setLayout(new FillLayout(SWT.VERTICAL));
		label = new Label(mNoSelectedMemberProperties, SWT.CENTER);
		label.setText("Additional Member Properties"); //$NON-NLS-1$
		label = new Label(mNoSelectedMemberProperties, SWT.CENTER);
		label.setText("No selected member."); //$NON-NLS-1$

		// Each properties composite is registered under the DOM node name of the member type it
		// edits.
		mBasicMemberProperties = new BasicMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("BasicMember", mBasicMemberProperties); //$NON-NLS-1$
		mDateTimeMemberProperties = new DateTimeMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("DateTimeMember", mDateTimeMemberProperties); //$NON-NLS-1$
		mDateMemberProperties = new DateMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("DateMember", mDateMemberProperties); //$NON-NLS-1$
		mTimeMemberProperties = new TimeMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("TimeMember", mTimeMemberProperties); //$NON-NLS-1$
		mIntervalMemberProperties = new IntervalMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("IntervalMember", mIntervalMemberProperties); //$NON-NLS-1$
		mRefMemberProperties = new RefMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("RefMember", mRefMemberProperties); //$NON-NLS-1$
		mEmbeddedMemberProperties = new EmbeddedMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("EmbeddedMember", mEmbeddedMemberProperties); //$NON-NLS-1$
		mRelationshipMemberProperties = new RelationshipMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("RelationshipMember", mRelationshipMemberProperties); //$NON-NLS-1$
		mStringMemberProperties = new StringMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("StringMember", mStringMemberProperties); //$NON-NLS-1$
		mJArrayMemberProperties = new JArrayMemberProperties(mMemberPropertiesSection, mClassEditor);
		mMemberPropertiesSectionMap.put("JArrayMember", mJArrayMemberProperties); //$NON-NLS-1$

		// No row is selected when the section is first built, so that page is shown first.
		mMemberPropertiesSectionLayout.topControl = mNoSelectedMemberProperties;
	}

	private void addMembers(Composite parent) {
		Composite membersComposite;
		GridData gd;

		membersComposite = new Composite(parent, SWT.NULL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		membersComposite.setLayoutData(gd);
		membersComposite.setLayout(new FillLayout());

		addTable(membersComposite);
		// The table and the properties panel share a FillLayout, so they split the space side by
		// side.
		addMemberPropertiesSection(membersComposite);
		
		// Column properties must be set for the cell modifier to receive the property names;
		// columns with an empty property are never editable.
		mTable.setColumnProperties(COLUMN_PROPERTIES);
		mTable.setCellModifier(new TableCellModifier());
		mVisibilityEditor = new ROComboBoxCellEditor(mTable.getTable(), VISIBILITY_TYPES);
		mIsVariableArrayEditor = new ROComboBoxCellEditor(mTable.getTable(), IS_VARIABLE_ARRAY_TYPES);
		mValueEditor = new TextCellEditor(mTable.getTable());
		// Listening for Modify lets names and array sizes be checked on each keystroke, before
		// modify is called.
		mValueEditor.getControl().addListener(SWT.Modify, this);
		// Name and arraySize share the single text editor, which is why the Modify handler depends
		// on mCurrentProperty to tell them apart; other columns get no editor.
		mTable.setCellEditorProvider(new ICellEditorProvider() {
			public CellEditor getCellEditor(int columnNum, Object element) {
				switch (columnNum) {
				case VISIBILITY:
					return mVisibilityEditor;
				case IS_VARIABLE_ARRAY:
					return mIsVariableArrayEditor;
				case NAME:
				case ARRAY_SIZE:
					return mValueEditor;
				default:
					return null;
				}
			}
		});
	}

	private void addPropertyListener() {
		// Register a property change listener.
		mPreferenceChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Only a change to the "language" preference redraws the rows; the listener is
				// removed again in onDisposed.
				if (event.getProperty().equals("language")) { //$NON-NLS-1$
					mTable.refresh();
				}
			}
		};
		CorePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
	}

	private void addTable(Composite composite) {
		TableContainer tableContainer = new TableContainer(composite, SWT.NULL, -1);
		mTable = new TableViewer(tableContainer, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		tableContainer.setTable(mTable.getTable());

		// Add a label provider.
		mTable.setLabelProvider(new TableLabelProvider());

		// Add a content provider.
		mTable.setContentProvider(new ModelContentProvider());

		// Add a context menu to the table.
		hookContextMenu();

		// Create columns.
		mTable.getTable().setHeaderVisible(true);
		mTable.getTable().setLinesVisible(true);
		tableContainer.addColumn("", 20, false); //$NON-NLS-1$
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Member.id"), 30, false); //$NON-NLS-1$
		// The visibility column's width is measured from the text "[Protected]" in the table's
		// font plus 14 pixels; the GC holds a native resource, so it is disposed as soon as the
		// measure is taken.
		GC gc = new GC(mTable.getTable());
		int protectedWidth = gc.stringExtent("[Protected]").x + 14; //$NON-NLS-1$
		gc.dispose();
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Member.visibility"), 
				1, protectedWidth, false); //$NON-NLS-1$
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Member.type"),	30, 0, true); //$NON-NLS-1$
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Member.arraySize"), 
				1, 0, true); //$NON-NLS-1$
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Member.isVariableArray"), 
				1, 0, true); //$NON-NLS-1$
		tableContainer.addColumn(MessageUtil.getString("ClassEditor.Member.name"),	
				40, 100, true); //$NON-NLS-1$

		// Add a selection listener.
		mTable.getTable().addSelectionListener(new SelectionAdapter() {
			// A selection change can change which move buttons apply and which properties page is
			// shown.
			public void widgetSelected(SelectionEvent event) {
				setEnables();
				setPropertyPage();
			}
		});
	}

	private Group createMembersGroup(Composite composite) {
		Group group;
		GridData gd;
		GridLayout layout;

		// Create group.
		group = new Group(composite, SWT.NULL);
		// Disposing this group is what triggers listener cleanup in onDisposed.
		group.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDisposed();
			}
		});
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		group.setLayoutData(gd);
		group.setText(MessageUtil
				.getString("ClassEditor.membersGroup")); //$NON-NLS-1$

		layout = new GridLayout();
		group.setLayout(layout);
		// The group takes the enabled state of its parent at creation time.
		group.setEnabled(composite.getEnabled());

		return group;
	}

	private void fillContextMenu(IMenuManager manager) {
		// Named separators act as group markers where contributions registered for this menu can
		// be placed.
		manager.add(new Separator("additions")); //$NON-NLS-1$
		manager.add(new Separator("extended")); //$NON-NLS-1$
		manager.add(new Separator("navigate")); //$NON-NLS-1$
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time before it is shown, so fillContextMenu rebuilds it from
		// scratch.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MembersSection.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(mTable.getControl());
		mTable.getTable().setMenu(menu);
		// Registering with the editor site under this id, with the table as selection provider,
		// lets contributions to that menu act on the table selection.
		mClassEditor.getSite().registerContextMenu(
				"com.dorvevik.assist.schema.editors.ClassEditorMembers", menuMgr, //$NON-NLS-1$
				mTable);
	}

	/**
	 * AddButton was pressed.
	 */
	private void onAddButtonPressed() {
		AddMemberActionDelegate action = new AddMemberActionDelegate();
		// The action is given the members container itself as its selection, not the selected
		// rows, so the member is added to this class's list.
		StructuredSelection selection = new StructuredSelection(mMembers);
		action.selectionChanged(null, selection);
		action.setActivePart(null, mClassEditor);
		action.run(null);
	}

	/**
	 * DeleteButton was pressed.
	 */
	private void onDeleteButtonPressed() {
		RemoveMemberActionDelegate action = new RemoveMemberActionDelegate();
		IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
		action.selectionChanged(null, selection);
		action.setActivePart(null, mClassEditor);
		action.run(null);
		// The delete changes the table, so the button states are recomputed straight away.
		setEnables();
	}

	/**
	 * MoveDownButton was pressed.
	 */
	private void onMoveDownButtonPressed() {
		MoveDownActionDelegate action = new MoveDownActionDelegate();
		IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
		action.selectionChanged(null, selection);
		action.setActivePart(null, mClassEditor);
		// Each selected member is mapped to its latest shape before positions are read.
		ArrayList latest = new ArrayList();
		Iterator itr = selection.iterator();
		try {
			while (itr.hasNext()) {
				// Each selected member is mapped to its latest shape, but only the last entry of
				// the list is read below; for position 3 it hands table item 3 to the action.
				latest.add(EvolveUtil.getInLatestShape((IDomComponent)itr.next()));
			}
			if (!latest.isEmpty()) {
				IDomComponent last = (IDomComponent) latest.get(latest.size() - 1);
				int lastSelectPos = Integer.parseInt(last.getAttribute("position"));
				action.componentPushedUp((IDomComponent) ((IDomComponent)mTable.getTable().getItem(lastSelectPos).getData()));
			}
		} catch (CoreException e) {
			// The action still runs without a pushed component.
		}
		// The action runs whether or not a pushed component could be worked out.
		action.run(null);
	}

	/**
	 * MoveUpButton was pressed.
	 */
	private void onMoveUpButtonPressed() {
		MoveUpActionDelegate action = new MoveUpActionDelegate();
		IStructuredSelection selection = (IStructuredSelection) mTable.getSelection();
		action.selectionChanged(null, selection);
		action.setActivePart(null, mClassEditor);
		try {
			// The position attribute of the first selected member, in its latest shape, picks a
			// table item; the item at that position minus two is handed to the action as the
			// component pushed down. Example: a position of 5 hands over table item 3.
			IDomComponent first = EvolveUtil.getInLatestShape((IDomComponent) selection.getFirstElement());
			int firstSelectPos = Integer.parseInt(first.getAttribute("position"));
			action.componentPushedDown((IDomComponent) ((IDomComponent)mTable.getTable().getItem(firstSelectPos-2).getData()));
		} catch (CoreException e) {
			// The action still runs without a pushed component.
		}
		action.run(null);
	}

	private void setEnables() {
		// When the editor cannot edit, all four buttons are turned off regardless of the
		// selection.
		if (mClassEditor.canEdit()) {
			IStructuredSelection selection;
			Iterator itr;
		
			mAddButton.setEnabled(true);
			selection = (IStructuredSelection) mTable.getSelection();
			mDeleteButton.setEnabled(!selection.isEmpty());

			itr = selection.iterator();
			// Moves start enabled only with a non-empty selection; each selected member can then
			// switch them off.
			boolean enableUp = !selection.isEmpty();
			boolean enableDown = !selection.isEmpty();
			while (itr.hasNext()) {
				IDomComponent selected = (IDomComponent) itr.next();
	
				// Up stays enabled only if no selected member is the first child, and down only if
				// none is the last child; e.g. selecting the first and last rows together disables
				// both.
				if (enableUp) enableUp = selected.testAttribute(null,"isFirstChild","false");
				if (enableDown) enableDown = selected.testAttribute(null,"isLastChild","false");
				// Once both are off no later member can turn them back on, so the loop stops
				// early.
				if (!enableUp && !enableDown) break;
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
}
