package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.util.StringUtil;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;

import java.util.Map;

import org.eclipse.jface.wizard.Wizard;

/**
 * 
 * A Wizard that walks the user through
 * creating simple query predicates by example.
 */
public class QBEWizard extends Wizard {

	/** The current list of the class's attributes */
	private AttributeList mAttributeList;
	/** The first page of this wizard */
	private QBEWizardPage mQBEWizardPage;
	/** The actual predicate text */
	private String mPredicateText;
	/** The example object on which this wizard is based */
	private IModelComponent mExampleObj;

	/**
	 * Constructor which takes the example object and the current attribute list.
	 * 
	 * @param attributeList
	 * @param object
	 */
	public QBEWizard(AttributeList attributeList, IModelComponent object) {
		this.mAttributeList = attributeList;
		this.mExampleObj = object;
		setNeedsProgressMonitor(false);
		setWindowTitle(MessageUtil.getString("QBEWizard.title"));
	}

	/**
	 * Adds the page to the wizard.
	 */
	@Override
	public void addPages() {
		super.addPages();
		/* add page if it wasn't added originally */
		if (mQBEWizardPage == null) {
			mQBEWizardPage = new QBEWizardPage(this.mAttributeList, this.mExampleObj);
			addPage(mQBEWizardPage);
		}
	}

	/**
	 * Returns the predicate text.
	 * 
	 * @return predicate text
	 */
	public String getPredicateText() {
		return mPredicateText;
	}

	/**
	 * Called when the finish button is pressed. Gets the predicate text and assigns it to
	 * mPredicateText.
	 */
	public boolean performFinish() {
		mPredicateText = convertMapToString(this.mQBEWizardPage.getAttributeValues(),
				this.mQBEWizardPage.getAttributeNames(), this.mQBEWizardPage.getAttributeTypes(),
				this.mQBEWizardPage.getAttributeOperators());
		return true;
	}
	
	public boolean needsPreviousAndNextButtons() {
		return false;
	}	

	/**
	 * Translates the user selections into predicate text.
	 * 
	 * @param attributeValues
	 * @param attributeNames
	 * @param attributeTypes
	 * @param attributeOperators
	 * @return predicate text
	 */
	private String convertMapToString(Map<String, String> attributeValues, Map<String, String> attributeNames,
			Map<String, Integer> attributeTypes, Map<String, String> attributeOperators) {
		StringBuffer sb = new StringBuffer();

		String key = null;
		String name = null;
		String value = null;
		String operator = null;
		Integer type = 0;
		int i = 0;

		for (Map.Entry<String, String> entry : attributeValues.entrySet()) {
			key = entry.getKey();
			value = entry.getValue();
			name = attributeNames.get(key);
			operator = attributeOperators.get(key);
			type = attributeTypes.get(key);

			// Empty or null values add no clause to the predicate.
			if (value == null || value.length() == 0)
				continue;

			boolean functionalFormat = false;

			// These two operators are written as a call, e.g. any_equal(name, 'x'), not as an
			// infix comparison.
			if (operator != null && (operator.equalsIgnoreCase("any_equal") || operator.equalsIgnoreCase("all_equal"))) {
				functionalFormat = true;
			}

			// String types are tested as a bit flag, so any type code carrying the string bit gets
			// its value quoted.
			if ((type & ooQDataType.oocQString.getCode()) != 0)
				value = quote(value);
			// Char types must match exactly and are quoted only when the value is not all digits,
			// so digit-only input stays an unquoted numeric code.
			if (type == ooQDataType.oocQChar.getCode() && !StringUtil.containsOnlyDigits(value))
				value = quote(value);

			// Entries with no operator produce no clause.
			if (operator != null && operator.length() > 0 && functionalFormat) {
				// The counter rises only when a clause is written, so skipped entries never leave
				// a dangling separator, e.g. "(a == 1) && (b == 'x')".
				if (i++ > 0)
					sb.append(" && ");
				sb.append(operator + "(" + name + ", " + value + ")");
			} else if (operator != null && operator.length() > 0) {
				if (i++ > 0)
					sb.append(" && ");
				sb.append("(" + name + " " + operator + " " + value + ")");
			}
		}
		return sb.toString();
	}

	/**
	 * Quotes a value as one string literal: in single quotes, or in double quotes when the value
	 * holds a single quote.
	 * 
	 * @param value
	 * @return quoted value
	 */
	static String quote(String value) {
		return value.indexOf('\'') == -1 ? "'" + value + "'" : "\"" + value + "\"";
	}

}
