package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.schema.SchemaPlugin;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page for choosing one base shape for the shape that owns mBases, filtered by a name prefix, and
 * for choosing the inheritance visibility. Finish is enabled only while a real shape row is
 * selected.
 */
public class AddBaseClassWizardPage extends WizardPage
	implements ModifyListener
{
	/**
	 * Column indices used by TableLabelProvider while the module column is shown. Without the
	 * module column, every column after 0 moves one index to the left.
	 */
	private static final int MODULE = 1;

	private static final int NAME = 2;

	private static final int IS_PERSISTENT = 3;

	/**
	 * Internal classes that may still be offered as bases. The first constructor builds this set
	 * and all later pages share it.
	 */
	private static HashSet smValidInternalBases;

	private Button mPrivateButton;

	private Button mProtectedButton;

	private Button mPublicButton;

	// The selected base shape.
	private IDomComponent mBaseShape;

	private IDomComponent mBases;

	private Label mSelectedClass;

	private TableContainer mTableContainer;

	private TableViewer mShapeTable;

	private Text mBeginsWithEdit;

	private boolean mAlreadyPersistentCapable;

	/**
	 * True when the new base goes first in the list. Only a first base may be persistent capable
	 * if the shape is not yet.
	 */
	private boolean mFirstBase;

	public AddBaseClassWizardPage(IDomComponent bases, IDomComponent beforeBase)
	{
		super("AddBaseClass");

		mBases = bases;
		IDomComponent shape = (IDomComponent)bases.getParent();
		try
		{
			// The attribute strings are compared with equals, so getAttribute must return non-null
			// values here.
			mAlreadyPersistentCapable =
				shape.getAttribute("persistentCapable").equals("true");
			Object baseShapes[] = mBases.getChildren(true);
			// The new base counts as first when there are no bases yet or when it goes in before
			// the current first one. The comparison is by identity.
			mFirstBase = baseShapes.length == 0 ||
				(beforeBase == baseShapes[0]);
		}
		catch(CoreException e)
		{
		}

		// Finish stays disabled until onBaseSelection finds a real shape.
		setPageComplete(false);
		setTitle(MessageUtil.getString("AddBaseClassPage.title"));
		setDescription(MessageUtil.getString("AddBaseClassPage.description"));

		if (smValidInternalBases == null)
		{
			smValidInternalBases = new HashSet();

			smValidInternalBases.add("ooObj");
			smValidInternalBases.add("ooContObj");
			smValidInternalBases.add("ooGCContObj");
			smValidInternalBases.add("ooGeneObj");
			smValidInternalBases.add("ooCompare");
			smValidInternalBases.add("ooObjectPlacementStrategy");
			smValidInternalBases.add("ooContainerPlacementStrategy");
			smValidInternalBases.add("ooDbPlacementStrategy");
			smValidInternalBases.add("ooImagePlacementStrategy");
		}
	}

	public IDomComponent getBaseShape()
	{
		return mBaseShape;
	}

	/**
	 * Returns "" only if no radio button is selected. createControl selects public, so normally
	 * one of the three is set.
	 */
	public String getVisibility()
	{
		if (mPrivateButton.getSelection())
			return "private";
		else if (mProtectedButton.getSelection())
			return "protected";
		else if (mPublicButton.getSelection())
			return "public";
		else
			return "";
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		// Focuses and selects the filter each time the page is shown, so typing replaces the
		// previous prefix.
		if (visible)
		{
			mBeginsWithEdit.setFocus();
			mBeginsWithEdit.selectAll();
		}
	}

	// Creates the top level control for this dialog page
	public void createControl(Composite parent)
	{
		Label label;
		GridData gd;

		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, false));

		// Create the shape edit controls.
		label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("AddBaseClassPage.shapeEditLabel"));

		mBeginsWithEdit = new Text(composite, SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		mBeginsWithEdit.setLayoutData(gd);

		// Add table.
		label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("AddBaseClassPage.shapeListLabel"));
		addTable(composite);

		// Add Selection field.
		label = new Label(composite, SWT.NONE);
		label.setText(MessageUtil.getString("AddBaseClassPage.selectedLabel"));
		mSelectedClass = new Label(composite, SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		mSelectedClass.setLayoutData(gd);

		// Add Visibility group
		Group visibilityGroup = new Group(composite, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		visibilityGroup.setLayoutData(gd);
		visibilityGroup.setLayout(new GridLayout());
		visibilityGroup.setText(MessageUtil.getString(
			"AddBaseClassPage.visibilityGroup"));
		mPublicButton = new Button(visibilityGroup, SWT.RADIO);
		mPublicButton.setText(MessageUtil.getString("AddBaseClassPage.public"));
		mProtectedButton = new Button(visibilityGroup, SWT.RADIO);
		mProtectedButton.setText(MessageUtil.getString(
			"AddBaseClassPage.protected"));
		mPrivateButton = new Button(visibilityGroup, SWT.RADIO);
		mPrivateButton.setText(MessageUtil.getString("AddBaseClassPage.private"));

		// modifyText uses the table, its container and the selection label, so the listener is
		// added only after all of them exist.
		mBeginsWithEdit.addModifyListener(this);

		mPublicButton.setSelection(true);

		// Fills the table. TableContentProvider receives mBases as its parent and finds the schema
		// from it.
		mShapeTable.setInput(mBases);
	}

	// Called when the text in mBeginsWithEdit changes.
	public void modifyText(ModifyEvent event)
	{
		// Refilters, then selects the first row so the choice follows the filter. If that row is a
		// placeholder, the page becomes incomplete.
		mShapeTable.refresh();
		mTableContainer.relayout();
		mShapeTable.getTable().select(0);
		onBaseSelection();
	}

	// Adds the table to the composite passes in with the correct gridLayout.
	// Also sets up the shape table as the base shape chooser.
	private void addTable(Composite composite)
	{
		// We want to put the table into a container so that we can resize
		// the columns to be the right size.
		mTableContainer =
			new TableContainer(composite, SWT.NONE, -1);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.heightHint = 300;
		mTableContainer.setLayoutData(gd);

		// Create the table inside the container.
		mShapeTable = new TableViewer(mTableContainer, SWT.SINGLE | SWT.BORDER |
			SWT.FULL_SELECTION);

		// Let the resize group know where the table is.
		mTableContainer.setTable(mShapeTable.getTable());

		// Set up our label and content providers
		mShapeTable.setLabelProvider(new TableLabelProvider());
		mShapeTable.setContentProvider(new TableContentProvider());

		// Make the table lines and columns visible.
		mShapeTable.getTable().setHeaderVisible(true);
		mShapeTable.getTable().setLinesVisible(true);

		// Column 0 holds only the icon. The module column exists only when showModules is on,
		// which shifts the later indices.
		mTableContainer.addColumn("", 20, false);

		if (SchemaPlugin.getDefault().showModules())
			mTableContainer.addColumn(MessageUtil.getString(
				"AddBaseClassPage.module"), 40, 100, true);

		mTableContainer.addColumn(MessageUtil.getString("AddBaseClassPage.name"),
			40, 100, true);
		mTableContainer.addColumn(MessageUtil.getString("AddBaseClassPage.persistentCapable"),
			0, false);

		// Handle single click selection by adding a selection listener
		mShapeTable.getTable().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				onBaseSelection();
			}
		});

		mShapeTable.getTable().addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				onDoubleClick();
			}
		});
	}

	// Method that handles base shape selection.
	private void onBaseSelection()
	{
		// Find out which shape the user has selected in the table.
		IStructuredSelection selection =
			(IStructuredSelection)mShapeTable.getSelection();

		// Placeholder rows are plain Objects, so clicking one clears the choice and disables
		// Finish.
		if (selection.isEmpty() ||
				(selection.getFirstElement() instanceof IDomComponent) == false)
		{
			mBaseShape = null;
			setPageComplete(false);
			mSelectedClass.setText("");
		}
		else
		{
			mBaseShape = (IDomComponent)selection.getFirstElement();
			setPageComplete(true);

			try
			{
				// If reading the name fails, the label is blank but the shape stays chosen and the
				// page stays complete.
				mSelectedClass.setText(mBaseShape.getAttribute("name"));
			}
			catch(CoreException e)
			{
				mSelectedClass.setText("");
			}
		}
	}

	/**
	 * Finishes and closes the dialog using the row that is currently selected. The container is
	 * cast to WizardDialog.
	 */
	private void onDoubleClick()
	{
		// This executes the same code that would be executed when the
		// finish button is clicked.  However, it also needs to close
		// the dialog, which would not otherwise happen.
		if (mBaseShape == null || getWizard().performFinish() == false)
			return;

		// Now close the window
		WizardDialog dialog = (WizardDialog)getWizard().getContainer();
		dialog.close();
	}

	// Class used to provide table content.
	class TableContentProvider implements IStructuredContentProvider
	{
		/**
		 * Walks schema, modules, name spaces and classes, keeping the first child shape of each
		 * class that passes every filter. It then pads the result to at least 10 rows. On a
		 * CoreException the candidates found so far are kept.
		 */
		public Object[] getElements(Object parent)
		{
			ArrayList skip = new ArrayList();
			ArrayList canidateBases = new ArrayList();

			try
			{
				// Here we build a skip list that holds all the shape numbers
				// of any existing bases.  We don't want to display these as
				// an option.
				Object existingBases[] = mBases.getChildren(true);
				for (int baseIndex = 0; baseIndex < existingBases.length; baseIndex++)
				{
					IDomComponent existingBase =
						(IDomComponent)existingBases[baseIndex];

					// Existing bases store baseShapeNumber, which is matched against the
					// shapeNumber of each candidate below. This way a shape that is already a base
					// is not offered again.
					skip.add(existingBase.getAttribute("baseShapeNumber"));
				}

				// Get the string that we're going to be starting with.
				String startsWith = mBeginsWithEdit.getText().trim();

				// Now to find all the shapes that we can base this shape on, we
				// shall traverse the schema, and find shapes with names that
				// start with the same text, but whos shape numbers are not on
				// our skip list.
				// First, Get the enclosing schema
				IDomComponent schema;
				schema = SchemaDomComponent.getEnclosingSchema(parent);

				// Now lets traverse all the stuff we need to get the shape objects.
				Object modules[] = schema.getChildren(true);
				for (int moduleIndex = 0; moduleIndex < modules.length; moduleIndex++)
				{
					IDomComponent module = (IDomComponent)modules[moduleIndex];
					Object packages[] = module.getChildren(true);
					for (int packageIndex = 0; packageIndex < packages.length; packageIndex++)
					{
						IModelComponent nameSpace = (IModelComponent)packages[packageIndex];
						Object classes[] = nameSpace.getChildren(true);
						for (int classIndex = 0; classIndex < classes.length; classIndex++)
						{
							IDomComponent clazz = (IDomComponent)classes[classIndex];

							// Skip if the class is deleted, if it's internal and
							// not one of the supported internal bases, or if the
							// shape number is in the skip list

							// Ensure the class is not deleted.
							if (clazz.getAttribute("markedDeleted").equals("true"))
								continue;

							// Ensure the class is not internal.
							if (clazz.getAttribute("isInternal").equals("true")
									&& smValidInternalBases.contains(clazz.getAttribute("name")) == false)
								continue;

							// Get the shape.
							Object shapes[] = clazz.getChildren(true);
							// The first child of a class is taken as its shape.
							IDomComponent shape = (IDomComponent)shapes[0];

							// Ensure the shape is not the shape we're developing.
							if (shape == mBases.getParent())
								continue;

							// If we currently are not persistent capable,
							// the first base may be persistent capable,
							// but no other base may be.
							if (mAlreadyPersistentCapable == false)
							{
								// Example: take a non-persistent shape with bases A and B.
								// Inserting before A counts as first, so persistent-capable shapes
								// are listed. Appending after B hides them.
								if (mFirstBase == false
										&& shape.getAttribute("persistentCapable").equals("true"))
									continue;
							}
							// If the Class is going to be persistent capable,
							// we can't start with another persistent capable base.
							else if (shape.getAttribute("persistentCapable").equals("true"))
								continue;

							// Ensure the qualified name starts with the filter text.
							if (startsWith.length() > 0
									&& NameSpaceUtil.getQualifiedName(shape).startsWith(startsWith) == false)
								continue;

							// Check the skip list.
							boolean found = false;
							for (int skipIndex = 0;
									skipIndex < skip.size(); skipIndex++)
								if (shape.getAttribute("shapeNumber").equals(
									skip.get(skipIndex)))
								{
									found = true;
									break;
								}
							if (found)
								continue;

							// If we made it this far we want to add the shape
							// to our canidate list.
							canidateBases.add(shape);
						}
					}
				}
			}
			catch(CoreException e)
			{
			}

			// Adding a few placeholder rows so that the table has some empty
			// space to click on.
			while (canidateBases.size() < 10)
				canidateBases.add(new Object());

			return canidateBases.toArray();
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	// Class used to provide the table labels based on object type.
	class TableLabelProvider extends LabelProvider
		implements ITableLabelProvider
	{
		/**
		 * Only column 0 gets an icon, taken from the presentation of the definition of the shape's
		 * parent.
		 */
		public Image getColumnImage(Object obj, int index)
		{
			if (index == 0 && obj instanceof IDomComponent)
			{
				IDomComponent domComponent = (IDomComponent)obj;
				IModelComponentPresentation presentation =
					domComponent.getParent().getDefinition().getPresentation();
				return presentation.getImage(domComponent);
			}
			else
				return null;
		}

		public String getColumnText(Object obj, int index)
		{
			// Placeholder rows show empty text in every column.
			if (obj instanceof IDomComponent)
			{
				IDomComponent baseShape = (IDomComponent)obj;
				// The module is found by going from the shape to its class, then its name space,
				// then the module.
				IModelComponent nameSpace =
					baseShape.getParent().getParent();
				IDomComponent module = (IDomComponent)nameSpace.getParent();

				try
				{
					if (SchemaPlugin.getDefault().showModules())
						switch(index)
					{
						case 0:
							return "";
						case MODULE:
							return module.getAttribute("name");
						case NAME:
							return NameSpaceUtil.getQualifiedName(baseShape);
						case IS_PERSISTENT:
							return baseShape.isTrue("persistentCapable");
						default:
							return "Error";
					}
					else
						switch(index)
					{
						case 0:
							return "";
						case MODULE:
							return NameSpaceUtil.getQualifiedName(baseShape);
						case NAME:
							return baseShape.isTrue("persistentCapable");
						default:
							return "Error";
					}
				}
				catch(CoreException e)
				{
					e.printStackTrace();
					return "Error";
				}
			}
			else
				return "";
		}
	}
}
