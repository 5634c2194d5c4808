/*
 * Adapts JFace's AbstractTableViewer to a plain SWT Table. The constructor creates the table and
 * hooks it, the do* methods pass each list operation of the viewer straight to that table, and Row
 * presents one TableItem to the column viewer as a ViewerRow. Cell editing runs through the
 * ColumnViewerEditor built in createViewerEditor. Its activation strategy is the
 * CellEditorProviderActivation that setCellEditorProvider configures later, and its single
 * TableEditor places every open editor control over its cell.
 */
package com.dorvevik.assist.core.ui;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Viewer on an SWT Table whose cell editors can be chosen per row by an ICellEditorProvider.
 * It is deliberately not a JFace TableViewer: ModelContentProvider handles the two kinds apart.
 */
public class TableViewer extends AbstractTableViewer
{
   /**
    * The only widget of this viewer; every do* method and the editor below act on it.
    */
   private Table mTable;
   /**
    * Assigned in createViewerEditor, which runs while the constructor hooks the table, so it is
    * set before any caller can reach setCellEditorProvider.
    */
   private CellEditorProviderActivation mActivation;

   public TableViewer(Composite parent, int style)
   {
      // The table must exist before hookControl, because hooking has the column viewer build its
      // editor through createViewerEditor, and that editor creates its TableEditor on mTable.
      mTable = new Table(parent, style);
      hookControl(mTable);
   }

   public Table getTable()
   {
      return mTable;
   }

   public Control getControl()
   {
      return mTable;
   }

   /**
    * From now on the editor of each cell is asked from the provider when editing starts.
    */
   public void setCellEditorProvider(ICellEditorProvider cellEditorProvider)
   {
      mActivation.setCellEditorProvider(cellEditorProvider);
   }

   // ---------------------------------------- AbstractTableViewer on a Table ----
   protected ColumnViewerEditor createViewerEditor()
   {
      // Kept in a field so that setCellEditorProvider reaches the same activation instance this
      // editor uses.
      mActivation = new CellEditorProviderActivation(this);
      return new ColumnViewerEditor(this, mActivation, ColumnViewerEditor.DEFAULT)
      {
         // One TableEditor serves all cells; each setEditor call moves it to the cell being
         // edited.
         private TableEditor mTableEditor = new TableEditor(mTable);

         protected void setEditor(Control control, Item item, int column)
         {
            // The cast holds because every row of this viewer is a TableItem of mTable.
            mTableEditor.setEditor(control, (TableItem)item, column);
         }

         protected void setLayoutData(CellEditor.LayoutData layoutData)
         {
            // Copies the cell editor's layout data onto the TableEditor, which sizes and places
            // the control.
            mTableEditor.grabHorizontal = layoutData.grabHorizontal;
            mTableEditor.horizontalAlignment = layoutData.horizontalAlignment;
            mTableEditor.minimumWidth = layoutData.minimumWidth;
            mTableEditor.verticalAlignment = layoutData.verticalAlignment;
            // A minimumHeight of -1 leaves the TableEditor's own minimum height unchanged.
            if (layoutData.minimumHeight != -1)
               mTableEditor.minimumHeight = layoutData.minimumHeight;
         }

         // Left empty: this editor keeps no focus cell to update.
         protected void updateFocusCell(ViewerCell focusCell, ColumnViewerEditorActivationEvent event)
         {
         }
      };
   }

   protected ViewerRow getViewerRowFromItem(Widget item)
   {
      // Wraps the item afresh on each call; a Row holds nothing but its item.
      return new Row((TableItem)item);
   }

   protected ViewerRow internalCreateNewRowPart(int style, int rowIndex)
   {
      // A negative index appends the new item at the end; otherwise it is inserted at rowIndex and
      // later rows move down.
      TableItem item = rowIndex >= 0 ? new TableItem(mTable, style, rowIndex) : new TableItem(mTable, style);
      return new Row(item);
   }

   protected Item getItemAt(Point point)
   {
      return mTable.getItem(point);
   }

   protected int doGetColumnCount()
   {
      return mTable.getColumnCount();
   }

   protected Widget doGetColumn(int index)
   {
      return mTable.getColumn(index);
   }

   protected int doIndexOf(Item item)
   {
      return mTable.indexOf((TableItem)item);
   }

   protected int doGetItemCount()
   {
      return mTable.getItemCount();
   }

   protected void doSetItemCount(int count)
   {
      mTable.setItemCount(count);
   }

   protected Item[] doGetItems()
   {
      return mTable.getItems();
   }

