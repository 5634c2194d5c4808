/*
 * Provides the wizard page where the user picks a schema class for a class literal, and answers
 * the embedded SelectClassSection's queries about which classes to list. The constructor builds
 * the section from the current project's schema. The section then calls back into onSelection and
 * onDoubleClick. The owning wizard reads getSelectedClassName to build its literal.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ISelectClassSectionHandler;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.wizards.SelectClassSection;
import com.dorvevik.assist.query.predicate.Predicate;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * This class is a wizard page for the selection of a class for a class literal.
 * 
 */
public class ClassLiteralWizardPage extends LiteralWizardPage implements ISelectClassSectionHandler
{
    /**
     * Static, so every page instance shares one set; being a HashSet, the repeated adds on each
     * construction leave it unchanged.
     */
    private static HashSet<String> smValidInternalClasses = new HashSet<String> ();
	
	private SelectClassSection mSelectClassSection;

    /**
     * Constructor
     * @param predicate
     */
	public ClassLiteralWizardPage(Predicate predicate) {
		super("ClassLiteral");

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

		// False, the first time, if a shape has not been selected.
        setPageComplete(false);
		setTitle(MessageUtil.getString("ClassLiteralWizardPage.title"));
		setDescription(MessageUtil.getString("ClassLiteralWizardPage.description"));

		// The schema is taken as the first child of the project's first child; a CoreException
		// shows an error and leaves mSelectClassSection null.
		IModelComponent fdProject = ConnectionManager.getCurrentProject();
		try {
			SchemaDomComponent schema = (SchemaDomComponent) fdProject.getChildren(true)[0].getChildren(true)[0];
			mSelectClassSection = new SelectClassSection(schema, this);
		} catch (CoreException e) {
			handleException(e);
		}

	}
	/**
     * handles any exception from above.
     * 
     * @param e
     */
    private void handleException(CoreException e)
    {
    	String errorTitle = MessageUtil.getString("Error.Title");
    	String errorMessage = MessageUtil.getString("Error.Message");
    	ExceptionHandler.handle(e, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), errorTitle, errorMessage);

    }

    /* (non-Javadoc)
     * @see com.dorvevik.assist.core.model.ISelectClassSectionHandler#getInitialSelectedClass()
     */
    public String getInitialSelectedClass()
    {
        // No class is preselected when the section opens.
        return null;
    }

    public IDomComponent getReferencedShape() {
    		return mSelectClassSection.getShape();
    }

	public String getSelectedClassName() {
	        // The prefix marks the value as a class literal, so selecting "Employee" yields
	        // "class:Employee".
	        return "class:" + mSelectClassSection.getSelectedClassName();
	}

    /**
     * Height requested for the section's class table.
     */
    public int getTableHeight()
    {
        return 300;
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // Focus goes to the section only if it was built, since the constructor can leave it null.
        if (visible && mSelectClassSection != null) {
            mSelectClassSection.setFocus();
        }
    }

    /**
     * These answers let the section list container and non-container classes, persistent-capable
     * ones, ooObj and proposed classes, but not non-persistent-capable or internal classes.
     */
    public boolean allowContainerClasses() {
        return true;
    }

    public boolean allowInternal(String className) {
        return false;
    }

    public boolean allowNonContainerClasses()
    {
        return true;
    }

    public boolean allowNonPersistentCapable()
    {
        return false;
    }

    public boolean allowOoObj()
    {
        return true;
    }

    public boolean allowPersistentCapable()
    {
        return true;
    }

    public boolean allowProposed()
    {
        return true;
    }

    public String baseClass ()
    {
        // No base class is given to the section.
        return null;
    }

    /**
     * Use the SelectClassSection to create a panel with buttons
     */
    public void createControl (Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayout(new GridLayout(1, false));
        // If the section could not be built, the page shows an empty composite.
        if (mSelectClassSection != null) {
            mSelectClassSection.addControls(composite);
        }
    }

    /**
     * A double-click acts as Finish: it runs the wizard's performFinish, then closes the dialog
     * itself, which requires the container to be a WizardDialog.
     */
    public void onDoubleClick() {
    		 getWizard().performFinish();
    		 WizardDialog dialog = (WizardDialog) getWizard().getContainer();
    		 dialog.close();
    }

    public void onSelection()
    {
    		// The page stays incomplete, and Finish disabled, until the section reports a selected
    		// shape.
    		setPageComplete(mSelectClassSection.getShape() != null);
    }

    public boolean provideInternalsOption()
    {
        // The section is told not to offer its option for internal classes.
        return false;
    }
    
    
}
