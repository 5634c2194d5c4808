/*
 * Shows the skipped members in a two-column table on a single page. The map is stored as given and
 * read only when the page control is built.
 */
package com.dorvevik.assist.codeGen.wizards;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the members whose classes were left out of Java generation, keyed "namespace.Class.member"
 * with the member's type as value. Finish only closes it.
 */
public class SkippedWizard extends Wizard
{
   public SkippedWizard(Map<String, String> skipped)
   {
      // Kept by reference, so entries added before the page is created still appear.
      mSkipped = skipped;
      setWindowTitle(MessageUtil.getString("SkippedWizard.Title"));
   }

   public void addPages()
   {
      addPage(new SkippedWizardPage());
   }

   public boolean performFinish()
   {
      // Always true, so Finish simply closes the dialog with nothing to save.
      return true;
   }

   /**
    * One table row per skipped member, sorted by the qualified member name.
    */
   private class SkippedWizardPage extends WizardPage
   {
      SkippedWizardPage()
      {
         super("Skipped");
         setTitle(MessageUtil.getString("SkippedPage.Title"));
         setDescription(MessageUtil.getString("SkippedPage.Description"));
      }

      public void createControl(Composite parent)
      {
         Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
         setControl(table);
         table.setHeaderVisible(true);
         table.setLinesVisible(true);
         TableColumn memberColumn = new TableColumn(table, SWT.LEFT);
         memberColumn.setText(MessageUtil.getString("SkippedPage.Member"));
         TableColumn typeColumn = new TableColumn(table, SWT.LEFT);
         typeColumn.setText(MessageUtil.getString("SkippedPage.Type"));
         // The TreeMap copy orders the rows by the natural String order of the keys, e.g. shop.A.x
         // before shop.B.y; a null key would make the copy throw NullPointerException.
         for (Map.Entry<String, String> entry : new TreeMap<String, String>(mSkipped).entrySet())
         {
            new TableItem(table, SWT.NONE).setText(new String[] { entry.getKey(), entry.getValue() });
         }
         // Packed after the rows exist, so each column fits its widest text.
         memberColumn.pack();
         typeColumn.pack();
      }
   }

   private Map<String, String> mSkipped;
}
