/*
 * Sizes the columns of the table it holds so they fill the container's width whenever the
 * container is resized. Each column has layout data in mColumns at the same index as its table
 * column. Pixel data fixes a width, and weight data shares out the width left over by weight,
 * never below its minimum. setTable must come before any column is added. A resize runs relayout,
 * which sizes the table and calls layoutColumns in an order that depends on whether the table
 * shrinks or grows.
 */
package com.dorvevik.assist.core.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableContainer extends Composite
{
	/**
	 * Pixels added on each side of a header's text when a zero width asks for the text to be
	 * measured; e.g. text 40 px wide gives 54.
	 */
	public final static int		COLUMN_MARGIN = 7;

	private Table				mTable;
	private List				mColumns = new ArrayList();
	/**
	 * Counts down on each layoutColumns call; -1 means no limit.
	 */
	private int					mRelayoutCount;
	
	public TableContainer(Composite parent, int style, int relayoutCount)
	{
		super(parent, style);
		
		mRelayoutCount = relayoutCount;
		
		setLayout(new FillLayout());
		
		addControlListener(new ControlAdapter()
				{
					public void controlResized(ControlEvent e)
					{
						relayout();
					}
				});
	}

	/**
	 * Set text for column. The column and its layout data
	 * must already exist.
	 */
	public void setColumnText(int column, String text, int weight, int minimumWidth)
	{
		mTable.getColumn(column).setText(text);
		// Weight 0 switches the column to a fixed width measured from the new text and replaces
		// its old layout data; minimumWidth is then unused.
		if (weight == 0)
		{
			// Special case, in order to get proper width on column
			GC gc = new GC(mTable);
			int columnWidth = gc.stringExtent(text).x + COLUMN_MARGIN * 2;
			gc.dispose();

			mColumns.set(column, new ColumnPixelData(columnWidth, true));
		}
		else
		{
			mColumns.set(column, new ColumnWeightData(weight, minimumWidth, true));
		}
	}

	public void setNumberOfColumns(int numberOfColumns)
	{
		TableColumn []	columns = mTable.getColumns();
		
		// Growing adds measured pixel columns with empty text; shrinking disposes table columns
		// from the end and drops their layout data.
		while (mColumns.size() < numberOfColumns)
			addColumn("", 0, true);
		
		while (mColumns.size() > numberOfColumns)
		{	
			for (int i = columns.length - 1; i >= numberOfColumns; i--)
			{
				columns[i].dispose();
				
				mColumns.remove(mColumns.size() - 1);
			}
		}
	}
	
	public void setTable(Table table)
	{
		mTable = table;
	}
	
	public Table getTable()
	{
		return mTable;
	}

	public TableColumn addColumn(String name, int width, boolean isResizable)
	{
		ColumnLayoutData	columnLayoutData;
		TableColumn			tableColumn;
		
		if (width == 0)
		{
			// Special case, in order to get proper width on column

			GC gc = new GC(mTable);
			width = gc.stringExtent(name).x + COLUMN_MARGIN * 2;
			gc.dispose();
		}
		
		// Created at the index its layout data will get, which keeps table columns and mColumns
		// aligned.
		tableColumn = new TableColumn(mTable, SWT.NONE, mColumns.size());
		columnLayoutData = new ColumnPixelData(width, isResizable);
		addColumnData(columnLayoutData);
		tableColumn.setResizable(isResizable);
		tableColumn.setText(name);
		
		return tableColumn; 
	}

	public TableColumn addColumn(String name, int weight, int minWidth, boolean isResizable)
	{
		TableColumn				tableColumn;
		
		tableColumn = new TableColumn(mTable, SWT.NONE, mColumns.size());
		// A zero minimum becomes the header text's width plus margins, so the column never gets
		// narrower than its title.
		if (minWidth == 0)
		{
			// Special case, in order to get proper width on column

			GC gc = new GC(mTable);
			minWidth = gc.stringExtent(name).x + COLUMN_MARGIN * 2;
			gc.dispose();
		}
		
		ColumnLayoutData columnLayoutData = new ColumnWeightData(weight, minWidth, isResizable);
		addColumnData(columnLayoutData);
		tableColumn.setResizable(columnLayoutData.resizable);
		tableColumn.setText(name);
		
		return tableColumn; 
	}

	public void addColumnData(ColumnLayoutData data)
	{
		mColumns.add(data);
	}
	
	public void relayout()
	{
		if (mTable == null)
			return;
		
		Rectangle								area = getClientArea();
		
		// A client area one pixel wide or less leaves the table untouched.
		if (area.width <= 1)
			return;
		
		Point									preferredSize = mTable.computeSize(-1, -1, true);
		// Columns get the width inside the table's borders, less the vertical scroll bar when the
		// rows will not all fit.
		int										width = area.width - 2 * mTable.getBorderWidth();
		Point									vBarSize;
		
		if (preferredSize.y > area.height)
		{
			// The Table will need a vertical scroll bar
			//
			vBarSize = mTable.getVerticalBar().getSize();
			
			width -= vBarSize.x;
		}
		
		Point									oldSize = mTable.getSize();
		
		if (oldSize.x > area.width)
		{
			// table is getting smaller so make the columns
			// smaller first and then the table
			//
			layoutColumns(width);
			mTable.setSize(area.width, area.height);
		}
		else
		{
			// table is getting bigger so make the table bigger first
			// and then make the columns wider
			//
			mTable.setSize(area.width, area.height);
			layoutColumns(width);
		}
	}
	
	private void layoutColumns(int width)
	{
		// With a starting count of 3 the first two calls lay out and the third returns at once;
		// from the fourth call the count is -1, so every later call lays out.
		if (mRelayoutCount != -1)
		{
			if (--mRelayoutCount == 0)
				return;
		}

		TableColumn []							columns = mTable.getColumns();
		int										rest, n = Math.min(mColumns.size(), columns.length);
		ColumnLayoutData						col;
		ColumnWeightData						cw;
		int []									widths = new int[n];
		int										totalPixels, numberOfWeightColumns, totalWeight;
	
		totalPixels = 0;
		numberOfWeightColumns = 0;
		totalWeight = 0;
		
		for (int i = 0; i < n; i++)
		{
			col = (ColumnLayoutData) mColumns.get(i);
			
			if (col instanceof ColumnPixelData)
			{
				int pixels = ((ColumnPixelData) col).width;

				widths[i] = pixels;
				totalPixels += pixels;
			}
			else if (col instanceof ColumnWeightData)
			{
				cw = (ColumnWeightData) col;
				numberOfWeightColumns++;
				totalWeight += cw.weight;
			}
			else
			{
				Assert.isTrue(false, "Unknown column layout data");
			}
		}
		
		if (numberOfWeightColumns > 0)
		{
			// Now do the weighted columns
	
			rest = width - totalPixels;
			int totalWidth = 0;
	
			for (int i = 0; i < n; i++)
			{
				col = (ColumnLayoutData) mColumns.get(i);
				if (col instanceof ColumnWeightData)
				{
					cw = (ColumnWeightData) col;
	
					// Example: width 300 with one 100 px column and weights 1 and 2 gives rest
					// 200, shares of 66 and 133 by integer division, and 1 pixel left over.
					int pixels = (totalWeight == 0 ? 0 : cw.weight * rest / totalWeight);
					if (pixels < cw.minimumWidth)
						pixels = cw.minimumWidth;
	
					totalWidth += pixels;
					widths[i] = pixels;
				}
			}
	
			int diff = rest - totalWidth;
			// Leftover pixels go one at a time, round-robin, to weight columns, so the 1 above
			// makes the shares 67 and 133; a pass that adds nothing ends the loop.
			for (int i = 0, runs = 0, c = n; diff > 0; i++)
			{
				if (i == c)
				{
					i = 0;
					if (runs == 0)
					{
						break;
					}
					runs = 0;
				}
				col = (ColumnLayoutData) mColumns.get(i);
				if (col instanceof ColumnWeightData)
				{
					widths[i]++;
					diff--;
					runs++;
				}
			}
	
			// When minimums pushed the total past rest, each pass takes one pixel from every
			// weight column above its minimum, until the excess is gone or no column can shrink.
			for (int i = 0, runs = 0, c = n; diff < 0; i++)
			{
				if (i == c)
				{
					i = 0;
					if (runs == 0)
					{
						break;
					}
					runs = 0;
				}
				col = (ColumnLayoutData) mColumns.get(i);
				if (col instanceof ColumnWeightData)
				{
					cw = (ColumnWeightData) col;
					if (widths[i] > cw.minimumWidth)
					{
						widths[i]--;
						diff++;
						runs++;
					}
				}
			}
		}
		
		for (int i = 0; i < n; i++)
		{
			columns[i].setWidth(widths[i]);
		}
	}
}
