/*
 * Builds a reference literal of the form "#db-cont-page-slot", either from an object picked in a
 * query result table or from four typed ID fields. The constructor takes the first child of the
 * current project's first child as the referencing component and sets the query base class.
 * createControl builds the scope row, the query section and the OID fields, then calls setScope,
 * which rebuilds the PQL query for the chosen scope. Picking a row runs getOID, which copies the
 * OID into the four fields, and every field change reruns validatePage to set page completion.
 * getSelected and getOID read the result table, so they need createControl to have run first.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.query.editors.EditableQuerySection;
import com.dorvevik.assist.query.editors.IQuerySectionHandler;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ReferenceLiteralWizardPage extends LiteralWizardPage implements IQuerySectionHandler, Listener {
	// References to UI controls
	private Text					mDbIdText;
	private Text					mContIdText;
	private Text					mPageIdText;
	private Text					mSlotIdText;
	
	private EditableQuerySection	mQuerySection	= new EditableQuerySection(this);
	/**
	 * Reset to "" on each getOID call; it becomes "#" plus the OID only when exactly one
	 * IDomComponent row yields an "oid" attribute.
	 */
	private String					mSelectedOID;
	private Button					mSelectScopeButton;
	/**
	 * When true, the scope button is hidden and the initial scope is the nearest "ContainerData"
	 * ancestor of mReferencer. It is false unless changed.
	 */
	private boolean					mIsShort		= false;						// Select reference or skip selection of scope of referenced object
	private boolean					mMultipleSelect = false;
	/**
	 * Stays null if the project lookup throws CoreException, and setScope then builds no query.
	 */
	private IDomComponent			mReferencer;
	private Label					mScopeLabel;
	
	/**
	 * Constructor - issues no PQL query
	 */
	public ReferenceLiteralWizardPage() {
		super("ReferenceLiteral");
		IModelComponent fdProject = ConnectionManager.getCurrentProject();
		try {
			// The first child of the project's first child is cast to SchemaDomComponent. A
			// CoreException is swallowed and leaves the field null.
			mReferencer = (SchemaDomComponent) fdProject.getChildren(true)[0].getChildren(true)[0];
		} catch (CoreException e) {
		}
		mQuerySection.setBaseClass("ooObj");
	}
	
	public IStructuredSelection getSelected() {
		// The cast relies on the result table returning a structured selection.
		return (IStructuredSelection) mQuerySection.getQueryResultTable().getSelection();
	}
	
	public boolean allowMultipleSelect() {
		return mMultipleSelect;
	}
	
	/************************************************************************************************
	 * Layout
	 ************************************************************************************************/
	/**
	 * Creates the SWT representation of the page
	 */
	@Override
	public void createControl(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(1, false));
		
		// Selection of the scope of the referenced object (button hidden in short mode)
		Composite specComposite = new Composite(parent, SWT.NONE);
		specComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		specComposite.setLayout(new GridLayout(3, false));
		Label scopeCaption = new Label(specComposite, SWT.RIGHT);
		scopeCaption.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		scopeCaption.setText(MessageUtil.getString("SelectReferencedWizardPage.scope"));
		mScopeLabel = new Label(specComposite, SWT.BORDER);
		mScopeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mSelectScopeButton = new Button(specComposite, SWT.PUSH);
		mSelectScopeButton.setText(MessageUtil.getString("SelectReferencedWizardPage.selectScope"));
		// The button stays visible while mIsShort is false.
		mSelectScopeButton.setVisible(!mIsShort);
		mSelectScopeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectScope();
			}
		});
		
		// Query section
		mQuerySection.addControls(parent, specComposite);
		mQuerySection.getQueryResultTable().getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the picked row's OID into the text fields and revalidates.
				onSelect();
			}
		});
		
		// OID section
		Composite composite = new Composite(parent, SWT.NONE);
		// The OID row is registered as the page's control.
		setControl(composite);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns put the four captions on one row and the four text fields under them.
		composite.setLayout(new GridLayout(4, false));
		Label label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("LookupByOIDWizardPage.dbId"));
		label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("LookupByOIDWizardPage.contId"));
		label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("LookupByOIDWizardPage.pageId"));
		label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("LookupByOIDWizardPage.slotId"));
		mDbIdText = new Text(composite, SWT.BORDER);
		mDbIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every edit reaches handleEvent, so page completion tracks the field contents.
		mDbIdText.addListener(SWT.Modify, this);
		mContIdText = new Text(composite, SWT.BORDER);
		mContIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mContIdText.addListener(SWT.Modify, this);
		mPageIdText = new Text(composite, SWT.BORDER);
		mPageIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mPageIdText.addListener(SWT.Modify, this);
		mSlotIdText = new Text(composite, SWT.BORDER);
		mSlotIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mSlotIdText.addListener(SWT.Modify, this);
		
		// Init scope
		IDomComponent scope = null;
		if (mIsShort) {
			scope = mReferencer;
			// Walks up the parents until toString() is "ContainerData". If no ancestor matches,
			// scope ends up null and the label reads "Data".
			while ((scope != null) && !scope.toString().equals("ContainerData")) {
				scope = (IDomComponent) scope.getParent();
			}
		}
		setScope(scope);
	}
	
	/************************************************************************************************
	 * Event handling
	 ************************************************************************************************/
	
	/**
	 * Handle the event
	 */
	@Override
	public void handleEvent(Event event) {
		// The page can finish only while all four IDs pass validation.
		setPageComplete(validatePage());
	}
	
	/**
	 * Set the visible of the page and select ID field for the next user interaction
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Focus can go to the DB field only after createControl has created it.
			mDbIdText.setFocus();
		}
	}
	
	/**
	 * Validate page input
	 */
	private boolean validatePage() {
		// Validate each field
		if (!validateID(mDbIdText, "Db", 2)) {
			// Fields are checked in Db, Cont, Page, Slot order, and the first failure's message
			// wins. Lower limits are 2, 2, 1 and 0; the upper limit is 65535 for all four. For
			// example, "1-5-3-0" stops at Db with DbIdOutOfRange.
			return false;
		} else if (!validateID(mContIdText, "Cont", 2)) {
			return false;
		} else if (!validateID(mPageIdText, "Page", 1)) {
			return false;
		} else if (!validateID(mSlotIdText, "Slot", 0)) {
			return false;
		}
		
		// All is fine
		setErrorMessage(null);
		// Both the info and the error messages are cleared only when every field passes.
		setMessage(null);
		return true;
	}
	
	/**
	 * Validate an individual OID ID field
	 * 
	 * @param txt
	 * @return
	 */
	private boolean validateID(Text txt, String idName, int lowerLimit) {
		// A missing control counts as valid.
		if (txt == null) {
			return true;
		}
		
		// Validate: is the string indeed a number in valid range
		String idStr = txt.getText().trim();
		// An empty or whitespace-only field shows an informational message rather than an error.
		// The key is built from idName, for example "LookupByOIDWizardPage.PageIdEmpty".
		if (idStr.equals("")) {
			setErrorMessage(null);
			setMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdEmpty"));
			return false;
		}
		int val;
		try {
			val = Integer.parseInt(idStr);
		} catch (RuntimeException ex) {
			setMessage(null);
			setErrorMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdInvalid"));
			return false;
		}
		if (val < lowerLimit || val > 65535) {
			setMessage(null);
			setErrorMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdOutOfRange"));
			return false;
		}
		// No problems found, so return true
		return true;
	}
	
	/************************************************************************************************
	 * Business logic
	 ************************************************************************************************/
	
	/**
	 * Get OID of the selected object
	 * 
	 * @return "#oid"
	 */
	public String getOID() {
		String oid;
		// The cached OID is cleared first, so a stale value never survives a new selection.
		mSelectedOID = "";						
		if (!mQuerySection.getQueryResultTable().getSelection().isEmpty()) {
			oid = null;
			IStructuredSelection selection = (IStructuredSelection) mQuerySection.getQueryResultTable().getSelection();
			// A selection of more than one row leaves the result as "".
			if (selection.size() == 1) {
				IModelComponent item = (IModelComponent)selection.getFirstElement();
				if (item instanceof IDomComponent) {
					IDomComponent refComponent = (IDomComponent)item;
					refComponent.getDefinition().getPresentation();
					try {
						oid = refComponent.getAttribute("oid");
						// The OID is split on "-" into four parts. Setting the texts fires Modify
						// events, which revalidate the page; for example, "3-7-12-4" fills 3, 7,
						// 12 and 4.
						String[] fields	= oid.split("-");					
						mDbIdText.setText(fields[0]);
						mContIdText.setText(fields[1]);
						mPageIdText.setText(fields[2]);
						mSlotIdText.setText(fields[3]);
						// For class "ooContObj", page and slot are replaced with 0: "3-7-12-4"
						// becomes "3-7-0-0", while the text fields keep 12 and 4.
						if ( refComponent.getAttribute("class").equals("ooContObj") ) {
							oid = fields[0] + "-" + fields[1] + "-0-0";
						}
					} catch (PartInitException e) {
						e.printStackTrace();
					} catch (CoreException e) {
						e.printStackTrace();
					} 
					// If getAttribute("oid") throws, oid stays null and the method returns "".
					if (oid != null) {
						mSelectedOID = "#"+ oid;
					}
				}	
			}
			return mSelectedOID;
		} else {
			// With no selection, the trimmed field texts are joined without validation, for
			// example "#3-7-12-4".
			return "#" +
				mDbIdText.getText().trim() + "-" +
				mContIdText.getText().trim() + "-" +
				mPageIdText.getText().trim() + "-" +
				mSlotIdText.getText().trim();
		}
	}
	
	/**
	 * Handles double-click on the result set
	 * @param object
	 */
	public void onDoubleClick(IDomComponent object) {
		if (object != null) {
			// Finishes the wizard and closes the container, cast to WizardDialog, when a row was
			// double-clicked.
			getWizard().performFinish();
			WizardDialog dialog = (WizardDialog) getWizard().getContainer();
			dialog.close();
		}
	}
	
	/**
	 * Handling of selection in the result
	 */
	protected void onSelect() {
		// getOID is called for its side effect of filling the text fields, so validation then sees
		// the picked OID.
		getOID();
		setPageComplete(validatePage());		
	}
	
	/**
	 * Select the scope of the referenced object
	 */
	protected void selectScope() {
		SelectScopeWizard wizard = new SelectScopeWizard();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
		// The scope is read after the dialog closes. A null scope keeps the current one.
		IDomComponent scope = wizard.getScope();
		if (scope != null) {
			setScope(scope);
		}
	}

	/**
	 * Set new scope
	 */
	private void setScope(IDomComponent scope) {
		try {
			if (mReferencer != null) {
				// A null scope is passed through to the query factory. If creation throws
				// CoreException, the previous query stays.
				mQuerySection.setPqlQuery(PqlQueryModelComponent.create(mReferencer.getDocument(), mReferencer.getFdProject(), scope));
			}
		} catch (CoreException e) {
		}
		if (scope != null) {
			// The label text comes from the scope definition's presentation.
			mScopeLabel.setText(scope.getDefinition().getPresentation().getLabelText(scope));
		} else {
			mScopeLabel.setText("Data");
		}
	}
}
