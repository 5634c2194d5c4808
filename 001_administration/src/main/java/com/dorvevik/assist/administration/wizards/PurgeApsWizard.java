/*
 * Wizard that adds no pages and whose performFinish always returns false.
 */
package com.dorvevik.assist.administration.wizards;

import org.eclipse.jface.wizard.Wizard;

public class PurgeApsWizard extends Wizard {
    public boolean performFinish() {
        return false;
    }
}
