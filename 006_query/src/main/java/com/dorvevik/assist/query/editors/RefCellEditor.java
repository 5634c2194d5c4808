package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.wizards.SelectReferencedWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Cell editor for selecting referenced objects via a dialog
 */
public class RefCellEditor extends QueryCellEditor {

    private String mClassName;
    private boolean mIsShort;
    private IDomComponent mReferencer;
    private String mSelectedOID = null;

    /**
     * Constructor.
     * 
     * @param parent
     *            Composite for the cell.
     */
    public RefCellEditor(Composite parent) {
        super(parent);
    }

    /**
     * Sets up values for the cell.
     * 
     * @param element
     *            Predicate element being changed.
     * @param property
     *            Property (column of the table) being edited.
     * @param className
     *            Class name.
     * @param isShort
     *            Displays OIDs if true, simple objects if false.
     * @param referencer
     *            Item being edited
     * @param oid
     *            OID that is currently associted with the object being edited
     */
    public void setup(IPredicateElement element, String property,
            String className, boolean isShort, IDomComponent referencer,
            String oid) {
        // The full form also records the element, the property and the OID the dialog starts from.
        super.setup(element, property);
        mClassName = className;
        mIsShort = isShort;
        mReferencer = referencer;
        mSelectedOID = oid;
    }

    /**
     * Sets up values for the cell.
     * 
     * @param className
     *            Class name.
     * @param isShort
     *            Displays OIDs if true, simple objects if false.
     * @param referencer
     *            Item being edited
     */
    public void setup(String className, boolean isShort,
            IDomComponent referencer) {
        // The short form leaves the element, the property and mSelectedOID as they were.
        mClassName = className;
        mIsShort = isShort;
        mReferencer = referencer;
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
        // The wizard gets the class name, the short flag, the literal false, the referencer and
        // the currently selected OID.
        SelectReferencedWizard wizard = new SelectReferencedWizard(
                mClassName, mIsShort, false, mReferencer, mSelectedOID);
        final WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), wizard);
        // The chosen OID is returned only on OK. Null on cancel leaves the cell value unchanged.
        if (dialog.open() == WizardDialog.OK)
            return wizard.getSelectedOID();
        return null;
    }

}
