/*
 * Lets the user pick a referenced object by running a query in an EditableQuerySection and
 * choosing rows from its result table, or, when a selected reference was passed in, by typing the
 * four numeric parts of an OID. The reference string lives in mSelectedOID. The constructor seeds
 * it, extractIDs splits it into the four fields, getOID rebuilds it from a table row or from the
 * fields, and clearRef empties it. The query scope is the referencer's enclosing "ContainerData"
 * component on short pages, or is chosen through SelectScopeWizard; setScope rebuilds the query
 * for each scope.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.editors.EditableQuerySection;
import com.dorvevik.assist.query.editors.IQuerySectionHandler;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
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

/**
 * Wizard page used to select a referenced object
 */
public class SelectReferencedWizardPage extends WizardPage implements IQuerySectionHandler, Listener
{
	private EditableQuerySection mQuerySection = new EditableQuerySection(this);
	/**
	 * When true, the scope is fixed from the referencer and the scope button is hidden.
	 */
	private boolean mIsShort;
	private boolean mMultipleSelect;
	private Button mSelectScopeButton;
	private Button mClearSelectedRefButton;
	private IDomComponent mReferencer;
	private Label mScopeLabel;
	// OID fields, only created when a selected reference was given
	private Text mDbIdText;
	private Text mContIdText;
	private Text mPageIdText;
	private Text mSlotIdText;
	/**
	 * Null means no OID row is built; after getOID it holds either "" or a "#"-prefixed reference.
	 */
	private String mSelectedOID;

	/**
	 * Constructs a wizard page with a query section and OID entry fields
	 */
	protected SelectReferencedWizardPage(String className, boolean isShort, boolean multipleSelect, IDomComponent referencer, String selectedRef)
	{
		super("SelectReferenced");
		mIsShort = isShort;
		mMultipleSelect = multipleSelect;
		mReferencer = referencer;
		mSelectedOID = selectedRef;
		setTitle(MessageUtil.getString("SelectReferencedWizardPage.title"));
		if (multipleSelect)
			setDescription(MessageUtil.getString("SelectReferencedWizardPage.description2"));
		else
			setDescription(MessageUtil.getString("SelectReferencedWizardPage.description1"));
		// Only the base class is set here; the PQL query is installed later by setScope, at the
		// end of createControl.
		mQuerySection.setBaseClass(className);
	}

	/**
	 * @return the objects which have been selected in the result table
	 */
	public IStructuredSelection getSelected()
	{
		return (IStructuredSelection) mQuerySection.getQueryResultTable().getSelection();
	}
	
	/**
	 * @return selectedRef
	 */
	public String getSelectedOID()
	{
		return mSelectedOID;
	}

