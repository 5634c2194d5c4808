/*
 * Shows a preference page with three checkboxes, one for each schema display flag (internal
 * classes, modules, shapes). The editors read and write the schema plugin's preference store,
 * whose change events drive the model tree refresher.
 */
package com.dorvevik.assist.schema;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SchemaPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage
{
    public SchemaPreferencePage()
    {
		// FLAT lays the editors out directly in the page without extra grouping.
		super(FLAT);
		
		IPreferenceStore store = SchemaPlugin.getDefault().getPreferenceStore();
		// Binds the field editors to the schema plugin's store instead of the page's default
		// store, so the checkboxes edit the same keys that showInternals, showModules and
		// showShapes read.
		setPreferenceStore(store);
    }

    public void init(IWorkbench workbench)
    {
    }
    
    protected void createFieldEditors()
    {
		BooleanFieldEditor showInternal;

		// The ampersand in each label marks the keyboard mnemonic letter.
		showInternal = new BooleanFieldEditor(
			SchemaPlugin.SHOW_INTERNAL_PREFERENCE,
			"show system defined &classes",
			getFieldEditorParent());
		addField(showInternal);

		BooleanFieldEditor showModules;
		
		showModules = new BooleanFieldEditor(
			SchemaPlugin.SHOW_MODULES_PREFERENCE,
			"show &modules",
			getFieldEditorParent());
		addField(showModules);

		BooleanFieldEditor showShapes;
		
		showShapes = new BooleanFieldEditor(
			SchemaPlugin.SHOW_SHAPES_PREFERENCE,
			"show &shapes",
			getFieldEditorParent());
		addField(showShapes);
    }
}
