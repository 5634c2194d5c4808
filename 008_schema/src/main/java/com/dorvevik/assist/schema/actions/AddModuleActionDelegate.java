package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.wizards.AddModuleWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens the add-module wizard on the selected schema.
 */
public class AddModuleActionDelegate implements IObjectActionDelegate
{
   private IDomComponent mSchema;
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
      AddModuleWizard wizard = new AddModuleWizard();
      // The workbench comes from the part set in setActivePart, which must come before run.
      IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
      wizard.init(workbench, new StructuredSelection(mSchema));
      WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
      dialog.open();
   }

   /**
    * @see IActionDelegate#selectionChanged(IAction action, ISelection selection)
    */
   public void selectionChanged(IAction action, ISelection selection)
   {
      Object selected = ((IStructuredSelection)selection).getFirstElement();
      // An empty selection keeps the schema chosen earlier; any other element clears it.
      if (selected != null)
      {
         mSchema = selected.toString().equals("Schema") ? (IDomComponent)selected : null;
      }
   }
}
