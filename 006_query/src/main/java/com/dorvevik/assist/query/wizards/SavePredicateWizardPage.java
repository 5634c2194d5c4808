package com.dorvevik.assist.query.wizards;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page to enter all data to save a predicate
 */
public class SavePredicateWizardPage extends WizardPage {
	// Data to be collected
	private String 		mClassName;
	private String	 	mPredicateName;
	private String   	mPredicateString;
		
	// References to controls
	private Label		mClassNameField;
	private StyledText	mPredicateNameField;
	private Label		mPredicateStringField;
	
	/**	
	 * Constructor
	 */
	public SavePredicateWizardPage(String className, String predicateName, String predicateString) {
		super("SavePredicate");
		setPageComplete(false);
				
		mClassName = className;	
		// Both the name and the predicate string must be non-null, since they are trimmed here.
		mPredicateName = predicateName.trim();
		mPredicateString = predicateString.trim();
		
		setTitle(MessageUtil.getString("SavePredicatePage.title"));
		setDescription(MessageUtil.getString("SavePredicatePage.description"));
	
		// The initial name is not checked with validateName, so any non-empty name together with a
		// non-empty string makes the page complete.
		if (mPredicateName.length() > 0 && mPredicateString.length() > 0) {
			setPageComplete(true);
		}
	}
		
	/**
	 * No predicate is selected initially
	 * 
	 * @return always null
	 */
	public String getInitialSelectedPredicate() {
		return null;
	}
	
	/************************************************************************************************
	 * Access to data
	 ************************************************************************************************/
	
	/**
	 * Access to data entered by the user
	 */
	public String getClassName() { return mClassName; }
	public String getPredicateName() { return mPredicateName; }
	public String getPredicateString() { return mPredicateString; }
	
	/**
	 * Does the page have the data required to complete the wizard
	 */
	public boolean hasClassName() { return this.mClassName != null && !this.mClassName.isEmpty(); }
	public boolean hasPredicateName() { return this.mPredicateName != null && !this.mPredicateName.isEmpty(); }
	public boolean hasPredicateString() { return this.mPredicateString != null && !this.mPredicateString.isEmpty(); }
	
	/**
	 * Table height
	 */
	public int getTableHeight() { return 300; }

	/*
	 * Layout
	 */
	/**
	 * Set the visible of the page and select the predicate name field for the next user interaction
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			mPredicateNameField.setFocus();
		}
	}
	
	/**
	 * Create the UI controls reguired
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		
		// Group to contain the controls
		Group predicateGroup = new Group(composite, SWT.NONE);
		predicateGroup.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
		predicateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Display the name of the class
		Label classNameCaption = new Label(predicateGroup, SWT.NONE);
		classNameCaption.setText(MessageUtil.getString("SavePredicatePage.className"));
		mClassNameField = new Label(predicateGroup, SWT.BORDER | SWT.WRAP);
		mClassNameField.setText(mClassName);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		gd.verticalSpan = 2;
		mClassNameField.setLayoutData(gd);
		
		// Display the predicate string
		Label predicateStringCaption = new Label(predicateGroup, SWT.NONE);
		predicateStringCaption.setText(MessageUtil.getString("SavePredicatePage.predicateString"));
		mPredicateStringField = new Label(predicateGroup, SWT.BORDER | SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		gd.verticalSpan = 2;
		mPredicateStringField.setLayoutData(gd);
		mPredicateStringField.setText(mPredicateString);
		
		// Edit control to enter a predicate name
		new Label(predicateGroup, SWT.NONE);
		Label predicateNameCaption = new Label(predicateGroup, SWT.NONE);
		predicateNameCaption.setText(MessageUtil.getString("SavePredicatePage.predicateName"));
		mPredicateNameField = new StyledText(predicateGroup, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
		mPredicateNameField.setText(mPredicateName);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		gd.verticalSpan = 1;
		mPredicateNameField.setLayoutData(gd);
		mPredicateNameField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String enteredPredName = mPredicateNameField.getText().trim();
				// The stored name and string change only on a valid edit. After an invalid edit
				// the page is incomplete but keeps the last valid values.
				if (validateName(enteredPredName) && mPredicateStringField.getText().trim().length() > 0) {
					String comboName = mPredicateNameField.getText().trim();
					// The part after the last ':' is kept, although validateName already rejects
					// names that contain ':'.
					mPredicateName = comboName.substring(comboName.lastIndexOf(':') + 1);
					mPredicateString = mPredicateStringField.getText().trim();
					setPageComplete(true);
				} else {
					setPageComplete(false);
				}
			}
		});
		mPredicateNameField.addMouseTrackListener(new MouseTrackAdapter(){
			public void mouseHover(MouseEvent e) {
				// The tooltip text is set on the first hover.
				mPredicateNameField.setToolTipText("Predicate name containing letters and digits only, starting with a letter");
			}
		});
	}
	
	/*
	 * Logic
	 */
	
	/**
	 * Finish the wizard and close its dialog
	 */
	public void onDoubleClick() {
		// The return value of performFinish is not checked, so the dialog closes even when the
		// user declines to overwrite.
		getWizard().performFinish();
		WizardDialog dialog = (WizardDialog)getWizard().getContainer();
		dialog.close();
	}
	
	/**
	 * Validate the predicate name selected by the user
	 * 
	 * @param name
	 * @return
	 */
	private boolean validateName(String name) {
		if (name.trim().length() == 0) {
			return false;
		}
		// Spaces are removed before matching, so "my pred1" passes while "1abc" and "a_b" fail.
		// The name must start with a letter.
		if (name.replace(" ", "").matches( "[a-zA-Z][a-zA-Z0-9]*")) {
			return true;
		}
		return false;
	}

	/**
	 * Show option to get information about the components selected 
	 */
	public boolean provideInternalsOption() {
		return true;
	}
}
