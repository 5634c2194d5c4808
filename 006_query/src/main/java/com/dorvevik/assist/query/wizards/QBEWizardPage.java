/*
 * Builds a query-by-example wizard page that lists a class's attributes in a table tree with name,
 * type, operator and value columns, and records the user's operator and value choices per
 * attribute. The content provider fills the name and type maps as rows are produced, and the cell
 * editor provider picks an editor for each cell from the attribute's type bits. The cell modifier
 * writes the chosen operator or value into maps keyed by attribute name, revalidates the page and
 * refreshes the row. The label provider reads those same maps back, and the public getters hand
 * the live maps to callers. createControl must run before the page is shown, since setVisible uses
 * the viewer it creates.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.ui.ICellEditorProvider;
import com.dorvevik.assist.core.ui.TableTreeContainer;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.core.util.StringUtil;
import com.dorvevik.assist.query.editors.CharCellEditor;
import com.dorvevik.assist.query.editors.CharCellEditorValidator;
import com.dorvevik.assist.query.editors.DateTimeCellEditor;
import com.dorvevik.assist.query.editors.FloatCellEditor;
import com.dorvevik.assist.query.editors.IntegerCellEditor;
import com.dorvevik.assist.query.editors.IntervalCellEditor;
import com.dorvevik.assist.query.editors.OperatorComboBoxCellEditor;
import com.dorvevik.assist.query.editors.ROComboBoxCellEditor;
import com.dorvevik.assist.query.editors.RefCellEditor;
import com.dorvevik.assist.query.editors.StringCellEditor;
import com.dorvevik.assist.query.editors.ValueComboBoxCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.attributes.BasicAttribute;
import com.dorvevik.assist.query.predicate.attributes.CharArrayAttribute;
import com.dorvevik.assist.query.predicate.attributes.CollectionAttribute;
import com.dorvevik.assist.query.predicate.attributes.EmbeddedAttribute;
import com.dorvevik.assist.query.predicate.attributes.JArrayAttribute;
import com.dorvevik.assist.query.predicate.attributes.RefAttribute;
import com.dorvevik.assist.query.predicate.attributes.ToManyAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Every per-attribute map is keyed by the attribute's getName(). The editors receive this page
 * through the IEditAttributeValueWizardPage interface, which gives them access to the same maps.
 */
public  class QBEWizardPage  extends WizardPage implements IEditAttributeValueWizardPage
{
	// Column indexes in the table
	private static final int NAME_COL     = 0;
	/**
	 * These indexes must follow the order of the addColumn calls and of the columnPropNames array
	 * in addAttributesTable. The label provider and the editor provider switch on them.
	 */
	private static final int TYPE_COL     = 1;
	private static final int OPERATOR_COL = 2;
	private static final int VALUE_COL    = 3;
	
	// Column property names used by the cell modifier
	private static final String NAME_LABEL     = "name";
	/**
	 * The viewer passes these strings to TableCellModifier, which compares them with equals. The
	 * columnPropNames array is built from these constants, so both ends stay in step when one is
	 * changed here.
	 */
	private static final String TYPE_LABEL     = "type";
	private static final String OPERATOR_LABEL = "Operator";
	private static final String VALUE_LABEL    = "value";

	/**
	 * Supplies the viewer input and the class name for the description. The content provider
	 * re-reads its attributes every time it builds the top-level rows.
	 */
	private AttributeList mAttributeList;
	private TableTreeViewer mAttributesTable;
	private IModelComponent mExampleObj;
	/**
	 * Maps each shown attribute's name to itself. It is filled by the content provider and
	 * returned by getValue for the name property.
	 */
	private Map<String, String>  mAttributeNames;
	/**
	 * Holds the value text entered per attribute. A missing key is shown and edited as an empty
	 * string.
	 */
	private Map<String, String>  mAttributeValues;
	/**
	 * Holds the operator text chosen per attribute, always an entry taken from that attribute's
	 * operator combo options.
	 */
	private Map<String, String>  mAttributeOperators;
	/**
	 * Holds the type code recorded per shown attribute: the member type when it is non-zero,
	 * otherwise the attribute's own type.
	 */
	private Map<String, Integer> mAttributeTypes;
	/**
	 * The same buffer is reused for the page's whole life; setSimplePredText clears it before
	 * appending, so it never accumulates older text.
	 */
	private StringBuffer mSimplePredText;

