/*
 * Builds a grid of radio-group field editors bound to the core plugin's preference store. The
 * connection-mode group offers a single option that matches the mode fixed at start-up. The
 * language and content-assist groups write the chosen value strings under their preference keys.
 */
package com.dorvevik.assist.core;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the plugin's own store. It offers a connection mode that is shown but cannot
 * be edited, a language choice and the content assist choice.
 */
public class CorePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    /**
     * Each row is a label and the value stored for it; the stored values are the ones cppMode and
     * javaMode compare against.
     */
    private static String[][] LANGUAGE_OPTIONS = { 
        { "C++ {int32, float32, ooRef, Association, ...}", CorePlugin.CPP_LANGUAGE }, 
        { "Java {int, float, Object, Relationship, ...}", CorePlugin.JAVA_LANGUAGE }, 
        { "Neutral {int32, float32, Ref, Relationship, ...}", CorePlugin.NEUTRAL_LANGUAGE } 
        };
    
    /**
     * A single option is offered, so the radio group can only show the mode already in force.
     */
    private static String[][] CONNECTION_READ_WRITE_OPTION =
    {
        {"Read-write", CorePlugin.CONNECTION_MODE_READ_WRITE}
    };

    private static String[][] CONNECTION_READ_ONLY_OPTION =
    {
        {"Read-only", CorePlugin.CONNECTION_MODE_READ_ONLY}
    };
        
    private static String[][] CONTENTASSIST_OPTIONS = { 
        { "Yes (show proposals of operators (F5) and attribute names (F6) in the predicate editor)",
                        CorePlugin.CONTENTASSIST_ON }, 
        { "No (do not show proposals of operators and attribute names in the predicate editor)",
                        CorePlugin.CONTENTASSIST_OFF } 
        };


    public CorePreferencePage()
    {
        // GRID layout lets each field editor lay out its own controls in the page's grid.
        super(FieldEditorPreferencePage.GRID);
        // The page reads and writes the plugin's own store, which is the same store the plugin's
        // mode and show methods query.
        IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
        setPreferenceStore(store);
    }

    public void init(IWorkbench arg0)
    {
    }

    /**
     * Creates the fields for the preference page.
     */
    protected void createFieldEditors()
    {
        RadioGroupFieldEditor showConnectionMode = null;
        // The choice depends on the mode fixed when the plugin started, not on what the store
        // currently holds.
        if (CorePlugin.isConnectionModeReadWrite())
        {
            showConnectionMode =
                new RadioGroupFieldEditor(
                    CorePlugin.CONNECTION_PREFERENCE,
                    "Connect to the database in the following mode",
                    1,
                    CONNECTION_READ_WRITE_OPTION,
                    getFieldEditorParent(),
                    true);
        }
        else
        {
            showConnectionMode =
                new RadioGroupFieldEditor(
                    CorePlugin.CONNECTION_PREFERENCE,
                    "Connect to the database in the following mode",
                    1,
                    CONNECTION_READ_ONLY_OPTION,
                    getFieldEditorParent(),
                    true);            
        }
        // Disabling the group keeps the connection mode read-only on this page; it is set only
        // through the system property at start.
        showConnectionMode.setEnabled(false, getFieldEditorParent());
        addField(showConnectionMode);        

        // Bound to the language key, so the chosen row's value ("C++", "Java" or "Neutral") is
        // written to the store when the page is applied.
        RadioGroupFieldEditor showModules =
            new RadioGroupFieldEditor(
                CorePlugin.LANGUAGE_PREFERENCE,
                "Use type names consistent with the following language",
                1,
                LANGUAGE_OPTIONS,
                getFieldEditorParent(),
                true);
        addField(showModules);        

        // EditableQuerySection installs its F5/F6 listener when this is set to Yes.
        RadioGroupFieldEditor contentAssist =
            new RadioGroupFieldEditor(
                CorePlugin.CONTENTASSIST_PREFERENCE,
                "Offer content assist in the predicate editor",
                1,
                CONTENTASSIST_OPTIONS,
                getFieldEditorParent(),
                true);
        // Stores "On" or "Off" under the "autocomplete" key.
        addField(contentAssist);
    }

 
}