   protected Item doGetItem(int index)
   {
      return mTable.getItem(index);
   }

   protected Item[] doGetSelection()
   {
      return mTable.getSelection();
   }

   protected int[] doGetSelectionIndices()
   {
      return mTable.getSelectionIndices();
   }

   protected void doClearAll()
   {
      mTable.clearAll();
   }

   protected void doClear(int index)
   {
      mTable.clear(index);
   }

   /**
    * Blanks every cell of a row that is about to show another element.
    */
   protected void doResetItem(Item item)
   {
      TableItem tableItem = (TableItem)item;
      // Math.max(1, ...) makes a table without columns still clear column 0, which holds the
      // item's own text and image. With no columns the loop runs once, for i = 0; with three
      // columns it runs for 0, 1 and 2.
      for (int i = 0; i < Math.max(1, mTable.getColumnCount()); i++)
      {
         tableItem.setText(i, ""); //$NON-NLS-1$
         tableItem.setImage(i, null);
      }
   }

   protected void doRemove(int start, int end)
   {
      mTable.remove(start, end);
   }

   protected void doRemove(int[] indices)
   {
      mTable.remove(indices);
   }

   protected void doRemoveAll()
   {
      mTable.removeAll();
   }

   protected void doShowItem(Item item)
   {
      mTable.showItem((TableItem)item);
   }

   protected void doShowSelection()
   {
      mTable.showSelection();
   }

   protected void doDeselectAll()
   {
      mTable.deselectAll();
   }

   protected void doSetSelection(Item[] items)
   {
      TableItem[] tableItems = new TableItem[items.length];
      // Copies into a TableItem array because Table.setSelection takes TableItem[]; an element
      // that is not a TableItem would throw ArrayStoreException.
      System.arraycopy(items, 0, tableItems, 0, items.length);
      mTable.setSelection(tableItems);
   }

   protected void doSetSelection(int[] indices)
   {
      mTable.setSelection(indices);
   }

   protected void doSelect(int[] indices)
   {
      mTable.select(indices);
   }

   /**
    * A row of the table as the column viewer sees it.
    */
   private static class Row extends ViewerRow
   {
      private TableItem mItem;

      Row(TableItem item)
      {
         mItem = item;
      }

      public Rectangle getBounds(int column)
      {
         return mItem.getBounds(column);
      }

      public Rectangle getBounds()
      {
         return mItem.getBounds();
      }

      public Widget getItem()
      {
         return mItem;
      }

      public int getColumnCount()
      {
         // Asks the table on each call, so columns added later are counted.
         return mItem.getParent().getColumnCount();
      }

      public Image getImage(int column)
      {
         return mItem.getImage(column);
      }

      public void setImage(int column, Image image)
      {
         mItem.setImage(column, image);
      }

      public String getText(int column)
      {
         return mItem.getText(column);
      }

      public void setText(int column, String text)
      {
         // SWT rejects null text, so null is shown as an empty cell.
         mItem.setText(column, text == null ? "" : text); //$NON-NLS-1$
      }

      public Color getBackground(int column)
      {
         return mItem.getBackground(column);
      }

      public void setBackground(int column, Color color)
      {
         mItem.setBackground(column, color);
      }

      public Color getForeground(int column)
      {
         return mItem.getForeground(column);
      }

      public void setForeground(int column, Color color)
      {
         mItem.setForeground(column, color);
      }

      public Font getFont(int column)
      {
         return mItem.getFont(column);
      }

      public void setFont(int column, Font font)
      {
         mItem.setFont(column, font);
      }

      public Control getControl()
      {
         return mItem.getParent();
      }

      /**
       * The row above or below this one, or null at either end of the table.
       */
      public ViewerRow getNeighbor(int direction, boolean sameLevel)
      {
         Table table = mItem.getParent();
         // Only the direction matters; sameLevel changes nothing in a flat table. For example, the
         // row at index 0 asked for ABOVE gets index -1 and returns null.
         int index = table.indexOf(mItem) + (direction == ABOVE ? -1 : 1);
         if (index < 0 || index >= table.getItemCount())
            return null;
         return new Row(table.getItem(index));
      }

      public TreePath getTreePath()
      {
         // A one-segment path, since table rows have no parent elements.
         return new TreePath(new Object[] { mItem.getData() });
      }

      public Object clone()
      {
         // The copy wraps the same TableItem.
         return new Row(mItem);
      }

      public Object getElement()
      {
         return mItem.getData();
      }
   }
}
