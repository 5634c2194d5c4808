/*
 * Extends the literal page with a String/Numeric type combo. The page stays incomplete until a
 * type is given and the value text has the matching parenthesized collection form; only then does
 * the base class's own checks run.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class OrderedCollectionLiteralWizardPage extends LiteralWizardPage implements Listener {

	private Combo mTypeCombo;

	public OrderedCollectionLiteralWizardPage(String name) {
		super(name);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);

		Composite composite = (Composite) getControl();

		addLabel(composite, "OrderedCollectionLiteralWizardPage.Type");
		// DROP_DOWN lets the user type free text, so the combo text may be neither option.
		mTypeCombo = new Combo(composite, SWT.DROP_DOWN);
		// The page itself receives the combo's Modify events.
		mTypeCombo.addListener(SWT.Modify, this);
		mTypeCombo.add("String");
		mTypeCombo.add("Numeric");
	}

	private void addLabel(Composite parent, String textKey) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(MessageUtil.getString(textKey));
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	}

	public String getValue() {
		return mValueText.getText().trim();
	}

	public String getSelectedTypeName() {
		return mTypeCombo.getText();
	}

	/**
	 * For example, "(1, 22,3)" splits into "1", " 22" and "3", and each trimmed element is checked
	 * by StringUtil.containsOnlyDigits. Text of two characters or fewer, such as "()", is rejected
	 * before splitting.
	 */
	private boolean isNumericCollection(String valueStr) {
		if (valueStr.length() <= 2 || !valueStr.startsWith("(") || !valueStr.endsWith(")")) {
			return false;
		}
		String[] elements = valueStr.substring(1, valueStr.length() - 1).split(",");
		boolean onlyNumeric = true;
		// The loop stops at the first element that fails the check.
		for (int i = 0; onlyNumeric && i < elements.length; i++) {
			if (!StringUtil.containsOnlyDigits(elements[i].trim())) {
				onlyNumeric = false;
			}
		}
		return onlyNumeric;
	}

	private boolean isStringCollection(String valueStr) {
		// Each element must be one double-quoted string, which may itself hold commas; the
		// elements are separated by commas outside the quotes.
		return valueStr.matches("\\(\\s*\"[^\"]*\"\\s*(,\\s*\"[^\"]*\"\\s*)*\\)");
	}

	@Override
	protected void handleSpecifics(String valueStr) {
		// With no type chosen or typed, the page stays incomplete.
		if (mTypeCombo.getText().isEmpty()) {
			setPageComplete(false);
			return;
		}
		// Any combo text other than "Numeric" is validated as a string collection.
		if (getSelectedTypeName().equals("Numeric")) {
			if (!isNumericCollection(valueStr.trim())) {
				setPageComplete(false);
				return;
			}
		} else {
			if (!isStringCollection(valueStr.trim())) {
				setPageComplete(false);
				return;
			}
		}
		// The base handler runs only after the collection shape check passes.
		super.handleSpecifics(valueStr);
	}

}
