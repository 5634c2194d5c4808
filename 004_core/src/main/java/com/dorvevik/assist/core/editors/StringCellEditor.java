package com.dorvevik.assist.core.editors;

import com.dorvevik.assist.core.model.IAttributePresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.wizards.StringEditWizard;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * String editor that uses a string edit wizard.
 */
public class StringCellEditor extends DialogCellEditor
{
   // wizard to use to edit the string
   private StringEditWizard wizard;
   
   /** Ctor */
   public StringCellEditor(Composite parent)
   {
      super(parent);
   }      
   
   /**
    * Must run before the dialog opens or a value is read, because the wizard only exists once one
    * of the setup methods has run. The wizard starts from the attribute's native value, with hex
    * support and maximum length taken from its presentation.
    */
   public void setup(IDomComponent attr, String title, String pageTitle, String desc, boolean singleLine)
   {
      // get the current property value
      IAttributePresentation pres = (IAttributePresentation)attr.getDefinition().getPresentation();
      String propertyValue = pres.getValue(attr, true);
      boolean supportsHex = pres.supportsHex(attr);
      int maxLen = pres.getMaxStringLen(attr);

      // create the wizard that will let the user edit the property
      wizard = new StringEditWizard(propertyValue, supportsHex, singleLine, maxLen, title);
      wizard.setPageTitle(pageTitle);
      wizard.setPageDescription(desc);
   }
   
   /**
    * Variant with no backing attribute: the wizard starts empty, without hex entry, and with a
    * maximum length of 0, which means the default.
    */
   public void setup(String title, String pageTitle, String desc, boolean singleLine)
   {
      // create the wizard that will let the user edit the property
      wizard = new StringEditWizard("", false, singleLine, 0, title);
      wizard.setPageTitle(pageTitle);
      wizard.setPageDescription(desc);
   }


   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.DialogCellEditor#doGetValue()
    */
   protected Object doGetValue()
   {
      return wizard.getStringValue();
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.DialogCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
    */
   protected Object openDialogBox(Control cellEditorWindow)
   {
      // The dialog is parented on the active workbench window's shell, not on the cell control.
      // The wizard's current string is returned however the dialog was closed.
      WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
      dialog.open();
      // return the value that's edited
      return  wizard.getStringValue();
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.CellEditor#focusLost()
    */
   public void focusLost()
   {
      // do nothing.
   }

   /**
    * Left empty, like focusLost above, so the base CellEditor deactivation does not run.
    */
   public void deactivate()
   {
      // overriden so that nothing is done here
   }
}
