package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ISelectClassSectionHandler;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.core.wizards.SelectClassSection;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.attributes.VariableList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * ObjectLiteralWizardPage prompts the user to select the class of the object literal.
 *
 */
public class ObjectLiteralWizardPage extends LiteralWizardPage implements ISelectClassSectionHandler {
  private static final int NAME_COL = 0;

  private static final int TYPE_COL = 1;
  
  private static final int VALUE_COL = 2;
	/**
	 * Predicate with which this wizard interacts
	 */
	private Predicate mPredicate;

	/**
	 * Variable list of the predicate
	 */
	private VariableList mVariableList;

	/**
	 * Viewer for displaying the tables and attributes
	 */
	private TableTreeViewer mAttributesTable;

  private SelectClassSection mSelectClassSection;

  /**
   * The object literal wizard's second page
   */
  private ObjectLiteralWizardSecondPage mObjectLiteralWizardPage2;

	/**
	 * Constructor
	 */
	public ObjectLiteralWizardPage(Predicate predicate) {
			super("ObjectLiteral");

		// Keep a reference to the predicate
		mPredicate = predicate;

		// Disable the finish button by default !!! 
		setPageComplete(false);

		// Provide the title and description for the wizard page
		setTitle(MessageUtil.getString("ObjectLiteralWizardPage.title")); //$NON-NLS-1$
		setDescription(MessageUtil.getString("ObjectLiteralWizardPage.description")); //$NON-NLS-1$

		IModelComponent fdProject = ConnectionManager.getCurrentProject();

		try {
      // The schema is taken as the first child of the project's first child, so both child arrays
      // must be non-empty. If this throws, mSelectClassSection stays null and the page offers no
      // class selection.
      SchemaDomComponent schema = (SchemaDomComponent)fdProject.getChildren(true)[0].getChildren(true)[0];
      mSelectClassSection = new SelectClassSection(schema, this);
    } catch (CoreException e) {
      // Report the failure to the user
      handleException(e);
    }
	}

  private void handleException(CoreException e) {
    String errorTitle = MessageUtil.getString("Error.Title");
    String errorMessage = MessageUtil.getString("Error.Message");
    // The page has no control yet during construction, so the active workbench window's shell is
    // used to show the error.
    ExceptionHandler.handle(e, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), errorTitle, errorMessage);
  }
  
  /**
   * Returns the wizard page that the user should visit after this one,
   */
  public IWizardPage getNextPage() {
    // Next is offered only once a class name is selected, and returning null disables it. The
    // current selection is pushed to the second page each time this is asked, so a changed choice
    // carries over.
    if (getSelectedClassName().length() > 0){
      // This requires that the wizard is an ObjectLiteralWizard and that its addPages has already
      // created the second page.
      ObjectLiteralWizardSecondPage objectLiteralWizardPage2 = ((ObjectLiteralWizard)getWizard()).mObjectLiteralWizardPage2;
      objectLiteralWizardPage2.setClassName(getSelectedClassName());
      return objectLiteralWizardPage2;
    }
    else
      return null;
  }

  public String getInitialSelectedClass(){
    return null;
  }
  
  public IDomComponent getReferencedShape() {
    if (mSelectClassSection == null)
      return null;
    return mSelectClassSection.getShape();
  }

  public String getSelectedClassName(){
    if (mSelectClassSection == null)
      return "";
    return mSelectClassSection.getSelectedClassName();
  }
  
  public String getPredicateText() {
    return "";
  }

  public int getTableHeight() {
    return 300;
  }
  
  /**
   * Sets whether this page's control is visible in the container parameter.
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);

    if (visible && mSelectClassSection != null) {
      // Set the focus into the class selection section
      mSelectClassSection.setFocus();
    }
  }

  public boolean allowContainerClasses() {
    return true;
  }

  public boolean allowInternal(String className) {
    return false;
  }

  public boolean allowNonContainerClasses() {
    return true;
  }

  public boolean allowNonPersistentCapable() {
    return true;
  }

  public boolean allowOoObj() {
    return false;
  }

  public boolean allowPersistentCapable() {
    return false;
  }

  public boolean allowProposed() {
    return true;
  }

  public String baseClass() {
    return null;
  }

  /**
   * Create the dialog
   */
  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NULL);
    setControl(composite);

    // Specify the layout of the dialog
    GridLayout gridLayout = new GridLayout(1, false);
    composite.setLayout(gridLayout);

    // The class section is added only if it was built in the constructor.
    if (mSelectClassSection != null)
      mSelectClassSection.addControls(composite);
	}

	/**
	 * The result of performFinish is ignored, and the dialog closes either way. The cast requires
	 * the container to be a WizardDialog.
	 */
	public void onDoubleClick() {
		// finish the wizard
		getWizard().performFinish();

		// Close the wizard dialog
		WizardDialog dialog = (WizardDialog) getWizard().getContainer();
		dialog.close();

	}

  public void onSelection() {
    // Finish becomes available only when the selection resolves to a class shape.
    setPageComplete(getReferencedShape() != null);
  }

  public boolean provideInternalsOption() {
    return false;
  }
}
