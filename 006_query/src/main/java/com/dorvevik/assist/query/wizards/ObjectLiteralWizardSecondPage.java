/*
 * Shows the attributes of a chosen class in a three-column table tree (name, type, value) and
 * records the user's edits in three public maps keyed by each attribute's getName(). setClassName
 * must run after createControl: it rebuilds the attribute list from the current project's schema
 * and passes it to the table. As rows and reference children are expanded, the content provider
 * fills the name and type maps. The cell modifier writes renamed names and entered values. Each
 * input change, and each stored value, recomputes page completion through validatePage, and
 * callers read the results through the map getters.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.ICellEditorProvider;
import com.dorvevik.assist.core.ui.ROComboBoxCellEditor;
import com.dorvevik.assist.core.ui.TableTreeContainer;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.query.editors.DateTimeCellEditor;
import com.dorvevik.assist.query.editors.FloatCellEditor;
import com.dorvevik.assist.query.editors.GeneralQuerySection;
import com.dorvevik.assist.query.editors.IntegerCellEditor;
import com.dorvevik.assist.query.editors.StringCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.attributes.CharArrayAttribute;
import com.dorvevik.assist.query.predicate.attributes.CollectionAttribute;
import com.dorvevik.assist.query.predicate.attributes.RefAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ObjectLiteralWizardSecondPage extends LiteralWizardPage implements IEditAttributeValueWizardPage {

	/**
	 * Column indexes used by the cell editor provider; their order matches the addColumn calls and
	 * the column property array.
	 */
	private static final int NAME_COL = 0;
	private static final int TYPE_COL = 1;
	private static final int VALUE_COL = 2;
	private static final String NAME_LABEL = "name";
	private static final String TYPE_LABEL = "type";
	private static final String VALUE_LABEL = "value";
	/**
	 * Choices offered by the read-only combo for boolean values, in this display order.
	 */
	private static final String[] BOOL_OPTIONS = { "false", "true" };
	// UI elements
	private TableTreeViewer mAttributesTable;
	private String mClassName;
	private AttributeList mAttributeList;
	
	/**
	 * Maps an attribute's schema name to the name the user wants. The content provider seeds each
	 * entry with the schema name itself, and the name column editor can replace it.
	 */
	public Map<String, String> mAttributeNames = new HashMap<String, String>();
	/**
	 * Holds only non-empty string values typed by the user, keyed by schema name. Page completion
	 * requires at least one entry here.
	 */
	public Map<String, String> mAttributeValues = new HashMap<String, String>();
	/**
	 * Maps an attribute's schema name to its getType() code, recorded as rows and reference
	 * children are listed.
	 */
	public Map<String, Integer> mAttributeTypes = new HashMap<String, Integer>();

	public ObjectLiteralWizardSecondPage(Predicate predicate) {
		super("ObjectLiteral");
		setPageComplete(false);
		setTitle(MessageUtil.getString("ObjectLiteralWizardPage2.title"));
		setDescription(MessageUtil.getString("ObjectLiteralWizardPage2.description"));
	}
	
	/**
	 * Must be called after createControl, because it feeds mAttributesTable directly.
	 */
	public void setClassName(String className) {
		// classname has been selected
		if (!className.equals(mClassName)) {
			mAttributeNames.clear();
			mAttributeValues.clear();
			mAttributeTypes.clear();
		}
		mClassName = className;

		IModelComponent fdProject = ConnectionManager.getCurrentProject();

		// this creates the attribute list for the class
		try {
			// Takes the first child of the project's first child and casts it, so the project must
			// have that nesting and a SchemaDomComponent in that position.
			SchemaDomComponent schema = (SchemaDomComponent) fdProject.getChildren(true)[0].getChildren(true)[0];
			if (mAttributeList != null) {
				// Clears the previous list before it is replaced, so a list the table still holds
				// is emptied too.
				mAttributeList.clear();
			}
			mAttributeList = AttributeList.createAttributeList(mClassName, GeneralQuerySection.getShapes(schema),
					null, 0);
			setErrorMessage(null);
		} catch (CoreException e) {
			mAttributeList = null;
			mAttributesTable.setInput(null);
			setErrorMessage(e.getMessage());
			return;
		}
		// Setting the input makes the content provider call inputChanged, which recomputes page
		// completion for the new class.
		mAttributesTable.setInput(mAttributeList.getAttributes());
	}

	public String getInitialSelectedClass() {
		return null;
	}

	public String getPredicateText() {
		return "";
	}

	/**
	 * The same 300 is used as the table container's heightHint in addAttributesTable.
	 */
	public int getTableHeight() {
		return 300;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Moves keyboard focus to the attribute table each time the page is shown.
			mAttributesTable.getTableTree().setFocus();
		}
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		setControl(composite);
		composite.setLayout(new GridLayout(1, false));

		addAttributesTable(composite);
	}

	private void addAttributesTable(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(MessageUtil.getString("ObjectLiteralWizardPage2.attributes"));

		TableTreeContainer tableContainer = new TableTreeContainer(group, SWT.NONE, SWT.DEFAULT);
		GridData gd = new GridData();
		gd.widthHint = 600;
		gd.heightHint = 300;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		tableContainer.setLayoutData(gd);

		mAttributesTable = new TableTreeViewer(tableContainer,
				SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		tableContainer.setTable(mAttributesTable.getTableTree());

		mAttributesTable.setLabelProvider(new ElementsTableLabelProvider());
		mAttributesTable.setContentProvider(new ElementsTableContentProvider());
		mAttributesTable.getTableTree().setHeaderVisible(true);
		mAttributesTable.getTableTree().setLinesVisible(true);
		tableContainer.addColumn(MessageUtil.getString("ObjectLiteralWizardPage2.attributeName"), 60, 100, true);
		tableContainer.addColumn(MessageUtil.getString("ObjectLiteralWizardPage2.attributeType"), 10, 100, true);
		tableContainer.addColumn(MessageUtil.getString("ObjectLiteralWizardPage2.attributeValue"), 40, 100, true);

		// These property strings are what TableCellModifier receives. canModify compares them
		// against the literals "name" and "value", so renaming a label constant would disable
		// editing in that column.
		mAttributesTable.setColumnProperties(new String[] { NAME_LABEL, TYPE_LABEL, VALUE_LABEL });
		mAttributesTable.setCellModifier(new TableCellModifier());

		// Captured for the anonymous provider, which passes the page to the string and numeric
		// cell editors.
		IEditAttributeValueWizardPage wizardPage = this;
		mAttributesTable.setCellEditorProvider(new ICellEditorProvider() {
			public CellEditor getCellEditor(int columnNum, Object element) {
				String attrName = null;
				CellEditor editor;
				try {
					attrName = ((Attribute) element).getName();
				} catch (CoreException ex) {
				}
				switch (columnNum) {
				case NAME_COL: {
					editor = new StringCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
					return editor;
				}
				// The type column is never editable.
				case TYPE_COL:
					return null;

				case VALUE_COL:
					if (element instanceof Attribute) {
						Attribute attrElement = (Attribute) element;
						int valueType = attrElement.getType();
						// Reference attributes are checked before any type bit, so they always get
						// a string editor whatever their type code.
						if (attrElement instanceof RefAttribute) {
							RefAttribute refAttr = (RefAttribute) element;
							String nameSpace = refAttr.getReferencedClassNamespace();
							if (nameSpace == null) {
								nameSpace = "Default";
							}
							editor = new StringCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
							return editor;
						}
						// Type flags are tested in this fixed order and the first set bit wins. A
						// code carrying both the STRING and INTEGER bits, for example, gets the
						// string editor.
						if ((valueType & IPredicateElement.STRING) != 0) {
							editor = new StringCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
							return editor;
						}
						if ((valueType & IPredicateElement.INTEGER) != 0) {
							editor = new IntegerCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
							return editor;
						}
						if ((valueType & IPredicateElement.FLOAT) != 0) {
							editor = new FloatCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
							return editor;
						}
						if ((valueType & IPredicateElement.BOOLEAN) != 0) {
							// Boolean values are picked from BOOL_OPTIONS and cannot be typed
							// freely.
							editor = new ROComboBoxCellEditor(mAttributesTable.getTableTree(), BOOL_OPTIONS);
							return editor;
						}
						if ((valueType & IPredicateElement.DATE) != 0) {
							// The DATE, DATE_TIME and TIME branches build the same editor. They
							// differ only in the message keys and pass the full type code through.
							editor = new DateTimeCellEditor(mAttributesTable.getTableTree());
							((DateTimeCellEditor) editor).setup((IPredicateElement) element, "value", "",
									MessageUtil.getString("DateTimeEditWizard.DateTitle"),
									MessageUtil.getString("DateTimeEditWizardPage.DateTitle"),
									MessageUtil.getString("DateTimeEditWizardPage.DateDescription"), valueType);
							return editor;
						}
						if ((valueType & IPredicateElement.DATE_TIME) != 0) {
							editor = new DateTimeCellEditor(mAttributesTable.getTableTree());
							((DateTimeCellEditor) editor).setup((IPredicateElement) element, "value", "",
									MessageUtil.getString("DateTimeEditWizard.DateTimeTitle"),
									MessageUtil.getString("DateTimeEditWizardPage.DateTimeTitle"),
									MessageUtil.getString("DateTimeEditWizardPage.DateTimeDescription"), valueType);
							return editor;
						}
						if ((valueType & IPredicateElement.TIME) != 0) {
							editor = new DateTimeCellEditor(mAttributesTable.getTableTree());
							((DateTimeCellEditor) editor).setup((IPredicateElement) element, "value", "",
									MessageUtil.getString("DateTimeEditWizard.TimeTitle"),
									MessageUtil.getString("DateTimeEditWizardPage.TimeTitle"),
									MessageUtil.getString("DateTimeEditWizardPage.TimeDescription"), valueType);
							return editor;
						}
						if ((valueType & IPredicateElement.INTERVAL) != 0) {
							editor = new StringCellEditor(wizardPage, mAttributesTable.getTableTree(), attrName);
							return editor;
						}
						// An attribute whose type matches none of the flags above still gets a
						// plain text editor.
						return new TextCellEditor(mAttributesTable.getTableTree());
					}
					// A value-column element that is not an Attribute gets no editor.
					break;
				}
				return null;
			}

		});
	}

	class ElementsTableContentProvider implements ITreeContentProvider {
		private ArrayList<Attribute> mElements;

		/**
		 * The parent argument is ignored. The row list is rebuilt from mAttributeList on every
		 * call, reusing one ArrayList.
		 */
		public Object[] getElements(Object parent) {
			if (mElements != null) {
				mElements.clear();
			} else {
				mElements = new ArrayList<Attribute>();
			}
			addElements(mAttributeList.getAttributes().toArray());
			return mElements.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Any input change, including the null input set after a schema error, re-runs
			// validatePage.
			setPageComplete(validatePage());
		}

		private void addElements(Object[] elements) {
			for (int index = 0; index < elements.length; index++) {
				Attribute attr = (Attribute) elements[index];
				// CharArrayAttribute entries are neither shown as rows nor recorded in the maps.
				if (!(attr instanceof CharArrayAttribute)) {
					mElements.add(attr);
					try {
						// Registers every listed attribute under its own name, so
						// getAttributeNames and getAttributeTypes include rows the user never
						// edited.
						mAttributeNames.put(attr.getName(), attr.getName());
						mAttributeTypes.put(attr.getName(), attr.getType());
					} catch (CoreException ex) {
					}
				}
			}
		}

		public Object getParent(Object child) {
			IPredicateElement element = (IPredicateElement) child;
			return element.getParentElement();
		}

		/**
		 * Children of a reference attribute are listed directly from it and are also registered in
		 * the name and type maps, keyed by their own getName().
		 */
		public Object[] getChildren(Object parent) {
			if (parent instanceof RefAttribute) {
				RefAttribute parentElement = (RefAttribute) parent;
				Object[] children = parentElement.getChildren().toArray();
				for (int i = 0;i < children.length; i++) {
					Attribute child = (Attribute) children[i];
					try {
						mAttributeNames.put(child.getName(), child.getName());
						mAttributeTypes.put(child.getName(), child.getType());
					} catch (CoreException ex) {
					}
				}
				return children;
			}
			return null;
		}

		public boolean hasChildren(Object parent) {
			// Only reference attributes can be expanded.
			if (parent instanceof RefAttribute) {
				return ((RefAttribute) parent).hasChildren();
			}
			return false;
		}
	}

	class ElementsTableLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object obj, int index) {
			return null;
		}

		public String getColumnText(Object obj, int index) {
			if (obj instanceof Attribute) {
				Attribute element = (Attribute) obj;
				switch (index) {
				case 0: {
					try {
						return element.getName();
					} catch (CoreException ex) {
						return "";
					}
				}
				case 1:
					// Collection attributes show their displayed description, while other
					// attributes show the plain description.
					if (element instanceof CollectionAttribute) {
						return ((CollectionAttribute) element).getDisplayedDescription();
					} else {
						return element.getDescription();
					}
				case 2: {
					// Shows the value stored for this attribute, or blank if none has been entered
					// or the name lookup fails.
					String value = null;
					try {
						value = mAttributeValues.get(element.getName());
					} catch (CoreException e) {
					}
					if (value == null) {
						value = "";
					}
					return value;
				}
				case 3: {
					return "";
				}
				}
				return "";
			}
			return "";
		}
	}

	/**
	 * Connects the name and value columns to mAttributeNames and mAttributeValues.
	 */
	class TableCellModifier implements ICellModifier {

		public TableCellModifier() {
		}

		public boolean canModify(Object element, String property) {
			// The value column is editable for any attribute whose type is not the no-data-type
			// code. The name column is editable only when the attribute has at least one
			// subscripted attribute in its path.
			if ((element instanceof Attribute) && ((Attribute) element).getType() != ooQDataType.oocQNoDataType.getCode()
					&& property.equals("value")) {
				return true;
			}
			if (element instanceof Attribute) {
				Attribute attrib = (Attribute) element;
				if (attrib.getAttributesWithSubscriptsInPath().size() > 0 && property.equals("name")) {
					return true;
				}
			}
			return false;
		}

		public Object getValue(Object element, String property) {
			// Clears any earlier error message whenever a cell starts editing.
			setErrorMessage(null);
			try {
				String name = ((Attribute) element).getName();
				// Returns the stored name or value, or an empty string when there is none. The
				// empty string also covers a failed name lookup.
				if (property.equals(NAME_LABEL)) {
					if(mAttributeNames.get(name) != null) {
						return mAttributeNames.get(name);
					} else {
						return "";
					}
				} else if (property.equals(VALUE_LABEL)) {
					if(mAttributeValues.get(name) != null) {
						return mAttributeValues.get(name);
					} else {
						return "";
					}
				} else {
					return "";
				}
			} catch (CoreException ex) {
				return "";
			}
		}

		public void modify(Object element, String property, Object value) {
			if(property.equals(NAME_LABEL) && (element instanceof Attribute)) {
				Attribute attribute = (Attribute)element;
				// Empty strings and non-String values are ignored, so clearing a cell leaves the
				// previous entry in place.
				if(value instanceof String && ((String)value).length() > 0) {
				try {
					mAttributeNames.put(attribute.getName(), (String)value);
				} catch (CoreException e) {}
				}
			}
			if (property.equals(VALUE_LABEL) && (element instanceof Attribute)) {
				Attribute attribute = (Attribute)element;
				if(value instanceof String && ((String)value).length() > 0) {
					try {
						mAttributeValues.put(attribute.getName(), (String)value);
					} catch (CoreException e) {}
					// Completion is recomputed only after a value is stored.
					setPageComplete(validatePage());
				}
			}
			// Refresh the row so it shows the new values
			mAttributesTable.refresh(element);
		}
	}

	/**
	 * Return the attribute names defined in the page
	 */
	public Map<String, String> getAttributeNames() {
		// Returns the field itself, so changes made by the caller alter the page's state.
		return mAttributeNames;
	}
	
	/**
	 * Return the datatypes for the attribute values defined in the page
	 */
	public Map<String, Integer> getAttributeTypes() {
		// Returns the field itself, so changes made by the caller alter the page's state.
		return mAttributeTypes;
	}

	/**
	 * Verify the values that have been set
	 * The attribute names may have [] appended for subscripts, this is invalid.
	 *
	 */
	private boolean validatePage() {
		// Every attribute that has a value is checked against its entry in mAttributeNames. For
		// example, with values {"items[]":"5"}, the page stays incomplete while the name is still
		// "items[]", and becomes complete once the name is edited to "items[0]".
		if (!mAttributeValues.isEmpty()) {
			for (Map.Entry<String, String> attr : mAttributeValues.entrySet())
			{
			    String name = attr.getKey();
			    String newName = mAttributeNames.get(name);
			    // if the new name has brackets on it, we don't allow it
			    int indexOfBrackets = newName.indexOf("[]");
			    if (indexOfBrackets != -1) {
			    	return false;
			    }
			}
			return true;
		} else {
			// With no values entered, the page is never complete.
			return false;
		}
	}

	public Map<String, String> getAttributeValues() {
		return mAttributeValues;
	}

	public Map<String, String> getAttributeOperators() {
		// This page collects no operators.
		return null;
	}
}