	/**
	 * Constructor
	 * @param attributeList
	 * @param object
	 */
	public QBEWizardPage(AttributeList attributeList, IModelComponent object)
	{
		// Registers the page with the JFace wizard under the page name "Qbe".
		super("Qbe");
		mAttributeList = attributeList;
		mExampleObj = object;

		// key is attribute name
		mAttributeNames = new HashMap<String, String>();
		mAttributeValues = new HashMap<String, String>();
		mAttributeOperators = new HashMap<String, String>();
		mAttributeTypes = new HashMap<String, Integer>();

		mSimplePredText = new StringBuffer();

		// disable ok button if there isn't anything there
		setPageComplete(validatePage());

		setTitle(MessageUtil.getString("QBEPage.title"));
		// The class name is appended directly to the localized description text.
		setDescription(MessageUtil.getString("QBEPage.description") + mAttributeList.getClassName());
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// mAttributesTable is only assigned in createControl, so making the page visible
			// before its control exists would fail here with a null reference.
			mAttributesTable.getTableTree().setFocus();
		}
	}
	/**
	 * Called by the wizard framework. It creates a one-column grid container, registers it as the
	 * page control and places the attribute table in it.
	 */
	public void createControl(Composite parent)
	{
		// Create the container 
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		// Setup layout for the container
		composite.setLayout(new GridLayout(1, false));

		addAttributesTable(composite);
	}

	private void addAttributesTable(Composite composite)
	{
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(MessageUtil.getString("ObjectLiteralWizardPage2.attributes"));

		TableTreeContainer tableContainer = new TableTreeContainer(group, SWT.NONE, -1);
		GridData gd = new GridData();
		// Preferred size of 600 by 300; the fill and grab settings let the table stretch beyond
		// that when the dialog grows.
		gd.widthHint = 600;
		gd.heightHint = 300;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		tableContainer.setLayoutData(gd);
		
		// Create a table viewer for Edit tab and set input.
		int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL;

		// SINGLE allows one selected row, and FULL_SELECTION highlights the whole row rather than
		// one cell.
		mAttributesTable = new TableTreeViewer(tableContainer, style);
		// Hands the tree widget to the container so the following addColumn calls attach columns
		// to this viewer's table.
		tableContainer.setTable(mAttributesTable.getTableTree());

		// Create label provider and the content providers for the viewer	
		mAttributesTable.setLabelProvider(new ElementsTableLabelProvider());
		mAttributesTable.setContentProvider(new ElementsTableContentProvider());

		// Create header for the columns in the table
		mAttributesTable.getTableTree().setHeaderVisible(true);
		mAttributesTable.getTableTree().setLinesVisible(true);

		// Create columns for name, type, operator, value
		tableContainer.addColumn(MessageUtil.getString("QBEPage.name"),    50, 100, true);
		tableContainer.addColumn(MessageUtil.getString("QBEPage.type"),    10, 100, true);
		tableContainer.addColumn(MessageUtil.getString("QBEPage.qualifier"), 10, 100, true);
		tableContainer.addColumn(MessageUtil.getString("QBEPage.value"), 40, 100, true);
		
		// Setup table column properties
		String[] columnPropNames = new String[] { NAME_LABEL, TYPE_LABEL, OPERATOR_LABEL, VALUE_LABEL };
		// Parallel to the columns: the viewer reports the property at a column's position to the
		// cell modifier, so index 2 must be OPERATOR_LABEL and index 3 must be VALUE_LABEL.
		mAttributesTable.setColumnProperties(columnPropNames);

		// Setup cell editors
		mAttributesTable.setCellModifier(new TableCellModifier());

		// Inside the anonymous provider, `this` would refer to the provider itself, so the page is
		// captured here for the editors' constructors.
		final IEditAttributeValueWizardPage wizardPage = this;
		mAttributesTable.setCellEditorProvider(new ICellEditorProvider() {
			// Chooses an editor from the column and the attribute. If getName or getType throws
			// CoreException, attrName stays null and valueType stays 0, and the value column then
			// falls through to the plain string editor.
			public CellEditor getCellEditor(int columnNum, Object element) {
				// Get data type for the table cell
				String attrName = null;
				int valueType = 0;
				String typeName = null;
				Attribute attrElement = (Attribute) element;
				try {
					attrName = attrElement.getName();
					valueType = attrElement.getType();
				} catch (CoreException e) {
				}

				CellEditor editor = null;
				switch (columnNum)
				{
				case NAME_COL:
					editor = null;
					StringCellEditor stringEditor = new StringCellEditor(
							wizardPage,
							mAttributesTable.getTableTree(), attrName);
					editor = stringEditor;
					break;
				case TYPE_COL:
					// Non editable
					return null;
				// The operator already chosen for this attribute is looked up so the combo can
				// open on it. When the attribute offers no options, editor stays null and no
				// editor is shown.
				case OPERATOR_COL:
					editor = null;
					String previousChoice = null;
					try {
						previousChoice = (String) getAttributeOperators().get(attrElement.getName());
					} catch (CoreException e) {
					}
					String[] options = attrElement.getOperatorComboOptions();
					int previousSelection = StringUtil.findOptionIndex(options, previousChoice);
					if (options != null) {
						editor = new OperatorComboBoxCellEditor(
							wizardPage,
							mAttributesTable.getTableTree(), options, attrName, previousSelection);
					}
					break;
				// The current value, or an empty string when none has been entered, seeds the
				// reference and date-time style editors.
				case VALUE_COL:
					editor = null;
					String value = "";
					value = (String) getAttributeValues().get(attrName);
					if (value == null) {
						value = "";
					}

					boolean isShort = false;
					// Reference attributes get a RefCellEditor for the qualified referenced class,
					// with a missing namespace replaced by "Default". For a JArray whose member
					// type string is "ref", the class becomes "ooObj" and valueType switches to
					// the member type. The break inside the if leaves the switch; an empty class
					// name falls through to the type-bit tests below.
					if (attrElement instanceof RefAttribute) {
						RefAttribute refAttr = (RefAttribute) element;
						String className = refAttr.getReferencedClassName();
						String nameSpace = refAttr.getReferencedClassNamespace();
						if (nameSpace == null) {
							nameSpace = "Default";
						}
						isShort = refAttr.isShort();
						if (attrElement instanceof JArrayAttribute) {
							JArrayAttribute jarrayAttr = (JArrayAttribute) attrElement;
							typeName = jarrayAttr.getMemberTypeString();
							valueType = jarrayAttr.getMemberType();
							if (typeName.equals("ref"))
								className = "ooObj";
						}
						
						// Now handle the editor for the reference attribute.
						if (className != null && className.length() > 0) {
							final RefCellEditor refEditor = new RefCellEditor(mAttributesTable.getTableTree());
							refEditor.setup((IPredicateElement)element, "value", NameSpaceUtil.getQualifiedName(nameSpace, className), isShort, refAttr.getMember(), value);
							editor = refEditor;
							break;
						}
					}

					// Now handle any other kind of CellEditor needed.
					
					// JArray and CollectionAttribute can be primitive types... and they would just be delegated..
					if ((valueType & IPredicateElement.COLLECTION) != 0) {
						// When the COLLECTION bit is set, the member type decides the editor.
						// BasicAttribute is tested first, so an attribute of both kinds takes the
						// BasicAttribute member type.
						if (attrElement instanceof BasicAttribute) {
							valueType = ((BasicAttribute) attrElement).getMemberType();
						} else if (attrElement instanceof CollectionAttribute) {
							valueType = ((CollectionAttribute) attrElement).getMemberType();
							
						}
					}
					// The bit tests run in a fixed order: INTEGER, FLOAT, STRING, BOOLEAN, DATE,
					// DATE_TIME, TIME, INTERVAL. The first set bit chooses the editor, so
					// reordering them changes the editor for any type with several bits set.
					if ((valueType & IPredicateElement.INTEGER) != 0) {
						// A char editor is used only when the INTEGER bit is set and the whole
						// code equals CHAR; every other integer code gets the integer editor.
						if ( valueType == IPredicateElement.CHAR) {
							if (attrElement instanceof BasicAttribute) {
								typeName = ((BasicAttribute) attrElement).getTypeName();
							}
							CharCellEditor charEditor = new CharCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
							CharCellEditorValidator charCellValidator = new CharCellEditorValidator();
							// typeName stays null unless the attribute is a BasicAttribute or the
							// JArray path above set it, and it is passed to the validator as it
							// is.
							charCellValidator.setCharType(typeName);
							charEditor.setValidator(charCellValidator);
							editor = charEditor;
						} else {
							IntegerCellEditor integerEditor = new IntegerCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
							editor = integerEditor;
						}
						break;
					}
					if ((valueType & IPredicateElement.FLOAT) != 0) {
						FloatCellEditor floatEditor = new FloatCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
						editor = floatEditor;
						break;
					}
					if ((valueType & IPredicateElement.STRING) != 0) {
						stringEditor = new StringCellEditor(
								wizardPage, mAttributesTable.getTableTree(), attrName);
						if (element instanceof CharArrayAttribute) {
							stringEditor.setValidator(new CharCellEditorValidator());
						}
						editor = stringEditor;
						break;
					}
					if ((valueType & IPredicateElement.BOOLEAN) != 0) {
						// The boolean combo opens on the BOOL_OPTIONS entry matching the current
						// value text. modify turns the chosen index back into that option text.
						previousSelection = StringUtil.findOptionIndex(ROComboBoxCellEditor.BOOL_OPTIONS, value);
						editor = new ValueComboBoxCellEditor(
								wizardPage, mAttributesTable.getTableTree(),ROComboBoxCellEditor.BOOL_OPTIONS, attrName, previousSelection);
						break;
					}
					// The date, date-time and time branches build the same editor and differ only
					// in their message keys; valueType is passed on so the editor knows which kind
					// it handles.
					if ((valueType & IPredicateElement.DATE) != 0) {
						DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mAttributesTable.getTableTree());
						dateTimeEditor.setup((IPredicateElement)element, "value", value, 
								MessageUtil.getString("DateTimeEditWizard.DateTitle"), 
								MessageUtil.getString("DateTimeEditWizardPage.DateTitle"), 
								MessageUtil.getString("DateTimeEditWizardPage.DateDescription"),
								valueType);
						editor = dateTimeEditor;
						break;
					}
					if ((valueType & IPredicateElement.DATE_TIME) != 0) {
						DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mAttributesTable.getTableTree());
						dateTimeEditor.setup((IPredicateElement)element, "value", value, 
								MessageUtil.getString("DateTimeEditWizard.DateTimeTitle"), 
								MessageUtil.getString("DateTimeEditWizardPage.DateTimeTitle"), 
								MessageUtil.getString("DateTimeEditWizardPage.DateTimeDescription"),
								valueType);
						editor = dateTimeEditor;
						break;
					}
					if ((valueType & IPredicateElement.TIME) != 0) {
						DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mAttributesTable.getTableTree());
						dateTimeEditor.setup((IPredicateElement)element, "value", value, 
								MessageUtil.getString("DateTimeEditWizard.TimeTitle"), 
								MessageUtil.getString("DateTimeEditWizardPage.TimeTitle"), 
								MessageUtil.getString("DateTimeEditWizardPage.TimeDescription"),
								valueType);
						editor = dateTimeEditor;
						break;
					}
					if ((valueType & IPredicateElement.INTERVAL) != 0) {
						IntervalCellEditor intervalEditor = new IntervalCellEditor(mAttributesTable.getTableTree());
						intervalEditor.setup((IPredicateElement)element, "value", value, 
								MessageUtil.getString("IntervalEditWizard.title"), 
								MessageUtil.getString("IntervalEditWizardPage.title"), 
								MessageUtil.getString("IntervalEditWizardPage.description"),
								valueType);
						editor = intervalEditor;
						break;
					}
					// Fallback for any type with none of the tested bits set, including valueType
					// 0 after a failed getType.
					stringEditor = new StringCellEditor(
							wizardPage, mAttributesTable.getTableTree(), attrName);
					editor = stringEditor;
					break;
				}
				// Returns null only when the operator column has no options, so that cell is not
				// editable.
				return editor;
			}
		});

		// Initialize the input to this view
		mAttributesTable.setInput(mAttributeList.getAttributes());
	}
	
	/**
	 * Internal content provider for the table for values editor
	 *
	 */
	class ElementsTableContentProvider implements ITreeContentProvider
	{
		/**
		 * This is the list of the elements that will be displayed in the table/tree
		 */
		private ArrayList<Attribute> mElements;
		
		/**
		 * Return all elements being edited.
		 */
		public Object[] getElements(Object parent) 
		{
			// Rebuilds the list on every call and reuses the same list object. Rows come from
			// mAttributeList rather than from the parent argument.
			if (mElements != null) {
				mElements.clear();
			} else {
				mElements = new ArrayList<Attribute>();
			}
			// Besides collecting rows, addElements records each shown attribute's name and type in
			// the page's maps.
			addElements(mAttributeList.getAttributes().toArray());
			// Sorts rows by name, ignoring case. If either name throws CoreException, the pair
			// compares as equal.
			Collections.sort(mElements, new Comparator<Object>() {
					public int compare(Object o1, Object o2) {
						Attribute attr1 = (Attribute) o1;
						Attribute attr2 = (Attribute) o2;
						int retValue = -1;
						try {
							retValue = attr1.getName().compareToIgnoreCase(attr2.getName());
						} catch (CoreException e) {
							retValue = 0;
						}
						return retValue;
					}
				});
			return mElements.toArray();
		}

		public void dispose() 
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
		{
			// Revalidates whenever the input changes. Right after construction both maps are
			// empty, so the page stays incomplete.
			setPageComplete(validatePage());
		}

		private void addElements(Object[] elements)
		{
			for (int index=0; index<elements.length; index++) {
				Attribute attr = (Attribute) elements[index];
				// Attributes rejected by allowedForQBE get no row and no entry in the name or type
				// maps.
				if (allowedForQBE(attr)) {
					mElements.add(attr);
					try {
						// Put it in the attributeNames map
						mAttributeNames.put(attr.getName(), attr.getName());
						// Example: an attribute whose member type is non-zero is stored with that
						// member type; one whose member type is 0 is stored with getType().
						if (attr.getMemberType() != 0) {
							mAttributeTypes.put(attr.getName(), attr.getMemberType());
						} else
							mAttributeTypes.put(attr.getName(), attr.getType());
					} catch (CoreException ex) {}
				}
			}
		}

		public Object getParent(Object child) 
		{
			IPredicateElement element = (IPredicateElement) child;
			return element.getParentElement();
		}

		public Object[] getChildren(Object parent) 
		{
			// Only reference attributes are expanded. Their children pass the same QBE filter, are
			// recorded in the maps and are sorted case-insensitively like the top-level rows.
			if (parent instanceof RefAttribute) { 
				RefAttribute parentElement = (RefAttribute) parent;
				List<Attribute> childrenToBeReturned = new ArrayList<Attribute>();
				
				parentElement.getAttributesWithSubscriptsInPath();

				Object[] children = parentElement.getChildren().toArray();
				for (int i=0; i<children.length; i++) {
					Attribute child = (Attribute) children[i];
					if (allowedForQBE(child)) {
						childrenToBeReturned.add(child);
						try {
							// Put it in the attributeNames map
							mAttributeNames.put(child.getName(), child.getName());
							// The type is recorded first; a reference collection with a non-zero
							// member type then overwrites it with that member type.
							mAttributeTypes.put(child.getName(), child.getType());
							if (child.isRefCollection()) {
								if (child.getMemberType() != 0) {
									mAttributeTypes.put(child.getName(), child.getMemberType());
								}
							} else
								mAttributeTypes.put(child.getName(), child.getType());							
						} catch (CoreException ex) {}
						
					}
				}
				Collections.sort(childrenToBeReturned, new Comparator<Attribute>() {
						public int compare(Attribute o1, Attribute o2) {
							Attribute attr1 = o1;
							Attribute attr2 = o2;
							int retValue = -1;
							try {
								retValue = attr1.getName().compareToIgnoreCase(attr2.getName());
							} catch (CoreException e) {
								retValue = 0;
							}
							return retValue;
						}
					});
				return childrenToBeReturned.toArray();
			}  
			// Non-reference elements return null rather than an empty array; hasChildren reports
			// false for them.
			return null;
		}

		private void setSubscriptIndexInPath(Attribute startWithAttribute, Map toManyIndexes) {
			Attribute attr = startWithAttribute;
			while (attr != null) {
				if (attr instanceof ToManyAttribute) {
					try {
						if (toManyIndexes != null && toManyIndexes.get(attr.getName())instanceof String && ((String)toManyIndexes.get(attr.getName())).length() > 0) {
							attr.setArrayIndex(Long.parseLong((String) toManyIndexes.get(attr.getName())));
						}
					} catch (CoreException e) {
					}
				}
				attr = attr.getPrevious();
			}
			
		}
		
		/**
		 * Must agree with getChildren: only a RefAttribute can show an expand control.
		 */
		public boolean hasChildren(Object parent) 
		{
			if (parent instanceof RefAttribute) {
				return ((RefAttribute) parent).hasChildren();
			}
			return false;
		}
	}
	
	/**
	 * Internal label provider for the table for values editor
	 *
	 */
	class ElementsTableLabelProvider extends CellLabelProvider implements ITableLabelProvider 
	{
		/**
		 * No column has an icon.
		 */
		public Image getColumnImage(Object obj, int index) 
		{
			return null;
		}
			
		/**
		 * Text is read from the maps on each call, so refreshing a row after modify shows the
		 * newly chosen operator or value.
		 */
		public String getColumnText(Object obj, int index) 
		{
			if (obj instanceof Attribute) {
				Attribute element = (Attribute) obj;
				String value = null;
				switch (index) {
					case NAME_COL:
						try {
							return element.getDisplayedName();
						} catch (CoreException ex) {
							return "";
						}
					case TYPE_COL:
						// Collection attributes show their displayed description; all others show
						// their plain description.
						if (element instanceof CollectionAttribute) {
							return ((CollectionAttribute) element).getDisplayedDescription();
						}
						return element.getDescription();
					// An attribute with no operator chosen, or whose name cannot be read, shows an
					// empty cell.
					case OPERATOR_COL:
						String qualifier = null;
						try {
							qualifier = (String) mAttributeOperators.get(element.getName()); 
						} catch (CoreException e) {
						}
						if (qualifier == null) {
							qualifier = "";
						}
						return qualifier;
					case VALUE_COL:
						value = null;
						try {
							value = (String) getAttributeValues().get(element.getName());
						} catch (CoreException e) {
						}
						if (value == null) {
							value = "";
						}
						return value;
				}
			}
			return "";
		}

		public String getToolTipText(Object element) {
		    return "Tooltip (" + element + ")";
		}
		
		public void update(ViewerCell cell) {
		    cell.setText(cell.getElement().toString());
		}		
	}
	
	/**
	 * Sets the value to the attribute
	 *
	 */
	class TableCellModifier implements ICellModifier 
	{
		/**
		 * Embedded attributes are never editable. Operator and value are editable only when the
		 * attribute has at least one operator option, and value also needs a type other than
		 * oocQNoDataType; name and type are never editable.
		 */
		public boolean canModify(Object element, String property) 
		{
			if (element instanceof EmbeddedAttribute)
				return false;
			
			Attribute attrElement = (Attribute) element;
			String[] options = attrElement.getOperatorComboOptions();
			
			boolean canModify = false;
			if (options != null && options.length > 0) {
				canModify = true;
			}
			if (element instanceof Attribute && property.equals(OPERATOR_LABEL))
				return canModify;
			if (element instanceof Attribute && 
					((Attribute) element).getType() != ooQDataType.oocQNoDataType.getCode() && 
					property.equals(VALUE_LABEL)) {
					return canModify;
			}
			return false;
		}

		public Object getValue(Object element, String property) 
		{
			// Any earlier error message is cleared each time an editor is opened on a cell.
			QBEWizardPage.this.setErrorMessage(null);
			try {
				String name = ((Attribute) element).getName();
				if (property.equals(NAME_LABEL)) {
					return mAttributeNames.get(name);
				} else if (property.equals(OPERATOR_LABEL)) {
					return mAttributeOperators.get(name);
				} else if (property.equals(VALUE_LABEL) && getAttributeValues().get(name) != null) {
					return getAttributeValues().get(name);
				}
			} catch (CoreException ex) {}
			// A value not yet given is handed to the editors as "", as the editor provider does.
			return "";
		}

		/**
		 * Operator combos report an Integer index, which is turned into that option's text. Value
		 * editors report either a String, stored as is, or an Integer from the boolean combo,
		 * turned into BOOL_OPTIONS text. Any other Integer is ignored.
		 */
		public void modify(Object element, String property, Object value) 
		{
			if (property.equals(OPERATOR_LABEL) && element instanceof Attribute) {
				Attribute attribute = (Attribute)element;
				try {
					String[] options = attribute.getOperatorComboOptions();
					// Example: options {"=", ">"} with value 1 stores ">" under the attribute's
					// name.
					mAttributeOperators.put(attribute.getName(), options[(Integer) value]);
				} catch (CoreException ex) {}
				setPageComplete(validatePage());
			} else if (property.equals(VALUE_LABEL) && element instanceof Attribute) {
				Attribute attribute = (Attribute) element;
				try {
					if (value instanceof String) {
						getAttributeValues().put(attribute.getName(), (String) value);
					} else if (value instanceof Integer) {
						int valueType = attribute.getType();
						// For JArray or collection attributes, the member type decides whether the
						// Integer is a boolean choice.
						if (attribute instanceof JArrayAttribute || (valueType & IPredicateElement.COLLECTION) != 0) {
							valueType = attribute.getMemberType();
						}
						// boolean
						if ((valueType & IPredicateElement.BOOLEAN) != 0) {
							getAttributeValues().put(attribute.getName(), ROComboBoxCellEditor.BOOL_OPTIONS[(Integer)value]);
						}
					}
				} catch (CoreException ex) {}
				setPageComplete(validatePage());
			}
	
			// The row is refreshed for every property, even one this modifier ignores.
			mAttributesTable.refresh(element);
		}
	}

	/**
	 * @return Returns the attributeNames.
	 */
	public Map<String, String> getAttributeNames() 
	{
		// Returns the live map, so changes made by callers show up in the table and in validation.
		return mAttributeNames;
	}

	/**
	 * @return Returns the mAttributeTypes.
	 */
	public Map<String, Integer> getAttributeTypes() 
	{
		return mAttributeTypes;
	}

	/**
	 * @return Returns the attributeOperators.
	 */
	public Map<String, String> getAttributeOperators() 
	{
		return mAttributeOperators;
	}
	
	/**
	 * @return Returns the attributeValues.
	 */
	public Map<String, String> getAttributeValues() 
	{
		return mAttributeValues;
	}

	/**
	 * Replaces the stored text rather than appending to it.
	 */
	public void setSimplePredText(String predText) {
		mSimplePredText.setLength(0);
		mSimplePredText.append(predText);
	}

	public String getSimplePredText() {
		return mSimplePredText.toString();
	}

	/**
	 * The page is complete only when at least one non-empty value exists, every non-empty value
	 * has a non-empty operator, and every non-empty operator has a non-empty value. Example:
	 * values {a:"5"} with operators {a:"="} gives true; values {a:"5"} with no operators fails in
	 * the first loop; operator {a:"="} with value "" fails in the second loop; two empty maps give
	 * false.
	 */
	private boolean validatePage() 
	{
		// if there is a value then must have an operator
		boolean hasValues = false;
		boolean hasOperators = false;
		Iterator<Map.Entry<String, String>> i = getAttributeValues().entrySet().iterator();
		// Both iterators are created before either loop runs. This is sound because nothing
		// changes the maps during validation.
		Iterator<Map.Entry<String, String>> j = getAttributeOperators().entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> entry = i.next();
			String value = (String)entry.getValue();
			String operator = (String)getAttributeOperators().get(entry.getKey());
			if (value != null && value.length() > 0) {
				hasValues = true;
				if (operator != null && operator.length() != 0) {
					// it's OK
				} else {
					return false;
				}
			}
		}
		while (j.hasNext()) {
			Map.Entry<String, String> entry = j.next();
			String value = (String) getAttributeValues().get(entry.getKey());
			String operator = (String)entry.getValue();
			if (operator != null && operator.length() > 0) {
				hasOperators = true;
				if (value != null && value.length() != 0) {
					// it's OK
				} else {
					return false;
				}
			}
		}
		// Once the first loop has found a value, that value has a matching operator, so the second
		// loop always sets hasOperators as well.
		if (hasValues && hasOperators)
			return true;
		return false;
	}
	
	/**
	 * Character-array attributes are kept out of the table; every other attribute kind is allowed.
	 */
	private boolean allowedForQBE(Attribute attr) {
		if (attr instanceof CharArrayAttribute) {
			return false;
		}
		
		return true;
	}

}
