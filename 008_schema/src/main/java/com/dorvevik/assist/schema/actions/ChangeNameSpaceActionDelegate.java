/*
 * Records the latest selection and the part it came from, then on run opens the namespace wizard
 * in a modal dialog over the active window's shell. The whole selection goes to the wizard, so
 * several classes can be handled at once.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.schema.wizards.ChangeNameSpaceWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens the change-namespace wizard on the selected classes.
 */
public class ChangeNameSpaceActionDelegate implements IObjectActionDelegate
{
   /**
    * Replaced on every selection change, so an empty selection replaces the earlier one rather
    * than keeping it.
    */
   private IStructuredSelection mSelection;
   private IWorkbenchPart mWorkbenchPart;

   /**
    * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction action, IWorkbenchPart targetPart)
    */
   public void setActivePart(IAction action, IWorkbenchPart targetPart)
   {
      mWorkbenchPart = targetPart;
   }

   /**
    * @see IActionDelegate#run(IAction action)
    */
   public void run(IAction action)
   {
      ChangeNameSpaceWizard wizard = new ChangeNameSpaceWizard();
      // mWorkbenchPart comes from setActivePart; if run came first, this line would throw
      // NullPointerException.
      IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
      wizard.init(workbench, mSelection);
      WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
      dialog.open();
   }

   /**
    * @see IActionDelegate#selectionChanged(IAction action, ISelection selection)
    */
   public void selectionChanged(IAction action, ISelection selection)
   {
      // A selection that is not an IStructuredSelection makes this cast throw ClassCastException.
      mSelection = (IStructuredSelection)selection;
   }
}
