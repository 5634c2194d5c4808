/*
 * Shows the bind variables of a VariableList in a three-column table of name, type and value, and
 * lets the user edit only the value column. The content provider lists the variables and the label
 * provider reads values back from the list. The cell editor provider picks an editor from the
 * variable's data type, and the cell modifier stores the edited text in both the element and the
 * list. The page is complete only while the list reports all variables set, and this is re-checked
 * after every value edit.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.ui.ICellEditorProvider;
import com.dorvevik.assist.core.ui.TableTreeContainer;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.core.util.StringUtil;
import com.dorvevik.assist.query.editors.ClassCellEditor;
import com.dorvevik.assist.query.editors.DateTimeCellEditor;
import com.dorvevik.assist.query.editors.FloatCellEditor;
import com.dorvevik.assist.query.editors.IntegerCellEditor;
import com.dorvevik.assist.query.editors.IntervalCellEditor;
import com.dorvevik.assist.query.editors.ROComboBoxCellEditor;
import com.dorvevik.assist.query.editors.StringCellEditor;
import com.dorvevik.assist.query.editors.ValueComboBoxCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.VariableElement;
import com.dorvevik.assist.query.predicate.attributes.VariableList;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/** 
 * Wizard page for entering the values of bind variables.
 */
public class BindVariablesWizardPage extends WizardPage implements IEditAttributeValueWizardPage
{
    /**
     * Column indexes shared by the label provider, the cell editor provider and the column
     * property array; they must follow the order in which addBindVariablesTable adds the columns.
     */
    private static final int NAME_COL = 0;
    private static final int TYPE_COL = NAME_COL + 1;
    private static final int VALUE_COL = TYPE_COL + 1;
    
	private VariableList mVariableList;
	private TableTreeViewer mBindVariablesTable;
	
	public BindVariablesWizardPage(VariableList variableList)
	{
		super("BindVariables");
		
		mVariableList = variableList;
		
		setTitle(MessageUtil.getString("BindVariablesPage.title"));
		setDescription(MessageUtil.getString("BindVariablesPage.description"));
		// A list whose variables are already set lets the wizard finish before any edit.
		setPageComplete(mVariableList.areVariablesSet());
	}
	
