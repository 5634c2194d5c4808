/*
 * A class-chooser page built on the shared SelectClassSection, with this page acting as the
 * section's handler. The section is created in the constructor from the schema that encloses the
 * member, and its controls are added later in createControl. The handler allows proposed,
 * non-persistent-capable and non-container classes, plus a fixed set of internal date and time
 * types. It refuses ooObj, persistent-capable and container classes, and offers no option for
 * internals.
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

public class SelectEmbeddedClassWizardPage extends WizardPage implements ISelectClassSectionHandler {
		
    public SelectEmbeddedClassWizardPage(IDomComponent member) {
		super("SelectEmbeddedClass"); //$NON-NLS-1$
		
		// The page starts incomplete; onSelection enables it once a shape is chosen.
		setPageComplete(false);
		
		setTitle(MessageUtil.getString("SelectEmbeddedClassPage.title"));
		setDescription(MessageUtil.getString("SelectEmbeddedClassPage.description"));
        
        // The classes offered come from the schema that contains the member.
        SchemaDomComponent schema = SchemaDomComponent.getEnclosingSchema(member);
        mSelectClassSection = new SelectClassSection(schema, this);
	}
	
    public IDomComponent getEmbeddedShape() {
        return mSelectClassSection.getShape();
    }
    
    // ISelectClassSectionHandler implementation: 
    
    public boolean allowProposed() {
        return true;
    }
    
    public int getTableHeight() {
        return 300;
    }
    
    public boolean allowOoObj() {
        return false;
    }


    public boolean allowPersistentCapable() {
        return false;
    }


    public boolean allowNonPersistentCapable() {
        return true;
    }


    public boolean allowNonContainerClasses() {
        return true;
    }


    public boolean allowContainerClasses() {
        return false;
    }

    // Internal types that may be selected, created on first use.
    private HashSet mAllowableInternals = null;

    /**
     * The set is built on the first call and reused. Lookup is exact and case-sensitive, so
     * "ooDate" is allowed but "oodate" or any type not listed is not.
     */
    public boolean allowInternal(String className) {
        if (mAllowableInternals == null) {
            mAllowableInternals = new HashSet();
            mAllowableInternals.add(new String("ooSQLdate"));
            mAllowableInternals.add(new String("ooSQLtime"));
            mAllowableInternals.add(new String("ooSQLtimestamp"));
            mAllowableInternals.add(new String("ooDotNetDateTime"));
            mAllowableInternals.add(new String("ooDateTime"));
            mAllowableInternals.add(new String("ooDate"));
            mAllowableInternals.add(new String("ooTime"));
            mAllowableInternals.add(new String("ooInterval"));
            mAllowableInternals.add(new String("d_Date"));
            mAllowableInternals.add(new String("d_Time"));
            mAllowableInternals.add(new String("d_Timestamp"));
            mAllowableInternals.add(new String("d_Interval"));

        }
        return mAllowableInternals.contains(className);
    }

    public String getInitialSelectedClass() {
        return null;
    }
    
    public String baseClass() {
        return null;
    }

    public boolean provideInternalsOption() {
        return false;
    }

    public void onSelection() {
        // The page is complete whenever the section currently holds a shape, and incomplete again
        // if the selection is cleared.
        setPageComplete(mSelectClassSection.getShape() != null);
    }

    public void onDoubleClick() {
        // The dialog is closed only when finish succeeds; on failure it stays open after the error
        // is shown.
        if (getWizard().performFinish()) {
            WizardDialog d = (WizardDialog)getWizard().getContainer();
            d.close();
        }
    }

	/**
	 * Set focus to the class list.
	 */
	@Override
	public void setVisible(boolean visible) 
	{
		super.setVisible(visible);
		if (visible) 
		{
		    // The section takes focus each time the page is shown, so the class list can be used
		    // from the keyboard at once.
		    mSelectClassSection.setFocus();
		}
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) 
	{
		// Create the composite control for this page.
		final Composite composite = new Composite(parent, SWT.NONE);
		// The page's control must be set before the section adds its widgets into the composite.
		setControl(composite);

		// Set layout.
		composite.setLayout(new GridLayout(1, false));

		// Create widgets.		
		mSelectClassSection.addControls(composite);
	}

    private SelectClassSection mSelectClassSection;
}
