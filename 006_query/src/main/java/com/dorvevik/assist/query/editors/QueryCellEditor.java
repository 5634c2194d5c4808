package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base class for cell editors that have dialog editors
 */
public class QueryCellEditor extends DialogCellEditor {

    private String mProperty;
    private IPredicateElement mElement;

    /**
     * Constructor.
     * 
     * @param parent
     *            Composite for the cell.
     */
    public QueryCellEditor(Composite parent) {
        super(parent);
    }

    /**
     * Sets up values for the cell.
     * 
     * @param element
     *            Predicate element being changed.
     * @param property
     *            Property (column of the table) being edited.
     */
    public void setup(IPredicateElement element, String property) {
        // getElement returns null until setup is called. The values are kept until the next setup.
        mElement = element;
        mProperty = property;
    }

    /**
     * Returns the actual element being edited
     * @return Element being edited
     */
    public IPredicateElement getElement() {
        return mElement;
    }

    /**
     * Opens a dialog box for this cell editor.
     * 
     * @param cellEditorWindow
     *            Window being edited.
     * @return Object the new value for the cell.
     */
    @Override
    protected Object openDialogBox(Control cellEditorWindow) {
        // A null result leaves the cell value unchanged in DialogCellEditor, so this base editor
        // never changes a value.
        return null;
    }

}
