/*
 * Shows and edits a member's basic type and default value in a property panel, writing changes
 * back through model commands. A combo selection runs setBasicType. Typing in the default-value
 * field runs modifyText, which checks the text against the member's type and records the result in
 * mDefaultValueVerified. When the field loses focus, setDefaultValue writes the value only if that
 * check passed, and otherwise reloads the controls. refresh reads the type, the shape flags and
 * the stored default back into the widgets, and getDefaultValue and setDefaultValue(String) pick
 * one of three default attributes by type.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.Verify;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * =============================================================================<br>
 * Title:			BasicMemberProperties.java<br>
 * Description:		Properties view for basic members<br>
 * ============================================================================= 
 */

public class BasicMemberProperties extends MemberProperties implements ModifyListener {

	// attributes
	private static final String IS_NEW_ATTR = "isNew"; // new to this Shape
	private static final String TRUE = "true";
	private static final String TYPE_ATTR = "type";
	
	// basic types
	private static final String[] BASIC_TYPES = {"int8","int16","int32","int64","uint8","uint16",
												 "uint32","uint64","float32","float64",
												 "boolean","char","char16","char32","ptr"};

	// GUI editors
	private Combo mBasicTypeCombo;
	private Text mDefaultValueEdit;
	private Label mDefaultValueLabel;
	/**
	 * Result of the latest check in modifyText. It starts false, so leaving the field before any
	 * edit just reloads the controls.
	 */
	private boolean mDefaultValueVerified;