	public void createControl(Composite parent)
	{	
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, false));
	
		addBindVariablesTable(composite);
		
		// setInput runs after the providers and column properties are set; the content provider
		// ignores the input object and reads mVariableList directly.
		mBindVariablesTable.setInput(mVariableList);
	}

	/****************************************************************************************************
	 * Bind variables.
	 ****************************************************************************************************/
	
	private void addBindVariablesTable(Composite composite)
	{	
        Group group = new Group(composite, SWT.NONE);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(MessageUtil.getString("BindVariablesPage.elements"));
        
        TableTreeContainer tableContainer = new TableTreeContainer(group, 0, -1);
        GridData gd = new GridData();
        // Size hints for the table area; FILL with grab lets it grow along with the dialog.
        gd.widthHint = 600;
        gd.heightHint = 300;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        tableContainer.setLayoutData(gd);

        mBindVariablesTable = new TableTreeViewer(tableContainer, SWT.BORDER |
                SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
        tableContainer.setTable(mBindVariablesTable.getTableTree());

        mBindVariablesTable.setLabelProvider(new ElementsTableLabelProvider());
        mBindVariablesTable.setContentProvider(new ElementsTableContentProvider());
        mBindVariablesTable.getTableTree().setHeaderVisible(true);
        mBindVariablesTable.getTableTree().setLinesVisible(true);
        
        tableContainer.addColumn(MessageUtil.getString("BindVariablesPage.name"), 40, 100, true); 
        tableContainer.addColumn(MessageUtil.getString("BindVariablesPage.type"), 10, 100, true); 
        tableContainer.addColumn(MessageUtil.getString("BindVariablesPage.value"), 60, 100, true); 
        
	   	// These names are the property strings the cell modifier receives. "value" is the only one
	   	// it accepts, so renaming it here stops editing unless TableCellModifier changes too.
	   	String[] columnNames = new String[3];
	   	columnNames[NAME_COL] = "name";
	   	columnNames[TYPE_COL] = "type";
	   	columnNames[VALUE_COL] = "value";
	   	
	   	mBindVariablesTable.setColumnProperties(columnNames);
	   	
	   	mBindVariablesTable.setCellModifier(new TableCellModifier());
	   	// Held in a local because inside the anonymous provider below, this refers to the provider
	   	// and not to the page, which several editors need.
	   	IEditAttributeValueWizardPage wizardPage = this;
	   	
	   	mBindVariablesTable.setCellEditorProvider(new ICellEditorProvider()
            {
                // Builds a new editor on every call. The name and type columns, and rows that are
                // not a VariableElement, get null.
                public CellEditor getCellEditor(int columnNum, Object element)
                {
                    CellEditor editor = null;
                    
                    switch (columnNum)
                    {
                        case NAME_COL:
                            {
                                editor = null;
                                break;
                            }
                            
                        case TYPE_COL:
                            {
                                editor = null;
                                break;
                            }
                            
                        case VALUE_COL:
                            {
                                if (element instanceof VariableElement) 
                                {
                                	VariableElement variElement = (VariableElement)element;
                                	int valueType = variElement.getDataType().getCode();
                                    String value = variElement.getValue();

                                    // The type code is tested bit by bit in a fixed order and the
                                    // first set bit wins, so a code with both the INTEGER and
                                    // FLOAT bits gets the integer editor.
                                    if ((valueType & IPredicateElement.INTEGER) != 0)
                                    {
                                        // The integer, float, string and boolean editors get the
                                        // page and the variable name. The class, date and interval
                                        // editors get the element and the "value" property through
                                        // setup instead.
                                        IntegerCellEditor integerEditor = new IntegerCellEditor(wizardPage, mBindVariablesTable.getTableTree(), variElement.getVariableName());
                                        editor = integerEditor;
                                    }
                                    else if ((valueType & IPredicateElement.FLOAT) != 0) 
                                    {
                                        FloatCellEditor floatEditor = new FloatCellEditor(wizardPage, mBindVariablesTable.getTableTree(), variElement.getVariableName());
                                        editor = floatEditor;
                                    }
                                    else if ((valueType & IPredicateElement.STRING) != 0) 
                                    {
                                        StringCellEditor stringEditor = new StringCellEditor(wizardPage, mBindVariablesTable.getTableTree(), variElement.getVariableName());
                                        editor = stringEditor;
                                    }
                                    else if ((valueType & IPredicateElement.BOOLEAN) != 0) 
                                    {
                                        // Preselects the option matching the current value, found
                                        // with StringUtil.findOptionIndex over BOOL_OPTIONS.
                                        int previousSelection = StringUtil.findOptionIndex(ROComboBoxCellEditor.BOOL_OPTIONS, value);

                                        ValueComboBoxCellEditor boolCellEditor =
                                                new ValueComboBoxCellEditor(wizardPage, mBindVariablesTable.getTableTree(),
                                                        ROComboBoxCellEditor.BOOL_OPTIONS, variElement.getVariableName(), previousSelection);

                                        editor = boolCellEditor;
                                    }
                                    else if ((valueType & IPredicateElement.CLASS) != 0)
                                    {
                                        ClassCellEditor classCellEditor = new ClassCellEditor(mBindVariablesTable.getTableTree());
                                        // "value" matches the column property the cell modifier
                                        // accepts.
                                        classCellEditor.setup((IPredicateElement)element, "value", value);
                                        editor = classCellEditor;
                                    }
                                    else if ((valueType & IPredicateElement.DATE) != 0)
                                    {
                                        DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mBindVariablesTable.getTableTree());
                                        // DATE, DATE_TIME and TIME share DateTimeCellEditor and
                                        // differ only in their titles; valueType is passed on as
                                        // is.
                                        dateTimeEditor.setup((IPredicateElement)element, "value", value,
                                                MessageUtil.getString("DateTimeEditWizard.DateTitle"),
                                                MessageUtil.getString("DateTimeEditWizardPage.DateTitle"),
                                                MessageUtil.getString("DateTimeEditWizardPage.DateDescription"), valueType);
                                        editor = dateTimeEditor;
                                    }
                                    else if ((valueType & IPredicateElement.DATE_TIME) != 0)
                                    {
                                        DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mBindVariablesTable.getTableTree());
                                        dateTimeEditor.setup((IPredicateElement)element, "value", value,
                                                MessageUtil.getString("DateTimeEditWizard.DateTimeTitle"),
                                                MessageUtil.getString("DateTimeEditWizardPage.DateTimeTitle"),
                                                MessageUtil.getString("DateTimeEditWizardPage.DateTimeDescription"), valueType);
                                        editor = dateTimeEditor;
                                    }
                                    else if ((valueType & IPredicateElement.TIME) != 0)
                                    {
                                        DateTimeCellEditor dateTimeEditor = new DateTimeCellEditor(mBindVariablesTable.getTableTree());
                                        dateTimeEditor.setup((IPredicateElement)element, "value", value,
                                                MessageUtil.getString("DateTimeEditWizard.TimeTitle"),
                                                MessageUtil.getString("DateTimeEditWizardPage.TimeTitle"),
                                                MessageUtil.getString("DateTimeEditWizardPage.TimeDescription"), valueType);
                                        editor = dateTimeEditor;
                                    }
                                    else if ((valueType & IPredicateElement.INTERVAL) != 0)
                                    {
                                        IntervalCellEditor intervalEditor = new IntervalCellEditor(mBindVariablesTable.getTableTree());
                                        // The interval editor reuses the time titles and
                                        // descriptions.
                                        intervalEditor.setup((IPredicateElement)element, "value", value,
                                                MessageUtil.getString("DateTimeEditWizard.TimeTitle"),
                                                MessageUtil.getString("DateTimeEditWizardPage.TimeTitle"),
                                                MessageUtil.getString("DateTimeEditWizardPage.TimeDescription"), valueType);
                                        editor = intervalEditor;
                                    }
                                    else
                                    {
                                        // Types with none of the checked bits fall back to a plain
                                        // text editor.
                                        editor =
                                                new TextCellEditor(mBindVariablesTable.getTableTree());
                                    }
                                }
                                break;
                            }
                            
                            default:
                            {
                                editor = null;
                                break;
                            }
                    }
                    
                    return editor;
                }
             });
	}
	
	class ElementsTableContentProvider implements ITreeContentProvider
	{
		/**
		 * Filled on the first getElements call and reused afterwards. inputChanged does not clear
		 * it, so variables added to the list later do not appear.
		 */
		private ArrayList<VariableElement> mElements;
		
		public Object[] getElements(Object parent)
		{
			if (mElements == null)
			{
			    mElements = new ArrayList<VariableElement>();
			    // Every variable must be a VariableElement, or the cast in addElements throws
			    // ClassCastException.
			    addElements(mVariableList.getVariables().toArray());
			}
			
			return mElements.toArray();
		}
		
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)	{}

		private void addElements(Object[] elements)
		{
            for (int index = 0; index < elements.length; index++)
            {
				mElements.add((VariableElement)elements[index]);
            }			
		}
		
        public Object getParent(Object child)
        {
            if (child instanceof VariableElement)
            {
                // Every variable row reports the viewer as its parent.
                return mBindVariablesTable;
            }
            
            return null;
        }
        
		public Object[] getChildren(Object parent)
		{
        	// No element is given children, and hasChildren is false for every variable row, so
        	// the rows are not expandable.
        	return null;
		}

        public boolean hasChildren(Object parent)
        {
            return !(parent instanceof VariableElement);
        }
	}
	
	class ElementsTableLabelProvider extends LabelProvider implements ITableLabelProvider 
	{
	    public Image getColumnImage(Object obj, int index) 
	    {
			return null;
	    }
	    
	    public String getColumnText(Object obj, int index) 
	    {
	    	if (obj instanceof VariableElement)
	    	{
	    		VariableElement element = (VariableElement)obj;
	        
		        switch (index) 
		        {
			        case NAME_COL:
			        	return element.getVariableName();
			        case TYPE_COL:
			        	return element.getDataType().getName();
			        case VALUE_COL:
			        {
			        	// The value column prefers the value stored in the list at the element's
			        	// index; the element's own value is used only when find returns -1.
			        	int ind = mVariableList.find(element);
			        	
			        	if (ind != -1)
			        	{
			        		return mVariableList.getValue(ind);
			        	}
			        	
			        	return element.getValue();
			        }			
			        default:
			            return "";
		        }
	    	}
	    	else
	    	{
	    		return "";
	    	}
	    }	    
	}
		
	class TableCellModifier implements ICellModifier
    {
    	/**
    	 * Only the value column of a variable row is editable, which matches the rows that get an
    	 * editor above.
    	 */
    	public boolean canModify(Object element, String property)
        {
            boolean ret = false;

            if (element instanceof VariableElement && property.equals("value"))
            {
            	ret = true;
            }

            return ret;
        }
        
        public Object getValue(Object element, String property)
        {
        	// Opening an editor clears any earlier error message on the page.
        	setErrorMessage(null);
        	
            String ret = "";
            
            if (property.equals("value") && element instanceof VariableElement)
            {
            	ret = ((VariableElement)element).getValue();
            }
            
            return ret;
        }
        
        public void modify(Object element, String property, Object value)
        {
        	if (property.equals("value") && element instanceof VariableElement)
        	{
        		VariableElement vari = (VariableElement)element;
        		
                // Text editors hand back a String, while combo editors hand back an Integer option
                // index. For a BOOLEAN variable that index is mapped through BOOL_OPTIONS, so 1
                // becomes BOOL_OPTIONS[1]; other integers are stored as their decimal text. Any
                // other value type leaves the element unchanged.
                if (value instanceof String)
                {
                	vari.setValue((String)value);
                }
                else if (value instanceof Integer)
                {
                	// Compared with == rather than as a bit, so only an exact BOOLEAN type takes
                	// this branch.
                	if (vari.getType() == IPredicateElement.BOOLEAN)
                	{
                		vari.setValue(ROComboBoxCellEditor.BOOL_OPTIONS[((Integer)value).intValue()]);
                	}
                	else
                	{
                		vari.setValue(value.toString());
                	}
                }
                // The edited element is written back into the list at its index, so the label
                // provider and areVariablesSet see the new value. An element the list cannot find
                // is changed only in place.
                int index = mVariableList.find(vari);
                
                if (index != -1)
                {
                	mVariableList.set(index, vari);
                }

            	// Completion is re-checked after every value edit.
            	setPageComplete(mVariableList.areVariablesSet());
        	}
        	
        	// Runs for every modify call, including ones for other properties, so the row is
        	// always redrawn.
        	mBindVariablesTable.refresh(element);
        }
    }

	/**
	 * Both getters of IEditAttributeValueWizardPage return null here; the entered values go into
	 * the VariableList instead.
	 */
	public Map<String, String> getAttributeOperators()
    {
	    return null;
    }

    public Map<String, String> getAttributeValues()
    {
        return null;
    }
}
