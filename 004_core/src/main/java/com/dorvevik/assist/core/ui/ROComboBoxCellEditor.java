package com.dorvevik.assist.core.ui;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only combo box cell editor. Its value is the Integer index of the chosen item.
 */
public class ROComboBoxCellEditor extends ComboBoxCellEditor
{
   /**
    * Items for a boolean cell: index 0 is false and index 1 is true.
    */
   public static final String[] BOOL_OPTIONS = { "false", "true" }; //$NON-NLS-1$ //$NON-NLS-2$

   public ROComboBoxCellEditor(Composite parent, String[] items)
   {
      super(parent, items, SWT.READ_ONLY);
   }
}