	/** 
	 * Construct a BasicMemberProperties
	 */
	public BasicMemberProperties(Composite parent, ClassEditor classEditor) {
		super(parent,classEditor);
		
		// basic type
		addLabel("BasicType");
		mBasicTypeCombo = addCombo(BASIC_TYPES);
		// Editing is allowed only when the connection is read-write; refresh later narrows the
		// default-value field further.
		mBasicTypeCombo.setEnabled(CorePlugin.isConnectionModeReadWrite());
		mBasicTypeCombo.addSelectionListener
			(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setBasicType();
				}
			}
		);
		addSpacer();
		
		// default value
		mDefaultValueLabel = addLabel("DefaultValue");
		mDefaultValueEdit = addValueText();
		mDefaultValueEdit.setEnabled(CorePlugin.isConnectionModeReadWrite());
		mDefaultValueEdit.addModifyListener(this);
		mDefaultValueEdit.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {  
				// NOP
			}
			public void focusLost(FocusEvent e) {
				setDefaultValue();
			}
		});
		
		// spacers
		addSpacer();addSpacer();addSpacer();addSpacer();
		
		showCodeGenProperties();
		prepareScrolling();
	}

	/*
	 * ModifyListener
	 */

	public void modifyText(ModifyEvent e) {		
		String value = mDefaultValueEdit.getText();
		String type;
		try {
			// The type is read fresh on each keystroke, so the allowed range follows the member's
			// current type.
			type = getMember().getAttribute(TYPE_ATTR);
		} catch (CoreException exception) {
			exception.printStackTrace();
			return;
		}
				
		Status status;
		// Types are matched in order: float prefix, then exact char, then integer ranges. Any type
		// not listed below, such as int64, uint64 or ptr, gets the full long range.
		if (type.startsWith("float")) {
			status = Verify.verifyFloatString(value);
		} else if (type.equals("char")) {
			status = Verify.verifyCharString(value);
		} else {
			long min, max;

			if (type.equals("int8")) {
				min = -128; max = 127;
			} else if (type.equals("int16") || type.equals("char16")) {
				min = -32768; max = 32767;
			} else if (type.equals("int32") || type.equals("char32")) {
				min = -2147483648; max = 2147483647;
			} else if (type.equals("uint8") || type.equals("boolean")) {
				min = 0; max = 255;
			} else if (type.equals("uint16")) {
				min = 0; max = 65535;
			} else if (type.equals("uint32")) {
				// The L suffix is required because 4294967295 exceeds the int range.
				min = 0; max = 4294967295L;
			} else { // int64 / uint64 / ptr
				min = Long.MIN_VALUE;
				max = Long.MAX_VALUE;
			}
			status = Verify.verifyIntString(value,min,max);
		}
		// Stored for setDefaultValue, which runs on focus loss after the typing that set this
		// flag.
		mDefaultValueVerified = status.isOK();
		getClassEditor().showStatus(status);
	}

	/*
	 * AbstractSection
	 */

	/** 
	 * Refresh the controls based on the current member
	 */
	@Override
	protected void refresh() {
		super.refresh();
		
		String defaultValue = "";
		String type;
		boolean isNew;
		boolean isFirstShape;
		boolean isProposed;
		boolean isVariableArray;
		try {
			type = getMember().getAttribute(TYPE_ATTR);
			isNew = getMember().getAttribute(IS_NEW_ATTR).equals(TRUE);
			// The member's grandparent is cast to the shape whose flags decide the default field's
			// visibility and editability.
			IDomComponent shape = (IDomComponent)getMember().getParent().getParent();
			isFirstShape = shape.testAttribute(null,"isLastChild",TRUE);
			isProposed = shape.getAttribute("isProposed").equals(TRUE);
			isVariableArray = shape.getAttribute("isVariableArray").equals(TRUE);
			// For variable arrays the default stays empty, and the field is hidden below.
			if (!isVariableArray)
				defaultValue = getDefaultValue();
		} catch (CoreException e) {
			e.printStackTrace();
			return;
		}
		
		mBasicTypeCombo.select(indexOf(type,BASIC_TYPES));

		// The field shows only for non-variable-array members whose node name is BasicMember, and
		// only when the shape's isLastChild test is false. It is editable only when the member is
		// new and the shape is proposed.
		if (!isVariableArray &&
		    (getMember().getNodeName().equals("BasicMember"))) {
			mDefaultValueLabel.setVisible(!isFirstShape);
			mDefaultValueEdit.setVisible(!isFirstShape);
			mDefaultValueEdit.setEnabled(isNew && isProposed);
			mDefaultValueEdit.setText(defaultValue);
		} else {
			mDefaultValueLabel.setVisible(false);
			mDefaultValueEdit.setVisible(false);
		}
	}

	/*
	 * Model modifications
	 */
	
	/**
	 * Set the basic type.
	 */
	protected void setBasicType() {
		String value = mBasicTypeCombo.getItem(mBasicTypeCombo.getSelectionIndex());
		try {
			// An unchanged selection does nothing; otherwise evolveIfNecessary runs before the
			// type command. On failure, refresh resets the combo to the model's type.
			if (!getMember().getAttribute(TYPE_ATTR).equals(value)) {
				evolveIfNecessary();
				CommandProcessor.execute(new SetAttributeValueCommand(getMember(),TYPE_ATTR,value,true,false,false));
			}
		} catch (CoreException e) {
			e.printStackTrace();
			refresh();
		}
	}
	
	/**
	 * Set the default value.
	 */
	protected void setDefaultValue() {
		if (mDefaultValueVerified) {
			try {
				setDefaultValue(mDefaultValueEdit.getText());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		} else {
			// Rejected text is discarded by reloading the stored value, and the error status is
			// cleared.
			refresh();
			getClassEditor().clearStatus();
		}
	}
	
	/**
	 * Get the default value from the BasicMember's "defaultIntValue",
	 * "defaultUIntValue", or "defaultFloatValue" attribute, depending
	 * on the type.
	 */
	private String getDefaultValue() throws CoreException {
		String type = getMember().getAttribute(TYPE_ATTR);
		if (type.startsWith("float")) {	
			return getMember().getAttribute("defaultFloatValue");
		} else if (type.startsWith("uint") || type.equals("ptr") || type.equals("boolean")) {
			return getMember().getAttribute("defaultUIntValue");
		} else if (type.startsWith("char")) {
			// show a letter or digit as the character itself, e.g. "A" instead of 65
			String attrib = getMember().getAttribute("defaultIntValue");
			int intVal;
			try {
				intVal = Integer.valueOf(attrib);
			} catch (NumberFormatException e) {
				// A non-numeric stored value shows as an empty field.
				return new String();
			}
			// Only codes 0 to 255 that are letters or digits are shown as characters, e.g. 65
			// shows "A" while 10 stays "10". char16 and char32 come through here too but always
			// show the number, as their validation accepts only integers.
			if (type.equals("char") && 0 <= intVal && 0xFF >= intVal) {
				char ch = (char)intVal;
				if (Character.isLetterOrDigit(ch))
					return Character.toString(ch);
			}
			return attrib;
		} else {
			return getMember().getAttribute("defaultIntValue");		
		}
	}

	/**
	 * Set the default shape's (uint|int|float|char) defaultXXXValue.
	 */
	private void setDefaultValue(String value) throws CoreException {
		String type = getMember().getAttribute(TYPE_ATTR);

		String attrName;
		if (type.startsWith("float")) {
			attrName = "defaultFloatValue";
		}  else if (!type.startsWith("uint") && !type.equals("ptr") && !type.equals("boolean")) {
			if (type.equals("char")) {
				attrName = "defaultIntValue";
				// For char, one-character text is stored as its code, so "A" becomes "65" and "7"
				// becomes "55", which getDefaultValue shows again as "7". Longer text such as "65"
				// is stored unchanged.
				if (value.length() == 1) {
					char ch = value.charAt(0); // unicode
					value = String.valueOf((int)ch);
				}
			} else {
				attrName = "defaultIntValue";
			}
		} else {
			attrName = "defaultUIntValue";
		}
		
		// The command uses the same flags as the type change in setBasicType.
		CommandProcessor.execute(new SetAttributeValueCommand(getMember(),attrName,value,true,false,false));
	}
}
