/*
 * A wizard page with one text field for a variable name that gates the wizard's Finish button. Two
 * listeners react to each edit. handleEvent picks a hint for an empty or invalid name, and the
 * anonymous ModifyListener sets completeness from verifyVariable. Both judge the trimmed text with
 * StringUtil.isValidVariableName, so they agree on whether the page is complete.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.util.StringUtil;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class VariableElementWizardPage extends WizardPage implements Listener {
    private Text mVariableName;

    public VariableElementWizardPage() {
        super("VariableElement");
        setTitle(MessageUtil.getString("VariableElementPage.title"));
        setDescription(MessageUtil.getString("VariableElementPage.description"));
        // Finish stays disabled until the user has typed a name that validates.
        setPageComplete(false);

    }

    public String getVariableName() {
        // Surrounding whitespace is dropped, so "  x " yields "x", the same string that was
        // validated.
        return mVariableName.getText().trim();
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // mVariableName exists only after createControl, which JFace calls before the page is
        // first shown.
        if (visible)
            mVariableName.setFocus();
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);

        // The two columns hold the label and the text field side by side. Only the field grows
        // horizontally.
        composite.setLayout(new GridLayout(2, false));

        addLabel(composite, "Name", 1);
        mVariableName = new Text(composite, SWT.BORDER);
        mVariableName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mVariableName.addListener(SWT.Modify, this);
        mVariableName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(verifyVariable());
            }
        });
    }

    /**
     * textKey is shown literally, not looked up. An empty string leaves the label blank but still
     * fills its grid cell, which keeps later controls aligned.
     */
    protected void addLabel(Composite parent, String textKey, int verticalSpan) {
        Label label = new Label(parent, SWT.LEFT);
        if (textKey.length() > 0) {
            label.setText(textKey);
        }
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.verticalSpan = verticalSpan;
        label.setLayoutData(gd);
    }

    protected boolean verifyVariable() {

        return StringUtil.isValidVariableName(mVariableName.getText().trim());
    }

    public void handleEvent(Event event) {

        String valueStr = mVariableName.getText().trim();

        // name is empty
        if (valueStr.length() == 0) {
            // Both problems are shown as ordinary messages, not error messages, and any earlier
            // error text is cleared first.
            setErrorMessage(null);
            setMessage(MessageUtil.getString("VariableElementPage.nameEmpty"));
            setPageComplete(false);
            return;
        }
        if (!StringUtil.isValidVariableName(valueStr)) {
            setErrorMessage(null);
            setMessage(MessageUtil.getString("VariableElementPage.nameInvalid"));
            setPageComplete(false);
            return;
        }

        // Clearing both slots restores the page description.
        setMessage(null);
        setErrorMessage(null);
        setPageComplete(true);
    }

}
