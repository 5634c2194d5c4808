package com.dorvevik.assist.core.ui;

import org.eclipse.jface.viewers.CellEditor;

/**
 * Supplies the CellEditor for a table column index and row element.
 */
public interface ICellEditorProvider
{
	/**
	 * Return the cell editor for the specified column and
	 * rowObject.
	 */
	public CellEditor getCellEditor(int column, Object rowObject);
}
