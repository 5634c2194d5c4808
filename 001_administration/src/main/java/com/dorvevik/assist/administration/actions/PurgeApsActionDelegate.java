/*
 * Remembers only the active part and ignores selection changes. On run it opens a new
 * PurgeApsWizard under that part's site shell, so it requires setActivePart to have been called.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.administration.wizards.PurgeApsWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens PurgeApsWizard in a dialog for the selected Aps node. The wizard takes no selection.
 */
public class PurgeApsActionDelegate
   implements IObjectActionDelegate
{
   private IWorkbenchPart mWorkbenchPart;

   public void run( IAction action )
   {
      WizardDialog dialog = new WizardDialog(mWorkbenchPart.getSite().getShell(), new PurgeApsWizard());
      dialog.open();
   }

   public void setActivePart( IAction action, IWorkbenchPart targetPart )
   {
      mWorkbenchPart = targetPart;
   }

   /**
    * Left empty because the wizard is constructed without any selection to pass on.
    */
   public void selectionChanged( IAction action, ISelection selection )
   {
   }
}
