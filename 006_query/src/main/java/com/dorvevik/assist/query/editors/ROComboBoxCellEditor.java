package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.query.wizards.IEditAttributeValueWizardPage;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * ROComboBoxCellEditor. Used for editing the attribute value.
 */
public class ROComboBoxCellEditor extends AttributeCellEditor {

    /**
     * True only after a valid selection of an index above 0. Index 0 is the empty option in each
     * list below.
     */
    protected boolean valueNotEmpty = false;
    /**
     * No initializer here. If createControl runs inside the superclass constructor, an initializer
     * would reset comboBox to null afterwards.
     */
    protected CCombo comboBox;
    private String[] items;
    protected int selection;

    /**
     * Index 0 of every list is "", which stands for no value, so selecting it leaves valueNotEmpty
     * false.
     */
    public final static String[] BOOL_OPTIONS = { "", "false", "true" };
    public final static String[] SET_OPTIONS = { "", "any_equal", "all_equal" };
    public final static String[] EQUALITY_OPTIONS = { "", "==", "!=" };
    public final static String[] RELATIONAL_OPTIONS = { "", "==", "!=", ">",
            "<", ">=", "<=" };


    /**
     * Creates a new read-only combo box cell editor with the supplied list of
     * combo box items.
     * 
     * @param wizardPage
     * @param parent
     *            the parent control
     * @param items
     *            the list of strings for the combo box
     */
    public ROComboBoxCellEditor(IEditAttributeValueWizardPage wizardPage, Composite parent,
            String[] items, String name) {
        super(wizardPage, parent, name);
        
        // A null items array fails here, before any item is added.
        Assert.isNotNull(items);
        this.items = items;
        // initialize available combo box items
        selection = 0;

        populateComboBoxItems();
    }

    /*
     * (non-Javadoc) Method declared on CellEditor.
     */
    @Override
    public CellEditor.LayoutData getLayoutData() {
        CellEditor.LayoutData layoutData = super.getLayoutData();
        // Keeps the cell at least 50 pixels wide.
        layoutData.minimumWidth = 50;
        return layoutData;
    }

    /**
     * The <code>ComboBoxCellEditor</code> implementation of this
     * <code>CellEditor</code> framework method creates and returns a new
     * read-only <code>CCombo</code> instance.
     * 
     * @param parent
     *            the parent control
     * @return the new control
     */
    @Override
    protected Control createControl(Composite parent) {
        // Read-only, so only the listed items can be chosen and the value is always an index into
        // items.
        comboBox = new CCombo(parent, SWT.READ_ONLY);
        comboBox.setFont(parent.getFont());

        comboBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Pressed keys go through keyReleaseOccured, where the CellEditor base cancels on
                // Escape and applies on Return.
                keyReleaseOccured(e);
            }
        });

        comboBox.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                // A default selection (Return in the list) applies the value. A plain selection
                // only records it.
                onSelection();
                fireApplyEditorValue();
            }

            @Override
            public void widgetSelected(SelectionEvent event) {
                onSelection();
            }

        });

        comboBox.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                // Stops Escape and Return from moving focus out of the combo, so the key listener
                // above handles them.
                if (e.detail == SWT.TRAVERSE_ESCAPE
                        || e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                }
            }
        });

        return comboBox;
    }

    /**
     * The <code>ComboBoxCellEditor</code> implementation of this
     * <code>CellEditor</code> framework method returns the zero-based index of
     * the current selection.
     * 
     * @return the zero-based index of the current selection wrapped as an
     *         <code>Integer</code>
     */
    @Override
    protected Integer doGetValue() {
        // The value is an index, not the item text. It is -1 when nothing is selected.
        return selection;
    }

    @Override
    protected void doSetFocus() {
        comboBox.setFocus();
    }

    /**
     * Sets the selection index when the given value is an
     * <code>Integer</code> and the combo box exists.
     */
    @Override
    protected void doSetValue(Object value) {
        // Ignored before the control exists and for values that are not an Integer.
        if (comboBox != null && value instanceof Integer) {
            selection = ((Integer) value).intValue();
            comboBox.select(selection);
        }
    }

    /**
     * Updates the editor's value from the combo box selection and records
     * whether a non-empty item is selected.
     */
    protected void onSelection() {
        // An index of -1 is not above 0, so valueNotEmpty becomes false.
        selection = comboBox.getSelectionIndex();
        Integer newValue = doGetValue();
        boolean newValidState = isCorrect(newValue);
        if (newValidState) {
           
            if (newValue.intValue() > 0)
            	valueNotEmpty = true;
            else
            	valueNotEmpty = false;
            doSetValue(newValue);
        } else
        	valueNotEmpty = false;
    }

    /**
     * Item i is added at index i, so selection indices map straight back to the items array. All
     * items are visible without scrolling.
     */
    private void populateComboBoxItems() {
        if (comboBox != null && items != null) {
            for (int i = 0; i < items.length; i++) {
                comboBox.add(items[i], i);
            }
            setValueValid(true);
            comboBox.setVisibleItemCount(items.length);
        }
    }

}
