/*
 * Stores the active part and the current selection. On each run it creates a fresh
 * EditDbImageWizard, initialises it with that selection and opens it in a WizardDialog; run
 * depends on setActivePart having been called first.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.administration.wizards.EditDbImageWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens EditDbImageWizard in a dialog for the selected node, a DbImage or Db.
 */
public class EditDbImageActionDelegate
   implements IObjectActionDelegate
{
   private IWorkbenchPart mWorkbenchPart;
   private IStructuredSelection mSelection;

   public void run( IAction action )
   {
      EditDbImageWizard wizard = new EditDbImageWizard();
      IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
      wizard.init(workbench, mSelection);
      // The dialog's parent is the active workbench window's shell, taken after the wizard has
      // received the selection.
      WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
      dialog.open();
   }

   public void setActivePart( IAction action, IWorkbenchPart targetPart )
   {
      mWorkbenchPart = targetPart;
   }

   public void selectionChanged( IAction action, ISelection selection )
   {
      // Only structured selections can be stored; other kinds would fail this cast.
      mSelection = (IStructuredSelection) selection;
   }
}
