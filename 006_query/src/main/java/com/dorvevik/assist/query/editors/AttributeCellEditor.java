package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.wizards.IEditAttributeValueWizardPage;

import java.util.Map;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for the value and operator cells of an attribute-value wizard page. Both maps are
 * keyed by element name. A row counts as filled only when both its operator and its value are
 * non-empty.
 */
public abstract class AttributeCellEditor extends TextCellEditor {

	protected String mElementName;
	protected IEditAttributeValueWizardPage mWizardPage;
	
	protected Map<String, String> mAttributeValues = null;
	protected Map<String, String> mAttributeOperators = null;

	// this is true if the other rows are either all empty or all have both an operator and a value
	protected boolean mPageStatus = false;
	// this is true if all rows except current row have no operators or values
	protected boolean mOtherRowsEmpty = false;

	public AttributeCellEditor (IEditAttributeValueWizardPage wizardPage, Composite parent, String elementName) {

		super(parent);
		mElementName = elementName;
		mWizardPage = wizardPage;
			
		// The other rows are checked only once, here at construction. Later edits to other rows do
		// not change mPageStatus or mOtherRowsEmpty for this editor.
		mAttributeValues = mWizardPage.getAttributeValues();
		mAttributeOperators = mWizardPage.getAttributeOperators();

			// this is used to determine if the other rows on the value page are consistent.
		mPageStatus = validateOtherRows(elementName);			
	}		
	
	protected Map<String, String> getAttributeOperators() {
		return mAttributeOperators;
	}
	protected Map<String, String> getAttributeValues() {
		return mAttributeValues;
	}

	
	/**
	 * A null map, a missing entry and an empty string all count as no operator.
	 */
	protected boolean hasOperator(String elementName) {
		if (getAttributeOperators() == null)
			return false;
		String op = getAttributeOperators().get(elementName);
		if (op != null && op.length() > 0) {
			return true;
		}
		return false;
	}
	
	protected boolean hasValue(String elementName) {
		if (getAttributeValues() == null)
			return false;
		String val = getAttributeValues().get(elementName);
		if (val != null && val.length() > 0) {
			return true;
		}
		return false;
	}
	
	// Validate content of other rows in the page.
	// Return TRUE if elements with non-blank value have corresponding non-blank operator
	//		AND elements with non-blank operator have corresponding non-blank value
	private boolean validateOtherRows(String currentElementName) {
		
			// These flags indicate if we have found attributes with values and operators in any of the other rows.
		boolean hasValues = false;
		boolean hasOperators = false;
		
			// First make sure all rows with attributes have operators
		if (getAttributeValues() != null && getAttributeOperators() != null) {
			// Both maps are needed for either pass. If either map is null, the other rows count as
			// empty.
			for (Map.Entry<String, String> entry : getAttributeValues().entrySet()) {
				String name = entry.getKey();
					// Ignore rows for the attribute that is currently being edited.
				if (!name.equals(currentElementName)) {
					String value = entry.getValue().trim();
					String operator = getAttributeOperators().get(entry.getKey());
					if (value != null && value.length() > 0) {
						hasValues = true;
						if (operator == null || operator.length() == 0) {
							// value without an operator
							return false;
						}
					}
				}
			}
			
				// Now make sure all rows with operators have attributes
			for (Map.Entry<String, String> entry : getAttributeOperators().entrySet()) {
				String name = entry.getKey();
					// Ignore rows for the attribute that is currently being edited.
				if (!name.equals(currentElementName)) {
					String value = getAttributeValues().get(entry.getKey());
					String operator = entry.getValue();
					if (operator != null && operator.length() > 0) {
						hasOperators = true;
						if (value == null || value.length() == 0) {
								// operator without a value
							return false;
						}
					}
				}
			}
		}
		
			// This is to see if the other rows are entirely clean.
		if (!hasValues && !hasOperators) {
			// This is the only place mOtherRowsEmpty becomes true.
			mOtherRowsEmpty = true;
			return true;
		}
		
			// we don't want to allow half-populated rows
		if (hasValues && hasOperators)
			return true;
		
		// This is reached, for example, when another row has operator "2" and value "  ". The
		// first pass trims that value to empty, but the second pass counts the operator.
		return false;
	}
	
	/**
	 * Runs on each value edit. It shows the validator's message, stores the value and recomputes
	 * page completion. The page can only be complete if the other rows were consistent at
	 * construction.
	 */
	protected void onEditValueCell() {
		
		// check for validator
		String errorMsg = null;
		if (this.getValidator() != null) {
			errorMsg = this.getValidator().isValid(this.doGetValue());
		}
	
		mWizardPage.setErrorMessage(errorMsg);
		
		boolean pageComplete = false;
		
		if (mPageStatus) {
			
			String newValue = null;
			if (this.doGetValue() instanceof String)
				newValue = ((String)doGetValue()).trim();
		 	else if (this.doGetValue() instanceof Integer) {
		 		// A combo cell yields an index, which is mapped to its label through BOOL_OPTIONS.
		 		// The index must therefore lie within that array.
		 		newValue = ROComboBoxCellEditor.BOOL_OPTIONS[((Integer)doGetValue()).intValue()];
		 	}
			
			if (mWizardPage.getAttributeValues() != null && 
					newValue instanceof String && 
					(isValueValid() || newValue.length() == 0)) {
				// Empty values are stored as well, so clearing the cell clears the row. Invalid
				// non-empty values are not stored.
				mWizardPage.getAttributeValues().put(mElementName, newValue.trim());
			}
			
			// set pageComplete status only if page is otherwise 'clean'
			if (newValue == null || newValue.length() == 0) {
				// With an empty value, the page is complete only if other rows hold data and this
				// row has no operator. If all other rows are empty, the page stays incomplete.
				if (!mOtherRowsEmpty) {
					pageComplete = !hasOperator(mElementName);
				}
			}
			else {
				if (getAttributeOperators() != null)
					pageComplete = isValueValid() && hasOperator(mElementName);
				else
					pageComplete = isValueValid();
			}
		}
		mWizardPage.setPageComplete(pageComplete);
	}

	
	/**
	 * Runs on each operator selection. The selected index is stored as a string, so index 2
	 * becomes "2".
	 */
	protected void onEditOperatorCell() {
     
    boolean pageComplete = false;

	  	if (mPageStatus) {
	  		
	  	 Integer newValue = ((Integer)doGetValue());
	      
	     if (newValue != null) {
	  	 		// now set value in the model that was sent for this attribute
	         mWizardPage.getAttributeOperators().put(mElementName, newValue.toString());
	     }
	      
	      // Index 0 counts as no operator.
	      if (newValue != null && newValue.intValue() != 0) {
	      	if (getAttributeValues() != null)
	      	  pageComplete = isValueValid() && hasValue(mElementName);
	      	else
	      	  pageComplete = isValueValid();
	      }
	      else {
	      	// next set pageComplete status only if page is otherwise 'clean'
				if (!mOtherRowsEmpty) {
					// With no operator, the page is complete only if other rows hold data and
					// this row has no value.
					if (getAttributeValues() != null) {
						pageComplete = !hasValue(mElementName);
					}
				}
	      }
	  	}
   
	  mWizardPage.setPageComplete(pageComplete);
	}
}
