package com.dorvevik.assist.codeGen.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shown instead of the generation page when the selection holds no classes. It never completes,
 * so Finish stays disabled and only Cancel closes the wizard.
 */
public class EmptyProjectWizardPage extends WizardPage
{
   public EmptyProjectWizardPage()
   {
      super("EmptyProject");
      setTitle(MessageUtil.getString("EmptyProjectPage.Title"));
      setDescription(MessageUtil.getString("EmptyProjectPage.Description"));
      setPageComplete(false);
   }

   public void createControl(Composite parent)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      setControl(composite);
      composite.setLayout(new GridLayout());
      new Label(composite, SWT.WRAP).setText(MessageUtil.getString("EmptyProjectPage.Message"));
   }
}
