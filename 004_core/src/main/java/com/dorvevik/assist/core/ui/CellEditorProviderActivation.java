package com.dorvevik.assist.core.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Activates cell editing as the default strategy does and, when a cell editor provider is set,
 * first asks it for the editor of the cell's column and row. That editor is then the one the
 * viewer's cell modifier and column properties work with.
 */
class CellEditorProviderActivation extends ColumnViewerEditorActivationStrategy
{
   private ICellEditorProvider mCellEditorProvider;

   CellEditorProviderActivation(ColumnViewer viewer)
   {
      super(viewer);
   }

   void setCellEditorProvider(ICellEditorProvider cellEditorProvider)
   {
      mCellEditorProvider = cellEditorProvider;
   }

   protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event)
   {
      if (!super.isEditorActivationEvent(event))
         return false;
      if (mCellEditorProvider != null && event.getSource() instanceof ViewerCell)
      {
         ViewerCell cell = (ViewerCell)event.getSource();
         int column = cell.getColumnIndex();
         CellEditor[] editors = new CellEditor[Math.max(column + 1, cell.getViewerRow().getColumnCount())];
         editors[column] = mCellEditorProvider.getCellEditor(column, cell.getElement());
         getViewer().setCellEditors(editors);
      }
      return true;
   }
}
