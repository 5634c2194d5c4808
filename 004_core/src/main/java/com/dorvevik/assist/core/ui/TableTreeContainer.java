package com.dorvevik.assist.core.ui;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Composite that sizes its tree's columns to fit its width, as TableContainer does for a table:
 * a column has either a pixel width or a weight with a minimum width. setTable must be called
 * before columns are added.
 */
public class TableTreeContainer extends Composite
{
   private Tree mTree;
   private TreeColumnLayout mLayout = new TreeColumnLayout();

   /**
    * relayoutCount is taken for TableContainer's signature; every caller passes -1 (SWT.DEFAULT),
    * i.e. no layout pass is skipped.
    */
   public TableTreeContainer(Composite parent, int style, int relayoutCount)
   {
      super(parent, style);
      setLayout(mLayout);
   }

   public void setTable(Tree tree)
   {
      mTree = tree;
   }

   /**
    * Adds a column of fixed width; a width of 0 means the text width plus the margins.
    */
   public TreeColumn addColumn(String name, int width, boolean isResizable)
   {
      if (width == 0)
         width = textWidth(name);
      TreeColumn column = new TreeColumn(mTree, SWT.NONE);
      column.setResizable(isResizable);
      column.setText(name);
      mLayout.setColumnData(column, new ColumnPixelData(width, isResizable));
      return column;
   }

   /**
    * Adds a column that takes its weight's share of the width; a minimum width of 0 means the text
    * width plus the margins.
    */
   public TreeColumn addColumn(String name, int weight, int minWidth, boolean isResizable)
   {
      if (minWidth == 0)
         minWidth = textWidth(name);
      TreeColumn column = new TreeColumn(mTree, SWT.NONE);
      column.setResizable(isResizable);
      column.setText(name);
      mLayout.setColumnData(column, new ColumnWeightData(weight, minWidth, isResizable));
      return column;
   }

   private int textWidth(String text)
   {
      GC gc = new GC(mTree);
      int width = gc.stringExtent(text).x + TableContainer.COLUMN_MARGIN * 2;
      gc.dispose();
      return width;
   }
}
