/*
 * Reopens the workbench intro when run. When disposed, it records in the core plug-in's preference
 * store, under showWelcome, whether an intro part still exists.
 */
package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.CorePlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class ShowWelcomeAction extends Action implements ActionFactory.IWorkbenchAction {

    public ShowWelcomeAction(String text) {
        super(text);
        setId("com.dorvevik.assist.rcp.showintro");
        setActionDefinitionId("com.dorvevik.assist.rcp.showintro");
    }

    @Override
    public void run() {
        // A null window means the active workbench window, and false asks for the full view
        // instead of standby.
        PlatformUI.getWorkbench().getIntroManager().showIntro(null, false);
        // The intro part is then told directly that it has left standby.
        PlatformUI.getWorkbench().getIntroManager().getIntro().standbyStateChanged(false);
    }

    @Override
    public void dispose() {

        IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();

        // Remember whether the intro was still open for the next start
        if (PlatformUI.getWorkbench().getIntroManager().getIntro() == null) {
            store.setValue("showWelcome", false);
        } else {
            store.setValue("showWelcome", true);
        }
    }

}
