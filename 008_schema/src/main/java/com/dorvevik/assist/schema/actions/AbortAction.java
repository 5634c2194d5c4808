/*
 * Opens the abort-changes dialog on the schema supplied by the superclass, and does nothing when
 * that schema is null.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.wizards.AbortChangesDialog;

import org.eclipse.jface.action.IAction;

public class AbortAction extends SchemaEditEndAction
    /*-----------------------------------------------------------------------------------*/
    {
    /**
     * Runs the action.
     */
    public void run(IAction action)
    /*-----------------------------------------------------------------------------------*/
    {
    if (getSchema() != null)
        {
	    // The schema is fetched again here rather than held in a local, and the dialog is given an
	    // empty second argument.
	    AbortChangesDialog dialog = new AbortChangesDialog(getSchema(), "");
		dialog.open();
        }
    }
}
