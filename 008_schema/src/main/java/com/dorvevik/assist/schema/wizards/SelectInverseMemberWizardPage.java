/*
 * Builds the single page of the inverse-member wizard and holds the user's choice until the wizard
 * reads it on finish. The constructor collects candidate members from the related shape.
 * createControl then builds two radio-button options, a table of candidates, fields for a new
 * member's name and cardinality, and read-only labels describing both ends. Each radio, table or
 * text change goes to handleEvent. handleEvent refreshes the other-end labels and relationship
 * type, sets mInverseMember from the table, enables the controls of the active option and
 * recomputes page completion. The wizard then reads the result through doCreateNewMember,
 * getInverseMember, getNewMemberName, newMemberIsToMany and getRelatedShape.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.schema.Verify;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Title: SelectInverseMemberWizardPage</p>
 * <p>This class is the wizard page class for selecting the inverse member of a binary relationship.</p>
 */

public class SelectInverseMemberWizardPage extends WizardPage
    implements Listener
{
    // columns in the candidate members table
    private static final int NAME = 1;
    /**
     * Column indexes in the candidate table. Index 0 holds only the icon, matching the order of
     * the addColumn calls in addTable.
     */
    private static final int IS_TO_MANY = 2;

    // controls of the wizard's pages
    private ArrayList            mCandidateMembers = new ArrayList(); // of IDomComponent
    /**
     * These radio buttons choose between linking an existing candidate and creating a new member.
     * Both sit in the same composite, and createEdits decides which one starts selected.
     */
    private Button               mExistingMemberButton;
    private Button               mNewMemberButton;
    private Button               mNewMemberIsToManyButton;
    private Button               mNewMemberIsToOneButton;
    /**
     * Set only by handleEvent from the table selection, and set to null when no usable row is
     * selected. It is left unchanged while the new-member option is active. getInverseMember
     * returns this value.
     */
    private IDomComponent        mInverseMember;
    private IDomComponent        mMember;
    /**
     * The shape that owns mMember. mRelatedShape is the shape named by mMember's
     * referencedShapeNumber, and it stays null if that lookup fails.
     */
    private IDomComponent        mMemberShape;
    private IDomComponent        mRelatedShape;
    private Label                mOtherEndCardinalityLabel;
    private Label                mOtherEndMemberLabel;
    private Label                mRelationshipType;
    private SelectInverseMemberWizard mWizard;
    private TableContainer       mTableContainer;
    private TableViewer          mCandidateMembersTable;
    private Text                 mNewMemberNameText;
    /**
     * Read once in the constructor; it stays false if reading isToMany throws.
     */
    private boolean              mThisEndIsToMany;

    // ==============  interface construction methods  ================

    /**
     * This constructor is used when selecting an inverse member of a binary relationship.
     */
    public SelectInverseMemberWizardPage(IDomComponent member, SelectInverseMemberWizard wizard)
    {
        super("SelectInverseMember");
        mWizard = wizard;
        mMember = member;
        // The member's grandparent is taken as its shape, the same assumption the wizard makes.
        mMemberShape = (IDomComponent) mMember.getParent().getParent();
        try
        {
            mThisEndIsToMany = mMember.getAttribute("isToMany").equals("true");
            SchemaDomComponent schema = SchemaDomComponent.getEnclosingSchema(mMember);
            mRelatedShape = schema.getShape(mMember.getAttribute("referencedShapeNumber"));
            if (mRelatedShape == null)
            {
                throw CorePlugin.createCoreException("Internal Error: Related shape not registered.");
            }
            String myShapeNumber = mMemberShape.getAttribute("shapeNumber");
            String myId = mMember.getAttribute("id");
            // When the relationship refers back to its own shape, the related shape is this
            // member's shape. This member would then appear among the candidates unless the id
            // check below excludes it.
            boolean sameShape = myShapeNumber.equals(mRelatedShape.getAttribute("shapeNumber"));

            // get a list of candidate members
            Object[] relatedMembers = mRelatedShape.getChildren(true)[1].getChildren(true);
            for (int index = 0; index < relatedMembers.length; index++)
            {
                IDomComponent relatedMember = (IDomComponent) relatedMembers[index];
                // only add members that:
                // - are not bi-directional
                // - do not reference anything or reference this member's class
                // - are not this member (for relationships to the same class)
                if (relatedMember.getNodeName().equals("RelationshipMember") &&
                    (!relatedMember.getAttribute("isBidirectional").equals("true")))
                {
                    String referenced = relatedMember.getAttribute("referencedShapeNumber");
                    // Example with this shape numbered 5: a related member referencing "0" or "5"
                    // is kept, and one referencing "7" is skipped. When the related shape is also
                    // 5, the member whose id equals this member's id is skipped as well.
                    if ((referenced.equals("0") || referenced.equals(myShapeNumber)) &&
                        (!sameShape || (!relatedMember.getAttribute("id").equals(myId))))
                    {
                        mCandidateMembers.add(relatedMember);
                    }
                }
            }
        }
        catch (CoreException e)
        {
            // A read failure is reported and construction continues. The candidate list keeps
            // whatever was collected so far, and mRelatedShape may be null, which validatePage
            // treats as an incomplete page.
            mWizard.handleException(e);
        }
        // The page starts incomplete; handleEvent recomputes completion once the controls exist.
        setPageComplete(false);
        setTitle(MessageUtil.getString("SelectInverseMemberPage.title"));
        setDescription(MessageUtil.getString("SelectInverseMemberPage.description"));
    }

    // accessors

    public IDomComponent getInverseMember()
    {
        return mInverseMember;
    }

    public String getNewMemberName()
    {
        // Trimmed the same way as in validatePage and the other-end label, so the name that was
        // validated is the one the wizard writes.
        return mNewMemberNameText.getText().trim();
    }

    public IDomComponent getRelatedShape()
    {
        // Returns the shape resolved in the constructor, or null if that lookup failed.
        return mRelatedShape;
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NULL);
        setControl(composite);
        composite.setLayout(new GridLayout(1, false));
        // createEdits must run first because it creates the radio buttons, table and name field
        // that handleEvent and setEnables read. createOtherEndInfo creates the remaining labels
        // handleEvent writes.
        createEdits(composite);
        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setLayout(new GridLayout(2, false));
        group.setText(MessageUtil.getString("SelectInverseMemberPage.relationship"));
        addLabel(group, "SelectInverseMemberPage.type");
        mRelationshipType = new Label(group, SWT.BORDER);
        mRelationshipType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createThisEndInfo(group);
        createOtherEndInfo(group);

        // set the initial selection
        if (mCandidateMembers.isEmpty())
        {
            // With no candidates the new-member option is the active one, so focus goes to the
            // name field.
            mNewMemberNameText.setFocus();
        }
        else
        {
            mCandidateMembersTable.getControl().setFocus();
            // Preselecting the first candidate lets the page become complete without a click.
            mCandidateMembersTable.setSelection(
                new StructuredSelection(mCandidateMembers.get(0)));
        }
        // A programmatic selection does not notify the listener on the SWT table, so handleEvent
        // is called directly to set mInverseMember, fill the labels and compute completion. It
        // never reads its event argument, so null is accepted.
        handleEvent(null);
    }

    // ===============  Internal methods  ================

    public boolean doCreateNewMember()
    {
        // True when the new-member radio button is selected; the wizard uses this to choose
        // between creating a member and linking an existing one.
        return mNewMemberButton.getSelection();
    }

    public void handleEvent(Event event)
    {
        // In the new-member branch mInverseMember is left as it was, and doCreateNewMember tells
        // the wizard not to use it.
        if (mNewMemberButton.getSelection())
        {
            mOtherEndMemberLabel.setText(mNewMemberNameText.getText().trim());
            if (mNewMemberIsToManyButton.getSelection())
            {
                mOtherEndCardinalityLabel.setText("to-many");
            }
            else
            {
                mOtherEndCardinalityLabel.setText("to-one");
            }
        }
        else
        {
            IStructuredSelection selection =
                (IStructuredSelection) mCandidateMembersTable.getSelection();
            // Only the first element is read because the table is created with SWT.SINGLE.
            if (!selection.isEmpty() && (selection.getFirstElement() instanceof IDomComponent))
            {
                mInverseMember = (IDomComponent) selection.getFirstElement();
                try
                {
                    mOtherEndMemberLabel.setText(mInverseMember.getAttribute("name"));
                    if (mInverseMember.getAttribute("isToMany").equals("true"))
                    {
                        mOtherEndCardinalityLabel.setText("to-many");
                    }
                    else
                    {
                        mOtherEndCardinalityLabel.setText("to-one");
                    }
                }
                catch (CoreException e)
                {
                    // If the selected member's attributes cannot be read, the labels are blanked
                    // but mInverseMember keeps the selection.
                    mOtherEndMemberLabel.setText("");
                    mOtherEndCardinalityLabel.setText("");
                }
            }
            else
            {
                mInverseMember = null;
                mOtherEndMemberLabel.setText("");
                mOtherEndCardinalityLabel.setText("");
            }
        }
        // The other end's cardinality is read back from the label text, so the branches above
        // leave it as "to-many", "to-one" or empty, and empty counts as to-one.
        boolean otherEndIsToMany = mOtherEndCardinalityLabel.getText().equals("to-many");
        // Example: this end to-many with the other end to-one yields "One to Many". Both ends
        // to-many yields "Many to Many", and this end to-one with the other to-many yields "Many
        // to One".
        if (mThisEndIsToMany)
        {
            if (otherEndIsToMany)
            {
                mRelationshipType.setText("Many to Many");
            }
            else
            {
                mRelationshipType.setText("One to Many");
            }
        }
        else
        {
            if (otherEndIsToMany)
            {
                mRelationshipType.setText("Many to One");
            }
            else
            {
                mRelationshipType.setText("One to One");
            }
        }
        setEnables();
        // Completion comes from validatePage, which also sets or clears the page message as a side
        // effect.
        setPageComplete(validatePage());
    }

    public boolean newMemberIsToMany()
    {
        // True when the to-many radio button is selected; createNewControls makes to-many the
        // default.
        return mNewMemberIsToManyButton.getSelection();
    }

    public void showStatus(IStatus status)
    {
        // An OK status clears both messages. ERROR shows only the error message, and any other
        // severity, such as a warning, appears as the normal message with the error cleared.
        if (status.isOK())
        {
            clearStatus();
        }
        else if (status.getSeverity() == IStatus.ERROR)
        {
            setMessage(null);
            setErrorMessage(status.getMessage());
        }
        else
        {
            setErrorMessage(null);
            setMessage(status.getMessage());
        }
    }

    private void setEnables()
    {
        // Without candidates the existing-member option cannot be used, so its button and table
        // are disabled and the new-member fields stay enabled.
        if (mCandidateMembers.isEmpty())
        {
            mExistingMemberButton.setEnabled(false);
            mCandidateMembersTable.getTable().setEnabled(false);
            mNewMemberNameText.setEnabled(true);
            mNewMemberIsToOneButton.setEnabled(true);
            mNewMemberIsToManyButton.setEnabled(true);
        }
        else
        {
            // Otherwise each group of controls follows its own radio button, so only the active
            // option can be edited.
            mCandidateMembersTable.getTable().setEnabled(
                mExistingMemberButton.getSelection());
            mNewMemberNameText.setEnabled(
                mNewMemberButton.getSelection());
            mNewMemberIsToOneButton.setEnabled(
                mNewMemberButton.getSelection());
            mNewMemberIsToManyButton.setEnabled(
                mNewMemberButton.getSelection());
        }
    }


    // ==================  Helper methods  ===================

    private void addLabel(Composite parent, String textKey)
    {
        // Creates a right-aligned caption, looked up by message key, for the first column of a
        // two-column group.
        Label label = new Label(parent, SWT.RIGHT);
        label.setText(MessageUtil.getString(textKey));
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    }

    private void addTable(Composite composite)
    {
                    // The table sits in a TableContainer that fills its group in both directions.
                    mTableContainer = new TableContainer(composite, SWT.NULL, -1);
                    GridData gd = new GridData();
                    gd.horizontalAlignment = GridData.FILL;
                    gd.grabExcessHorizontalSpace = true;
                    gd.verticalAlignment = GridData.FILL;
                    gd.grabExcessVerticalSpace = true;
                    mTableContainer.setLayoutData(gd);

                    // SWT.SINGLE limits the table to one selected row, which handleEvent relies on
                    // when it reads only the first element.
                    mCandidateMembersTable = new TableViewer(mTableContainer, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
                    
                    mTableContainer.setTable(mCandidateMembersTable.getTable());
                    mCandidateMembersTable.setLabelProvider(new CandidateMembersLabelProvider());
                    mCandidateMembersTable.setContentProvider(new CandidateMembersProvider());
                    
                    mCandidateMembersTable.getTable().setHeaderVisible(true);
                    mCandidateMembersTable.getTable().setLinesVisible(true);

                    // Columns are added in the order icon, name, isToMany, matching index 0, NAME
                    // and IS_TO_MANY used by the label provider.
                    mTableContainer.addColumn("", 20, false);
                    mTableContainer.addColumn(MessageUtil.getString("SelectInverseMemberPage.name"), 40, 100, true);
                    mTableContainer.addColumn(MessageUtil.getString("SelectInverseMemberPage.isToMany"), 0, false);

        // Row selection goes to handleEvent like the other controls, and a double-click tries to
        // finish the wizard at once.
        mCandidateMembersTable.getTable().addListener(SWT.Selection, this);
        mCandidateMembersTable.getTable().addMouseListener(
            new MouseAdapter()
            {
                public void mouseDoubleClick(MouseEvent event)
                {
                    onDoubleClick();
                }
            });
    }
    
    private void clearStatus()
    {
        // Clears both the normal message and the error message.
        setMessage(null);
        setErrorMessage(null);
    }

    private void createEdits(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setLayout(new GridLayout(2,false));
        createSelectionControls(composite);
        createNewControls(composite);
        // Both radio buttons were set selected while being built, and setting one programmatically
        // does not deselect the other. This step therefore picks exactly one: new member when
        // there are no candidates, otherwise existing member.
        if (mCandidateMembers.isEmpty())
        {
            mExistingMemberButton.setSelection(false);
            mNewMemberButton.setSelection(true);
        }
        else
        {
            mExistingMemberButton.setSelection(true);
            mNewMemberButton.setSelection(false);
        }
    }

    private void createNewControls(Composite composite)
    {
        mNewMemberButton = new Button(composite, SWT.RADIO);
        // This initial selection is overridden by createEdits, which decides the starting option.
        mNewMemberButton.setSelection(true);
        mNewMemberButton.addListener(SWT.Selection, this);

        Group group = new Group(composite, SWT.NONE);
        group.setText(MessageUtil.getString("SelectInverseMemberPage.newGroup"));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);

        Label label = new Label(group, SWT.RIGHT);
        label.setText(MessageUtil.getString("SelectInverseMemberPage.newMemberName"));
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        mNewMemberNameText = new Text(group, SWT.BORDER | SWT.SINGLE);
        mNewMemberNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each keystroke updates the other-end member label and revalidates the name.
        mNewMemberNameText.addListener(SWT.Modify, this);

        // The empty labels fill the caption column so the cardinality radios line up under the
        // name field.
        new Label(group, SWT.NONE);
        mNewMemberIsToManyButton = new Button(group, SWT.RADIO);
        mNewMemberIsToManyButton.setText(
            MessageUtil.getString("SelectInverseMemberPage.isToManyButton"));
        mNewMemberIsToManyButton.addListener(SWT.Selection, this);

        new Label(group, SWT.NONE);
        mNewMemberIsToOneButton = new Button(group, SWT.RADIO);
        mNewMemberIsToOneButton.setText(
            MessageUtil.getString("SelectInverseMemberPage.isToOneButton"));
        mNewMemberIsToOneButton.addListener(SWT.Selection, this);

        // set the defaults
        mNewMemberIsToManyButton.setSelection(true);
        // To-many is the default cardinality for a new inverse member.
        mNewMemberIsToOneButton.setSelection(false);
    }

    private void createOtherEndInfo(Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setText(MessageUtil.getString("SelectInverseMemberPage.otherEnd"));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        group.setLayoutData(gd);
        group.setLayout(new GridLayout(2, false));
        addLabel(group, "SelectInverseMemberPage.class");
        Label label = new Label(group, SWT.BORDER);
        try
        {
            // mRelatedShape is null if the constructor could not resolve it; the class label then
            // stays empty.
            if (mRelatedShape != null)
            {
                label.setText(mRelatedShape.getAttribute("name"));
            }
        }
        catch (CoreException e)
        {
            mWizard.handleException(e);
        }
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addLabel(group, "SelectInverseMemberPage.member");
        // This label and the cardinality label below are rewritten by handleEvent on each change.
        mOtherEndMemberLabel = new Label(group, SWT.BORDER);
        mOtherEndMemberLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addLabel(group, "SelectInverseMemberPage.cardinality");
        mOtherEndCardinalityLabel = new Label(group, SWT.BORDER);
        mOtherEndCardinalityLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    private void createSelectionControls(Composite composite)
    {
        mExistingMemberButton = new Button(composite, SWT.RADIO);
        mExistingMemberButton.setSelection(true);
        mExistingMemberButton.addListener(SWT.Selection, this);
        
        Group group = new Group(composite, SWT.NONE);
        group.setText(MessageUtil.getString("SelectInverseMemberPage.selectGroup"));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setLayout(new GridLayout());
        addTable(group);
        try
        {
            // use the members of the related shape as the table input
            if (mRelatedShape != null)
            {
                // The rows come from mCandidateMembers through CandidateMembersProvider, which
                // ignores the input; the member container is passed only as the viewer's input.
                mCandidateMembersTable.setInput(mRelatedShape.getChildren(true)[1]);
            }
        }
        catch (CoreException e)
        {
            mWizard.handleException(e);
        }
    }

    private void createThisEndInfo(Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setText(MessageUtil.getString("SelectInverseMemberPage.thisEnd"));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        group.setLayoutData(gd);
        GridLayout layout = new GridLayout(2, false);
        group.setLayout(layout);
        addLabel(group, "SelectInverseMemberPage.class");
        Label label = new Label(group, SWT.BORDER);
        try
        {
            // Each read failure is reported separately and leaves only its own label empty.
            label.setText(mMemberShape.getAttribute("name"));
        }
        catch (CoreException e)
        {
            mWizard.handleException(e);
        }
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addLabel(group, "SelectInverseMemberPage.member");
        label = new Label(group, SWT.BORDER);
        try
        {
            label.setText(mMember.getAttribute("name"));
        }
        catch (CoreException e)
        {
            mWizard.handleException(e);
        }
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addLabel(group, "SelectInverseMemberPage.cardinality");
        label = new Label(group, SWT.BORDER);
        try
        {
            // Shows this end's cardinality. The relationship type is instead driven by
            // mThisEndIsToMany, which is read in the constructor.
            if (mMember.getAttribute("isToMany").equals("true"))
            {
                label.setText("to-many");
            }
            else
            {
                label.setText("to-one");
            }
        }
        catch (CoreException e)
        {
            mWizard.handleException(e);
        }
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Perform the same action as that which occurs when the user presses
     *   the finish button, then close the wizard dialog.
     */
    private void onDoubleClick()
    {
        // Runs the wizard's finish directly and closes the dialog only when it succeeds. On
        // failure performFinish has already shown the error and the page stays open. The cast
        // assumes the wizard is shown in a WizardDialog.
        if (getWizard().performFinish())
        {
            WizardDialog dialog = (WizardDialog) getWizard().getContainer();
            dialog.close();
        }
    }
    
    private boolean validatePage()
    {
        // Without a related shape neither option can be completed.
        if (mRelatedShape == null) return false;

        if (mNewMemberButton.getSelection())
        {
            IDomComponent members;
            try
            {
                // Checking a new name needs the related shape's member container, the second
                // child, which the new member would join. A failure to read it marks the page
                // incomplete.
                members = (IDomComponent) mRelatedShape.getChildren(true)[1];
            }
            catch (CoreException e)
            {
                return false;
            }
            // The trimmed name is checked against that container. The resulting status is shown as
            // the page message, and only an OK status completes the page.
            Status status = Verify.verifyMemberName(
                mNewMemberNameText.getText().trim(), null, members, null);
            showStatus(status);
            return status.isOK();
        }
        else
        {
            // For an existing member no message is shown, and the page is complete once a
            // candidate is selected.
            clearStatus();
            return mInverseMember != null;
        }
    }

    // Label Provider class with column support
    class CandidateMembersLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        // Image for the model component
        public Image getColumnImage(Object obj, int index)
        {
            // Display an icon in the first column only
            if (index == 0 && obj != null && obj instanceof IDomComponent)
            {
                IDomComponent domComponent = (IDomComponent) obj;
                // The icon comes from the presentation of the component's definition.
                IModelComponentPresentation presentation = domComponent.getDefinition().getPresentation();
                Image image = presentation.getImage(domComponent);
                return image;
            }
            return null;
        }

        // Text for the model component
        public String getColumnText(Object obj, int index)
        {
            if (obj != null && obj instanceof IDomComponent)
            {
                IDomComponent member = (IDomComponent) obj;
                try
                {
                    // Index 0 is the icon column and gets empty text; indexes beyond the three
                    // columns return "Error".
                    switch (index)
                    {
                        case 0:
                            return "";
                        case NAME:
                            return member.getAttribute("name");
                        case IS_TO_MANY:
                            return member.isTrue("isToMany");
                        default:
                            return "Error";
                    }
                }
                catch (CoreException e)
                {
                    // A read failure is reported through the wizard and the cell shows "Error".
                    mWizard.handleException(e);
                    return "Error";
                }
            }
            return "";
        }
    }

    /**
     * Provides the candidate members as the elements of the table,
     * independent of the table's input.
     */
    class CandidateMembersProvider implements IStructuredContentProvider
    {
        public Object[] getElements(Object inputElement)
        {
            // Returns the candidate list built in the constructor, whatever input the table was
            // given.
            return mCandidateMembers.toArray();
        }

        public void dispose()
        {
        }
        
        /**
         * Input changes are ignored because the elements never depend on the input.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput)
        {
        }
    }

}
