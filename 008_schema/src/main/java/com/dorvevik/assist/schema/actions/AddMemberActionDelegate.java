package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.wizards.AddMemberWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens the add-member wizard on the selected Members node (append) or member (insert before it).
 */
public class AddMemberActionDelegate implements IObjectActionDelegate
{
   private IDomComponent mPosition;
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
      AddMemberWizard wizard = new AddMemberWizard();
      // The workbench comes from the part set in setActivePart, which must come before run.
      IWorkbench workbench = mWorkbenchPart.getSite().getWorkbenchWindow().getWorkbench();
      // The wizard tells the Members node from an entry by its node name.
      wizard.init(workbench, new StructuredSelection(mPosition));
      WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
      dialog.open();
   }

   /**
    * @see IActionDelegate#selectionChanged(IAction action, ISelection selection)
    */
   public void selectionChanged(IAction action, ISelection selection)
   {
      Object selected = ((IStructuredSelection)selection).getFirstElement();
      // An empty selection keeps the position chosen earlier.
      if (selected != null)
      {
         mPosition = (IDomComponent)selected;
      }
   }
}