	/**
	 * @return true if multiple selections are allowed
	 */
	public boolean allowMultipleSelect()
	{
		return mMultipleSelect;
	}
	/**
	 * Builds a one-column page with a scope row, the query section's controls and, only when a
	 * reference was given, an OID row with a Clear button. setScope runs last because it writes
	 * mScopeLabel and installs the query.
	 */
	public void createControl(Composite parent)
	{
		// The page's own composite replaces the parameter, so every later widget sits inside the
		// page control.
		parent = new Composite(parent, SWT.NONE);
		setControl(parent);
		parent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		parent.setLayout(new GridLayout(1, false));
		Composite specComposite = new Composite(parent, SWT.NONE);
		specComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		specComposite.setLayout(new GridLayout(3, false));
		Label label = new Label(specComposite, SWT.RIGHT);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		label.setText(MessageUtil.getString("SelectReferencedWizardPage.scope"));

		mScopeLabel = new Label(specComposite, SWT.BORDER);
		mScopeLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		mSelectScopeButton = new Button(specComposite, SWT.PUSH);
		mSelectScopeButton.setText(MessageUtil.getString("SelectReferencedWizardPage.selectScope"));
		mSelectScopeButton.setVisible(!mIsShort);
		mSelectScopeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				selectScope();
			}
		});

		mQuerySection.addControls(parent, specComposite);
		mQuerySection.getQueryResultTable().getTable().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				onSelect();
			}
		});

		if (mSelectedOID != null)
		{
			specComposite = new Composite(parent, SWT.NONE);
			specComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
			specComposite.setLayout(new GridLayout(4, false));
			Label selected = new Label(specComposite, SWT.NONE);
			selected.setText(MessageUtil.getString("LookupByOIDWizardPage.dbId"));
			selected = new Label(specComposite, SWT.NONE);
			selected.setText(MessageUtil.getString("LookupByOIDWizardPage.contId"));
			selected = new Label(specComposite, SWT.NONE);
			selected.setText(MessageUtil.getString("LookupByOIDWizardPage.pageId"));
			selected = new Label(specComposite, SWT.NONE);
			selected.setText(MessageUtil.getString("LookupByOIDWizardPage.slotId"));

			mDbIdText = new Text(specComposite, SWT.BORDER);
			mDbIdText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
			mDbIdText.addListener(SWT.Modify, this);
			mContIdText = new Text(specComposite, SWT.BORDER);
			mContIdText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
			mContIdText.addListener(SWT.Modify, this);
			mPageIdText = new Text(specComposite, SWT.BORDER);
			mPageIdText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
			mPageIdText.addListener(SWT.Modify, this);
			mSlotIdText = new Text(specComposite, SWT.BORDER);
			mSlotIdText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
			mSlotIdText.addListener(SWT.Modify, this);
			// Runs after the Modify listeners are attached, so filling the fields already triggers
			// validation; setPageComplete(true) below then marks the page complete whatever that
			// validation found.
			extractIDs(mSelectedOID);
			mClearSelectedRefButton = new Button(parent, SWT.PUSH);
			mClearSelectedRefButton.setText("Clear");
			GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			mClearSelectedRefButton.setLayoutData(gd1);
			mClearSelectedRefButton.setVisible(true);
			mClearSelectedRefButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					clearRef();
				}
			});
			setPageComplete(true);
		}

		IModelComponent scope = null;
		// Walks up the parents until toString is "ContainerData"; if no such parent exists, the
		// result is null and the scope label shows "Data".
		if (mIsShort)
		{
			IModelComponent component = mReferencer;
			while (component != null && !component.toString().equals("ContainerData"))
				component = component.getParent();
			scope = component;
		}

		if (scope instanceof IDomComponent)
			setScope((IDomComponent) scope);
		else
			setScope(null);
	}
	/**
	 * Runs Finish and closes the dialog for a non-null object; the container must be a
	 * WizardDialog for the cast to succeed.
	 */
	public void onDoubleClick(IDomComponent object)
	{
		if (object != null)
		{
			getWizard().performFinish();
			WizardDialog dialog = (WizardDialog) getWizard().getContainer();
			dialog.close();
		}
	}
	protected void onSelect()
	{
		// Completeness follows the table selection first; getOID can then set it true again from
		// four filled fields.
		setPageComplete(!mQuerySection.getQueryResultTable().getSelection().isEmpty());
		getOID();
	}
	/**
	 * Uses the "oid" attribute when exactly one DOM row is selected, copying its dash-separated
	 * parts into the fields when they exist. With no selection, it joins the trimmed fields if all
	 * four are filled. Any other case, including several rows, stores and returns "". Example: oid
	 * "5-7-9-11" on class "ooContObj" yields "#5-7-0-0", while the fields still show 9 and 11.
	 */
	public String getOID()
	{
		String oid = null, selectedRef = "";

		if (!mQuerySection.getQueryResultTable().getSelection().isEmpty())
		{
			IStructuredSelection selection = (IStructuredSelection) mQuerySection.getQueryResultTable().getSelection();
			if (selection.size() == 1)
			{
				IModelComponent item = (IModelComponent) selection.getFirstElement();
				if (item instanceof IDomComponent)
				{
					IDomComponent refComponent = (IDomComponent) item;
					try
					{
						oid = refComponent.getAttribute("oid");
						String fields[] = oid.split("-");
						if(mDbIdText != null)
						{
							mDbIdText.setText(fields[0]);
							mContIdText.setText(fields[1]);
							mPageIdText.setText(fields[2]);
							mSlotIdText.setText(fields[3]);
						}
						if (refComponent.getAttribute("class").equals("ooContObj"))
							oid = fields[0]+"-"+fields[1]+"-0-0";
						selectedRef = "#"+oid;
						setPageComplete(true);
					}
					catch (PartInitException e)
					{
						e.printStackTrace();
						setPageComplete(false);
					}
					catch (CoreException e)
					{
						e.printStackTrace();
						setPageComplete(false);
					}
				}
			}
		}
		else
		{
			if (mDbIdText != null && mDbIdText.getText().trim().length() > 0
					&& mContIdText.getText().trim().length() > 0
					&& mPageIdText.getText().trim().length() > 0
					&& mSlotIdText.getText().trim().length() > 0)
			{
				selectedRef = "#" + mDbIdText.getText().trim() + "-" + mContIdText.getText().trim() + "-" + mPageIdText.getText().trim() + "-" + mSlotIdText.getText().trim();
				setPageComplete(true);
			}
		}
		mSelectedOID = selectedRef;
		return mSelectedOID;
	}
	/**
	 * Each setText fires handleEvent; with all four fields empty, validatePage accepts the page. A
	 * null reference stays null.
	 */
	protected void clearRef()
	{
		mDbIdText.setText("");
		mContIdText.setText("");
		mPageIdText.setText("");
		mSlotIdText.setText("");
		if(mSelectedOID != null)
			mSelectedOID = "";
	}
	/**
	 * The dialog is modal, so open returns only after it closes. The wizard's scope is set only by
	 * its performFinish, so after a cancel the current scope is kept.
	 */
	protected void selectScope()
	{
		SelectScopeWizard wizard = new SelectScopeWizard();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.open();
		IDomComponent scope = wizard.getScope();
		// If the user clicked OK on the dialog, then change the scope
		if (scope != null)
			setScope(scope);
	}
	/**
	 * If the query cannot be created, the section keeps its previous query, but the label is still
	 * updated; a null scope is labeled "Data".
	 */
	private void setScope(IDomComponent scope)
	{
		try
		{
			mQuerySection.setPqlQuery(PqlQueryModelComponent.create(mReferencer.getDocument(), mReferencer.getFdProject(), scope));
		}
		catch (CoreException e)
		{
			// Don't fill out section because something's wrong
		}
		if (scope != null)
			mScopeLabel.setText(scope.getDefinition().getPresentation().getLabelText(scope));
		else
			mScopeLabel.setText("Data");
	}
	public void handleEvent(Event event)
	{
		setPageComplete(validatePage());
	}
	/**
	 * All four fields empty, untrimmed, is accepted without any OID. Otherwise the fields are
	 * checked in the order Db, Cont, Page, Slot, and the first failure's message stays shown.
	 * Messages are cleared only when all four pass.
	 */
	private boolean validatePage()
	{

		if (mDbIdText.getText().length() == 0 && mContIdText.getText().length() == 0
				&& mPageIdText.getText().length() == 0 && mSlotIdText.getText().length() == 0)
			return true;

		if (!validateID(mDbIdText, "Db", 2))
			return false;

		if (!validateID(mContIdText, "Cont", 2))
			return false;

		if (!validateID(mPageIdText, "Page", 1))
			return false;

		if (!validateID(mSlotIdText, "Slot", 0))
			return false;

		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Accepts an integer from lowerLimit to 65535 inclusive, so Db and Cont need at least 2, Page
	 * at least 1 and Slot at least 0. Empty text gives a plain message, while a non-number or an
	 * out-of-range value gives an error. Keys are built from idName, e.g. "Page" gives
	 * LookupByOIDWizardPage.PageIdEmpty.
	 */
	private boolean validateID(Text txt, String idName, int lowerLimit)
	{
		if (txt == null)
			return true;
		String idStr = txt.getText().trim();
		if (idStr.equals(""))
		{
			setErrorMessage(null);
			setMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdEmpty"));
			return false;
		}
		int val;
		try
		{
			val = Integer.parseInt(idStr);
		}
		catch (RuntimeException e)
		{
			setMessage(null);
			setErrorMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdInvalid"));
			return false;
		}
		if (val < lowerLimit || val > 65535)
		{
			setMessage(null);
			setErrorMessage(MessageUtil.getString("LookupByOIDWizardPage." + idName + "IdOutOfRange"));
			return false;
		}
		return true;
	}
	/**
	 * Splits "#12-3-4-5" into db "12", cont "3", page "4" and slot "5", with the slot taking the
	 * rest of the string. Nothing is set without a "#", and parsing stops at the first missing
	 * dash, so "#12-3" fills only the db field.
	 */
	private void extractIDs(String oid)
	{
		int ind1,ind2,ind3;
		if(oid.indexOf('#') > -1)
		{
			ind1 = oid.indexOf('-');
			if(ind1 > -1)
			{
				mDbIdText.setText(oid.substring(oid.indexOf('#')+1, ind1));
				ind2 = oid.indexOf('-', ind1+1);
				if(ind2 > -1)
				{
					mContIdText.setText(oid.substring(ind1+1, ind2));
					ind3 = oid.indexOf('-', ind2+1);
					if(ind3 > -1)
					{
						mPageIdText.setText(oid.substring(ind2+1, ind3));
						mSlotIdText.setText(oid.substring(ind3+1));
					}
				}
			}
		}
	}
}
