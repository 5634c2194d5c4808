/*
 * Records the part and selection from the workbench callbacks. On run it opens a new
 * CodeGenerationWizard, initialised with them, in a WizardDialog.
 */
package com.dorvevik.assist.codeGen.actions;

import com.dorvevik.assist.codeGen.wizards.CodeGenerationWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens the code generation wizard on the selected schema or classes.
 */
public class CodeGenerationActionDelegate implements IObjectActionDelegate
{
   public void setActivePart(IAction action, IWorkbenchPart targetPart)
   {
      mWorkbenchPart = targetPart;
   }

   public void run(IAction action)
   {
      CodeGenerationWizard wizard = new CodeGenerationWizard();
      IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
      // The selection has to reach the wizard before the dialog exists, since the dialog builds
      // the wizard's pages.
      wizard.init(workbench, mSelection);
      WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
      dialog.open();
   }

   public void selectionChanged(IAction action, ISelection selection)
   {
      // Requires a structured selection; other kinds throw ClassCastException.
      mSelection = (IStructuredSelection)selection;
   }

   /**
    * Null until setActivePart runs, which run relies on.
    */
   private IWorkbenchPart mWorkbenchPart;
   private IStructuredSelection mSelection;
}
