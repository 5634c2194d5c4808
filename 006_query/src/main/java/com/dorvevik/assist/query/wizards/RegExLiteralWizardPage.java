/*
 * Collects a regular expression and shows a scrollable legend of ten metacharacters, each with a
 * localized description. Every edit runs handleEvent, which marks the page complete only while the
 * trimmed text is non-empty. getValue returns the trimmed text, passed through
 * StringUtil.stripLeadingAndTrailingQuotes and wrapped in single quotes. createControl must run
 * before setVisible or getValue, since both use the text field.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.util.StringUtil;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page to enter the value of a regular expression literal
 */
public class RegExLiteralWizardPage extends WizardPage implements Listener {
	// References to UI controls
	private Text				mValueText;
	
	/**
	 * Constructor
	 */
	public RegExLiteralWizardPage() {
		super("RegExLiteral");
		setTitle(MessageUtil.getString("RegExLiteralPage.title"));
		setDescription(MessageUtil.getString("RegExLiteralPage.description"));
		// The page stays incomplete until the first edit leaves non-empty text.
		setPageComplete(false);
	}

	/************************************************************************************************
	 * Business logic
	 ************************************************************************************************/
	
	/**
	 * Get String literal value (ensure quotes at beginning and end)
	 * 
	 * @return String literal
	 */
	public String getValue() {
		// The result always starts and ends with a single quote, whatever the user typed around
		// the expression.
		return "'" + StringUtil.stripLeadingAndTrailingQuotes(mValueText.getText().trim()) + "'";
	}
	
	/************************************************************************************************
	 * Layout
	 ************************************************************************************************/

	/**
	 * Set the visible of the page and select the value field for the next user interaction
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			mValueText.setFocus();
		}
	}

	/**
	 * Create SWT layout
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		// The String literal
		mValueText = new Text(composite, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A width hint of 450 pixels sets the preferred width of the field.
		gd.widthHint = 450;
		mValueText.setLayoutData(gd);
		mValueText.addListener(SWT.Modify, this);
		
		// Dynamic help on special regex characters
		ScrolledComposite scrolledComposite = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		// A height hint of 300 pixels sets the preferred height of the legend area.
		gd.heightHint = 300;
		scrolledComposite.setLayoutData(gd);
		Composite scrolled = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(scrolled);
		scrolledComposite.setExpandVertical(true);
		// With expansion on, the legend fills the viewport when it is smaller than the viewport.
		scrolledComposite.setExpandHorizontal(true);
		// Two columns pair each symbol with its description.
		scrolled.setLayout(new GridLayout(2, false));
		// Each key is looked up as "RegEx." plus the key, for example "RegEx.dot". The "\\"
		// literal is a single backslash.
		addMetaCharacterDescription(scrolled, ".", "dot");
		addMetaCharacterDescription(scrolled, "\\", "slash");
		addMetaCharacterDescription(scrolled, "[]", "brackets");
		addMetaCharacterDescription(scrolled, "-", "dash");
		addMetaCharacterDescription(scrolled, "*", "star");
		addMetaCharacterDescription(scrolled, "+", "plus");
		addMetaCharacterDescription(scrolled, "^", "caret");
		addMetaCharacterDescription(scrolled, "$", "dollar");
		addMetaCharacterDescription(scrolled, "()", "parens");
		addMetaCharacterDescription(scrolled, "|", "vertSlash");
		// The minimum size is set only after every row exists. Scrollbars appear once the viewport
		// is smaller than this size.
		scrolledComposite.setMinSize(scrolled.computeSize(SWT.DEFAULT, SWT.DEFAULT));
}
	
	/************************************************************************************************
	 * Event handling
	 ************************************************************************************************/
	
	/**
	 * Handle the event
	 */
	public void handleEvent(Event event) {
		String valueStr					= mValueText.getText().trim();
		// Whitespace-only input counts as empty and gets an informational message, not an error.
		if (valueStr.equals("")) {
			setErrorMessage(null);
			setMessage(MessageUtil.getString("RegExLiteralPage.valueEmpty"));
			setPageComplete(false);
			return;
		}

		// All is fine
		setMessage(null);
		setErrorMessage(null);
		// Both messages are cleared on success.
		setPageComplete(true);
	}

	/**
	 * Add an explanation of a meta-character
	 * @param parent
	 * @param character
	 * @param descriptionKey
	 */
	private void addMetaCharacterDescription(Composite parent, String character, String descriptionKey) {
		Label label = new Label(parent, SWT.BORDER);
		// Spaces pad the bordered symbol cell so that one-character symbols stay readable.
		label.setText(" " + character + " ");
		label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL));
		
		label = new Label(parent, SWT.BORDER);
		label.setText(MessageUtil.getString("RegEx." + descriptionKey));
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
}
