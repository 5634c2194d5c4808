package com.dorvevik.assist.core.ui;

import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;

/**
 * Tree viewer whose columns make it a table of expandable rows. Cell editors come either from
 * setCellEditors (one per column) or from an ICellEditorProvider (one per column and row).
 */
public class TableTreeViewer extends TreeViewer
{
   private CellEditorProviderActivation mActivation;

   public TableTreeViewer(Composite parent, int style)
   {
      super(parent, style);
      mActivation = new CellEditorProviderActivation(this);
      TreeViewerEditor.create(this, mActivation, ColumnViewerEditor.DEFAULT);
   }

   public Tree getTableTree()
   {
      return getTree();
   }

   /**
    * Returns the element of the top-level row at index, or null when there is no such row.
    */
   public Object getElementAt(int index)
   {
      Tree tree = getTree();
      if (index < 0 || index >= tree.getItemCount())
         return null;
      return tree.getItem(index).getData();
   }

   /**
    * Refreshes the rows, but not while a cell editor is open: a cell modifier may refresh the viewer as editing
    * starts (when it reads the cell's value), which must not close the editor being opened.
    */
   public void refresh()
   {
      if (!isCellEditorActive())
         super.refresh();
   }

   /**
    * Sets the cell modifier, handing its modify the row's element (as canModify and getValue get it) where the
    * viewer would hand it the row's tree item.
    */
   public void setCellModifier(final ICellModifier cellModifier)
   {
      super.setCellModifier(new ICellModifier()
      {
         public boolean canModify(Object element, String property)
         {
            return cellModifier.canModify(element, property);
         }

         public Object getValue(Object element, String property)
         {
            return cellModifier.getValue(element, property);
         }

         public void modify(Object element, String property, Object value)
         {
            cellModifier.modify(element instanceof Item ? ((Item) element).getData() : element, property, value);
         }
      });
   }

   /**
    * From now on the editor of each cell is asked from the provider when editing starts.
    */
   public void setCellEditorProvider(ICellEditorProvider cellEditorProvider)
   {
      mActivation.setCellEditorProvider(cellEditorProvider);
   }
}
