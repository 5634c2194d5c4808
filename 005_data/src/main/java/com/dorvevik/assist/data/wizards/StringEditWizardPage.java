/*
 * Wizard page for editing a string in a monospaced text area, optionally switching between plain
 * text and a hex form through an "Edit as HEX" checkbox. An initial value starting with "--HEX--:
 * " opens in hex mode with the prefix removed, and getValue adds the prefix back while hex mode is
 * on. Each text change runs verifyText, whose result sets page completeness and the error message,
 * so the hex-character and length checks gate Finish.
 */
package com.dorvevik.assist.data.wizards;

import com.dorvevik.assist.data.HexUtil;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class StringEditWizardPage extends WizardPage {

	private boolean mSupportsHex;
	private boolean mSingleLine;
	private int mMaxLen;

	private String mInitialValue;
	private Text mTextEdit;
	private Button mHexRepresentationButton;

	protected StringEditWizardPage(String initialValue, boolean supportsHex, boolean singleLine, int maxLen,
			String title, String description) {

		super("StringEditor"); //$NON-NLS-1$

		this.mInitialValue = initialValue;
		this.mSupportsHex = supportsHex;
		this.mSingleLine = singleLine;
		this.mMaxLen = maxLen;

		this.setTitle(title);
		this.setDescription(description);

		this.setPageComplete(false);

	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		this.setControl(composite);

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());

		// The control is always multi-line and wrapping; mSingleLine changes only whether it fills
		// horizontally or in both directions.
		this.mTextEdit = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		if (this.mSingleLine) {
			this.mTextEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		} else {
			this.mTextEdit.setLayoutData(new GridData(GridData.FILL_BOTH));
		}

		FontData fdata = new FontData("courier new", 10, SWT.NORMAL); //$NON-NLS-1$
		final Font font = new Font(Display.getCurrent(), fdata);
		this.mTextEdit.setFont(font);
		this.mTextEdit.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}

		});

		this.mTextEdit.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				StringEditWizardPage.this.setPageComplete(StringEditWizardPage.this.verifyText());
			}

		});

		// Without hex support the checkbox is never created, so inHexMode stays false and a
		// prefixed initial value is shown unchanged.
		if (this.mSupportsHex) {

			this.mHexRepresentationButton = new Button(composite, SWT.CHECK);
			this.mHexRepresentationButton.setText("Edit as HEX");
			this.mHexRepresentationButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					StringEditWizardPage.this.onHexRepresentationSelected();
				}

			});

			// The prefix is removed and the box ticked before setText below, because setText fires
			// the Modify listener and verifyText must already see hex mode.
			if (this.mInitialValue.startsWith("--HEX--: ")) { //$NON-NLS-1$
				this.mInitialValue = this.mInitialValue.substring("--HEX--: ".length()); //$NON-NLS-1$
				this.mHexRepresentationButton.setSelection(true);
			}

		}

		// The page starts incomplete, and this setText raises a Modify event, so the initial value
		// is validated at once and decides whether Finish is enabled.
		this.mTextEdit.setText(this.mInitialValue);
		this.mTextEdit.setFocus();
		// The whole text is selected, so typing replaces it.
		this.mTextEdit.setSelection(0, this.mInitialValue.length());

	}

	public String getValue() {
		if (this.inHexMode()) {
			return "--HEX--: " + this.mTextEdit.getText(); //$NON-NLS-1$
		}
		return this.mTextEdit.getText();
	}

	protected void onHexRepresentationSelected() {

		// Ticking converts the current text to formatted hex, and unticking strips the formatting
		// and converts back. Either setText triggers verifyText on the new content.
		if (this.mHexRepresentationButton.getSelection()) {

			this.mTextEdit.setText(HexUtil.doHexFormat(HexUtil.getHexFromString(this.mTextEdit.getText())));

		} else {

			this.mTextEdit.setText(HexUtil.getStringFromHex(HexUtil.stripHexFormat(this.mTextEdit.getText())));

		}

	}

	protected boolean verifyText() {

		String s = this.mTextEdit.getText();

		if (this.inHexMode()) {
			// ensure we have valid input
			if (!s.matches("[a-fA-F0-9\n\r]*")) { //$NON-NLS-1$
				this.setErrorMessage("Invalid character(s) for HEX value.");
				return false;
			}
		}

		// Example with mMaxLen 4: text mode allows at most 3 characters, and hex mode allows at
		// most 8 hex digits after stripping, with an odd count such as 3 rejected first.
		if (this.mMaxLen != 0) {

			if (this.inHexMode()) {

				String stripped = HexUtil.stripHexFormat(s);

				// since we want this byte oriented, an odd length is invalid
				if (stripped.length() % 2 != 0) {
					this.setErrorMessage(
							"Invalid length: must have even number of HEX characters.");
					return false;
				} else if (stripped.length() > this.mMaxLen * 2) {
					this.setErrorMessage(
							"Invalid length: " + Integer.toString(this.mMaxLen * 2) + " max allowable HEX characters. ");
					return false;
				}

			} else if (s.length() > this.mMaxLen - 1) {
				this.setErrorMessage("Invalid length; " + Integer.toString(this.mMaxLen - 1)
						+ " max allowable (allowing for null terminator). ");
				return false;
			}

		}

		// Clears any earlier message once every check passes.
		this.setErrorMessage(null);

		return true;

	}

	private boolean inHexMode() {
		return this.mHexRepresentationButton != null && this.mHexRepresentationButton.getSelection();
	}

}
