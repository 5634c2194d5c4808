/*
 * Preference page with one check box bound to the showAPs key. The constructor points the page at
 * the administration plugin's store, so the field editor loads and saves the value there.
 */
package com.dorvevik.assist.administration;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AdministrationPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public AdministrationPreferencePage() {
		// GRID lays the field editors out in a grid.
		super(FieldEditorPreferencePage.GRID);
		IPreferenceStore store = AdministrationPlugin.getDefault().getPreferenceStore();
		setPreferenceStore(store);
	}

	public void init(IWorkbench workbench) {
	}

	protected void createFieldEditors()
	{
		// The "&" makes A the check box's mnemonic.
		BooleanFieldEditor showAps = new BooleanFieldEditor(AdministrationPlugin.SHOW_APS_PREFERENCE,
											  "show &APs (Autonomous Partitions)",
											  getFieldEditorParent());
		addField(showAps);
	}
}
