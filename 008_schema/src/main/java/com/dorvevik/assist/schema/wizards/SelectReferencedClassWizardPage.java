/*
 * Wizard page that lets the user pick the class a reference member points to, inside the schema
 * that encloses that member. A SelectClassSection does the listing and selecting, and it calls
 * back into this page through the handler methods to learn which kinds of class it may offer.
 * Selection events keep the page's completion state in step with the section's chosen shape. A
 * double-click finishes the wizard and closes its dialog.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.model.ISelectClassSectionHandler;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.wizards.SelectClassSection;

import java.util.HashSet;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SelectReferencedClassWizardPage extends WizardPage implements ISelectClassSectionHandler {

    /**
     * Shared by every instance and filled on the first construction only. allowInternal checks
     * internal class names against this set.
     */
    private static HashSet smValidInternalClasses;

    private SelectClassSection mSelectClassSection;

    public SelectReferencedClassWizardPage(IDomComponent referenceMember) {
        super("SelectReferencedClass"); //$NON-NLS-1$

        // The page starts incomplete, so the wizard cannot finish until onSelection sees a chosen
        // shape.
        setPageComplete(false);
        setTitle(MessageUtil.getString("SelectReferencedClassPage.title"));
        setDescription(MessageUtil.getString("SelectReferencedClassPage.description")); //$NON-NLS-1$

        // Later pages reuse the set that the first page filled, instead of adding the names again.
        if (smValidInternalClasses == null) {
            smValidInternalClasses = new HashSet();

            // Internal classes that may be chosen as the referenced class
            smValidInternalClasses.add("ooObj");
            smValidInternalClasses.add("ooContObj");
            smValidInternalClasses.add("ooGCContObj");
            smValidInternalClasses.add("oojDate");
            smValidInternalClasses.add("oojTime");

            smValidInternalClasses.add("ooMap");
            smValidInternalClasses.add("ooHashMap");
            smValidInternalClasses.add("ooHashSet");
            smValidInternalClasses.add("ooTreeMap");
            smValidInternalClasses.add("ooTreeList");
            smValidInternalClasses.add("ooTreeSet");

            smValidInternalClasses.add("ooHashMapX");
            smValidInternalClasses.add("ooHashSetX");
            smValidInternalClasses.add("ooTreeMapX");
            smValidInternalClasses.add("ooTreeListX");
            smValidInternalClasses.add("ooTreeSetX");
        }

        // The section is built from the schema that encloses the reference member, not from the
        // member itself.
        SchemaDomComponent schema = SchemaDomComponent.getEnclosingSchema(referenceMember);
        mSelectClassSection = new SelectClassSection(schema, this);
    }

    public String getInitialSelectedClass() {
        return null;
    }

    /**
     * Returns null until a class is selected, the same test onSelection uses to mark the page
     * complete.
     */
    public IDomComponent getReferencedShape() {
        return mSelectClassSection.getShape();
    }

    @Override
    public int getTableHeight() {
        return 300;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Focus moves to the section only when the page is shown, not when it is hidden.
        if (visible) {
            mSelectClassSection.setFocus();
        }
    }

    // ###########################################################################
    // ISelectClassSectionHandler methods
    // ###########################################################################

    @Override
    public boolean allowContainerClasses() {
        return true;
    }

    @Override
    public boolean allowInternal(String internalName) {
        // The name must match exactly, so "ooHashMapX" is allowed but "ooHashmap" is not.
        return smValidInternalClasses.contains(internalName);
    }

    @Override
    public boolean allowNonContainerClasses() {
        return true;
    }

    @Override
    public boolean allowNonPersistentCapable() {
        // Classes that are not persistent-capable are excluded, while persistent-capable ones are
        // allowed.
        return false;
    }

    @Override
    public boolean allowOoObj() {
        return true;
    }

    @Override
    public boolean allowPersistentCapable() {
        return true;
    }

    @Override
    public boolean allowProposed() {
        return true;
    }

    @Override
    public String baseClass() {
        return null;
    }

    public void createControl(Composite parent) {
        Composite contents = new Composite(parent, SWT.NONE);
        setControl(contents);
        // A single column, so the section's controls stack vertically in the page.
        GridLayout layout = new GridLayout(1, false);
        contents.setLayout(layout);
        mSelectClassSection.addControls(contents);
    }

    @Override
    public void onDoubleClick() {
        // Double-click finishes the wizard directly. The dialog closes only when performFinish
        // succeeds, and the cast requires the wizard to be hosted in a
        // WizardDialog.
        if (!getWizard().performFinish()) {
            return;
        }
        WizardDialog dialog = (WizardDialog) getWizard().getContainer();
        dialog.close();
    }

    @Override
    public void onSelection() {
        // The page is complete exactly when a shape is selected, so clearing the selection
        // disables Finish again.
        setPageComplete(mSelectClassSection.getShape() != null);
    }

    @Override
    public boolean provideInternalsOption() {
        // Returns false, so the section is told not to offer an option for internal classes.
        return false;
    }
}
