/*
 * A wizard page that collects new members to add under a given members node. The constructor finds
 * the next free "newMember" number and builds a fixed tree of prototype members grouped into
 * categories; createControl shows that tree beside an editable table of pending members. Adding
 * creates a fresh element from the selected prototype in the members node's document, names it,
 * and appends it to one shared list; the table's content provider and getMembersToAdd both read
 * that list. To edit a cell, the cell modifier records which property is being edited, and Modify
 * events validate the text. The page is complete while the list is non-empty.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.schema.Verify;
import com.dorvevik.assist.schema.presentation.member.IMemberPresentation;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class AddMemberWizardPage
    extends WizardPage
    implements Listener
{
    /**
     * Column indexes of the pending-members table; index 0 is the icon column. They must match the
     * order of addColumn calls in addToAddTable and the column property array set in
     * createControl.
     */
    private static final int TO_ADD_TYPE = 1;
    private static final int TO_ADD_ARRAY_SIZE = 2;
    private static final int TO_ADD_NAME = 3;

    /**
     * Built once by populateAvailableMembersModel. If a prototype fails to build, the root keeps
     * only the categories and items added before the failure.
     */
    private AvailableItemRoot mAvailableItemRoot;

    /**
     * Prefix of generated member names; determineNewMemberNumber scans existing names for it, and
     * onAdd appends a number to it.
     */
    private static final String NEW_MEMBER = "newMember";

    /**
     * Pending members, shared by onAdd, onRemove, onRemoveAll, the table's content provider and
     * getMembersToAdd. The table shows whatever this list holds at its last refresh.
     */
    private ArrayList mMembersToAdd = new ArrayList();

    private Button mAddButton;

    private Button mRemoveAllButton;

    private Button mRemoveButton;

    /**
     * Created only when the "language" preference is "Java"; otherwise it stays null, and
     * AvailableTreeFilter then shows every entry.
     */
    private Button mShowNonJavaTypesButton;

    private IDomComponent mMembers;

    /**
     * Set by ToAddTableCellModifier.getValue when a cell edit starts; handleEvent uses it to pick
     * the validator for the text being typed.
     */
    private String mCurrentProperty;

    private TableViewer mToAddTable;

    private TextCellEditor mValueEditor;

    private TreeViewer mAvailableTree;

    /**
     * Result of the latest keystroke validation; ToAddTableCellModifier.modify drops the edit
     * while it is false.
     */
    private boolean mValueVerified = true;

    /**
     * Next numeric suffix for generated names, one past the highest numeric suffix among existing
     * "newMember" names, or 0 if there is none.
     */
    private int mMemberNumber = 0;

    /**
     * Creates the page for adding members to the given members node.
     * 
     * @param memberNode
     */
    public AddMemberWizardPage(IDomComponent memberNode)
    {
        // Page name used by the wizard framework.
        super("AddMember");

        mMembers = memberNode;

        // mMembers must be assigned first, because the scan reads its children.
        determineNewMemberNumber();

        // Incomplete until setEnables sees at least one pending member.
        setPageComplete(false);

        // Fill in the title and description.
        setTitle(MessageUtil.getString("AddMemberPage.title"));
        setDescription(MessageUtil.getString("AddMemberPage.description"));

        // The tree model has to exist before createControl, which sets it as the tree input and
        // reveals its first child. Each prototype is created in mMembers' document, so mMembers
        // must already be set.
        populateAvailableMembersModel();
    }

    /**
     * Returns the page's own live list, not a snapshot, so the caller sees the members as they
     * stand when it asks.
     */
    public ArrayList getMembersToAdd()
    {
        return mMembersToAdd;
    }

    /**
     * The three-column grid holds, in row order: labels; tree, Add button and table; then either
     * the checkbox or a placeholder, a spacer, and the remove buttons. Widgets are created in cell
     * order, so every cell needs a widget even when it is an empty Label.
     */
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        composite.setLayout(gridLayout);

        Label label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("AddMemberPage.availableLabel"));
        // Empty label filling the middle column above the Add button.
        new Label(composite, SWT.NONE);
        label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("AddMemberPage.selectedLabel"));
        GridData gd = new GridData();
        label.setLayoutData(gd);

        // The tree, the Add button and the table must be created in this order to fill the second
        // row left to right.
        addAvailableTree(composite);

        mAddButton = new Button(composite, SWT.NONE);
        mAddButton.setText(MessageUtil.getString("AddMemberPage.add"));
        // Starts disabled; setEnables turns it on once the tree selection holds only leaf items.
        mAddButton.setEnabled(false);
        mAddButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                onAdd();
            }
        });

        addToAddTable(composite);

        // The checkbox appears only under the Java language preference. Otherwise a placeholder
        // label takes its cell so the remove buttons still land in the third column.
        if (CorePlugin.getDefault().getPreferenceStore().getString(
            "language").equals("Java"))
        {
            mShowNonJavaTypesButton = new Button(composite, SWT.CHECK);
            mShowNonJavaTypesButton.setText(MessageUtil
                .getString("AddMemberPage.showNonJavaTypes"));
            mShowNonJavaTypesButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    onShowNonJavaTypesButtonSelected();
                }
            });
        }
        else
            new Label(composite, SWT.NONE);

        // Spacer for the middle column of the last row.
        new Label(composite, SWT.NONE);

        // Puts Remove and Remove All side by side in the one remaining grid cell.
        Composite remClearComposite = new Composite(composite, SWT.NONE);
        remClearComposite.setLayoutData(new GridData());
        remClearComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

        mRemoveButton = new Button(remClearComposite, SWT.NONE);
        mRemoveButton.setText(MessageUtil.getString("AddMemberPage.remove"));
        mRemoveButton.setEnabled(false);
        mRemoveButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                onRemove();
            }
        });

        mRemoveAllButton = new Button(remClearComposite, SWT.NONE);
        mRemoveAllButton.setText(MessageUtil.getString("AddMemberPage.removeAll"));
        mRemoveAllButton.setEnabled(false);
        mRemoveAllButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                onRemoveAll();
            }
        });

        // Input is set only after every widget exists, because the filter reads the checkbox.
        // Revealing element 0 requires the root to have at least one category.
        mAvailableTree.setInput(mAvailableItemRoot);
        mAvailableTree.expandAll();
        mAvailableTree.reveal(mAvailableItemRoot.getChildren()[0]);

        // One text editor serves both editable columns. The first two columns get no editor, so
        // only array size and name are editable. The property names "arraySize" and "name" are
        // also the attribute names that the cell modifier reads and writes.
        mValueEditor = new TextCellEditor(mToAddTable.getTable());
        mToAddTable
            .setColumnProperties(new String[]
            {"", "", "arraySize", "name"});
        mToAddTable.setCellEditors(new CellEditor[]
        {null, null, mValueEditor, mValueEditor});
        mToAddTable.setCellModifier(new ToAddTableCellModifier());

        // The page itself listens for Modify on the editor text, so each keystroke runs
        // handleEvent's validation.
        mValueEditor.getControl().addListener(SWT.Modify, this);
    }

    /**
     * The editor does not say which row it edits, so the name check takes the table's first
     * selected member. That member goes to Verify with the members node and the pending list. Any
     * other property clears the page message.
     */
    public void handleEvent(Event event)
    {
        // Nothing to validate once the editor's control is disposed.
        if (mValueEditor.getControl().isDisposed())
            return;

        Status status;
        String value = (String)mValueEditor.getValue();

        if (mCurrentProperty.equals("name"))
        {
            IStructuredSelection selection = (IStructuredSelection)mToAddTable.getSelection();
            IDomComponent member = (IDomComponent)selection.getFirstElement();
            status = Verify.verifyMemberName(value, member, mMembers, mMembersToAdd);
            // Stored so a failed check stops modify from committing the typed value.
            mValueVerified = status.isOK() ? true : false;
            showStatus(status);
        }
        else if (mCurrentProperty.equals("arraySize"))
        {
            status = Verify.verifyArraySize(value);
            mValueVerified = status.isOK() ? true : false;
            showStatus(status);
        }
        else
            clearStatus();
    }

    /**
     * Only one message shows at a time. An OK status clears both. ERROR severity sets the error
     * message and clears the normal one. Any other non-OK severity, such as a warning, sets the
     * normal message and clears the error.
     */
    public void showStatus(IStatus status)
    {
        if (status.isOK())
            clearStatus();
        else
        {
            if (status.getSeverity() == IStatus.ERROR)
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
    }

    /**
     * Setting the same input again makes the tree refilter with the new checkbox state. Expanding
     * and revealing are repeated because the refresh rebuilds the tree items.
     */
    private void onShowNonJavaTypesButtonSelected()
    {
        mAvailableTree.setInput(mAvailableItemRoot);
        mAvailableTree.expandAll();
        mAvailableTree.reveal(mAvailableItemRoot.getChildren()[0]);
    }

    /**
     * Updates buttons and completion from the current selections and list. Add is enabled only for
     * a non-empty selection in which every element is an AvailableItem; selecting a category such
     * as "Ints" disables it.
     */
    private void setEnables()
    {
        IStructuredSelection selection = (IStructuredSelection)mAvailableTree.getSelection();
        Iterator itr = selection.iterator();
        boolean enableAdd = !selection.isEmpty();
        while (itr.hasNext())
        {
            if (!(itr.next() instanceof AvailableItem))
            {
                enableAdd = false;
                break;
            }
        }

        mAddButton.setEnabled(enableAdd);

        selection = (IStructuredSelection)mToAddTable.getSelection();
        mRemoveButton.setEnabled(!selection.isEmpty());
        // Uses the table's row count. After onRemoveAll's refresh this count is 0, just as the
        // list is empty.
        mRemoveAllButton.setEnabled(mToAddTable.getTable().getItemCount() > 0);

        // This is the only place, besides the constructor, that sets completion, so every list
        // change must be followed by a call here.
        setPageComplete(!mMembersToAdd.isEmpty());
    }

    /**
     * Single selection, so Add works on at most one prototype at a time.
     */
    private void addAvailableTree(Composite composite)
    {
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.widthHint = 200;
        gd.heightHint = 480;

        mAvailableTree = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER
            | SWT.FULL_SELECTION);
        mAvailableTree.getTree().setLayoutData(gd);

        mAvailableTree.setLabelProvider(new AvailableTreeLabelProvider());
        mAvailableTree.setContentProvider(new AvailableTableContentProvider());
        // Hides non-Java items and categories unless the checkbox exists and is checked.
        mAvailableTree.addFilter(new AvailableTreeFilter());

        // Double-clicking also calls onAdd. On a category onAdd adds nothing, but it still
        // refreshes the buttons.
        mAvailableTree.getTree().addMouseListener(new MouseAdapter()
        {
            public void mouseDoubleClick(MouseEvent event)
            {
                onAdd();
            }
        });

        mAvailableTree.getTree().addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                setEnables();
            }
        });
    }

    /**
     * The table's input is the page, but its content provider ignores the input and reads
     * mMembersToAdd. Columns must be added in the order of the TO_ADD_* indexes.
     */
    private void addToAddTable(Composite composite)
    {
        TableContainer tableContainer = new TableContainer(composite, SWT.NONE, -1);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.widthHint = 450;
        tableContainer.setLayoutData(gd);

        mToAddTable = new TableViewer(tableContainer, SWT.MULTI | SWT.BORDER
            | SWT.FULL_SELECTION);

        mToAddTable.setLabelProvider(new ToAddTableLabelProvider());
        mToAddTable.setContentProvider(new ToAddTableContentProvider());

        tableContainer.setTable(mToAddTable.getTable());
        mToAddTable.getTable().setHeaderVisible(true);
        mToAddTable.getTable().setLinesVisible(true);

        // Setting an input is what makes the viewer ask the content provider for its first, empty,
        // set of rows.
        mToAddTable.setInput(this);
        
        tableContainer.addColumn("", 20, false); // Member icon
        tableContainer.addColumn(MessageUtil.getString("AddMemberPage.type"), 25, SWT.NONE, true); // Type
        tableContainer.addColumn(MessageUtil.getString("AddMemberPage.arraySize"), 0, false); // Array
        tableContainer.addColumn(MessageUtil.getString("AddMemberPage.name"), 40, SWT.NONE, true); // Name

        // A row selection enables Remove, through setEnables.
        mToAddTable.getTable().addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                setEnables();
            }
        });
    }

    private void clearStatus()
    {
        setMessage(null);
        setErrorMessage(null);
    }

    /**
     * Finds the next free suffix. For example, existing names newMember3, newMember7 and
     * newMemberX give 8: X fails to parse and is skipped. A bare "newMember" leaves an empty
     * suffix, which also fails to parse. A negative suffix is never at least 0, so it has no
     * effect.
     */
    private void determineNewMemberNumber()
    {
        try
        {
            // If the children cannot be read, the CoreException is swallowed and numbering starts
            // at 0.
            Object[] existingMembers = mMembers.getChildren(true);
            for (int index = 0; index < existingMembers.length; index++)
            {
                IDomComponent existingMember = (IDomComponent)existingMembers[index];
                String name = existingMember.getAttribute("name");
                if (name.startsWith(NEW_MEMBER))
                {
                    try
                    {
                        // The suffix is everything after the prefix; "newMember12" parses to 12.
                        int newMemberNumber = Integer.parseInt(name.substring(NEW_MEMBER.length()));
                        // Keeps the largest suffix seen plus one, whatever order the children come
                        // in.
                        if (newMemberNumber >= mMemberNumber)
                            mMemberNumber = newMemberNumber + 1;
                    }
                    catch (NumberFormatException e)
                    {
                        // Not a number
                    }
                }
            }
        }
        catch (CoreException e)
        {
        }
    }

    /**
     * For each selected prototype, builds a new member in mMembers' document, names it with the
     * next suffix, then appends it to the list and the table. setEnables runs at the end in all
     * cases, so completion reflects any members added.
     */
    private void onAdd()
    {
        IStructuredSelection selection = (IStructuredSelection)mAvailableTree.getSelection();
        Iterator itr = selection.iterator();
        while (itr.hasNext())
        {
            Object obj = itr.next();
            if (obj instanceof AvailableItem)
            {
                AvailableItem availableItem = (AvailableItem)obj;

                try
                {
                    // If creating or naming the member throws, that entry is not added and the
                    // error is shown on the page.
                    IDomComponent member = availableItem.createMember(mMembers);
                    // With mMemberNumber at 8, this yields "newMember8", and the counter moves to
                    // 9.
                    String nextNewName = NEW_MEMBER + Integer.toString(mMemberNumber);
                    // The counter advances before naming, so a failed naming still uses up that
                    // number. Removing a member never lowers the counter, so suffixes are not
                    // reused during the page's life.
                    mMemberNumber++;
                    CommandProcessor.execute(new SetAttributeValueCommand(member, "name",
                        nextNewName, true, false, false));
                    mMembersToAdd.add(member);
                    // Appends the one row directly instead of refreshing the whole table.
                    mToAddTable.add(member);
                }
                catch (CoreException e)
                {
                    showStatus(e.getStatus());
                }
            }
        }

        setEnables();
    }

    /**
     * Removes every selected row from both the list and the viewer, so the two stay in step
     * without a refresh.
     */
    private void onRemove()
    {
        IStructuredSelection selection = (IStructuredSelection)mToAddTable.getSelection();
        Iterator itr = selection.iterator();
        while (itr.hasNext())
        {
            Object toRemove = itr.next();
            // ArrayList.remove uses equals and removes the first match only.
            mMembersToAdd.remove(toRemove);
            mToAddTable.remove(toRemove);
        }

        setEnables();
    }

    /**
     * Empties the list. refresh then reloads rows from the now-empty list, and setEnables disables
     * both remove buttons and marks the page incomplete.
     */
    private void onRemoveAll()
    {
        mMembersToAdd.clear();
        // The viewer has no call here to drop its rows one by one; refresh pulls the empty array
        // from ToAddTableContentProvider.
        mToAddTable.refresh();
        setEnables();
    }

    /**
     * Builds the prototype tree once, guarded by the null check. Every leaf constructor creates a
     * prototype element in mMembers' document and sets its distinguishing attribute through
     * CommandProcessor. A CoreException from any of them stops the build and is shown as a page
     * message. Category order here is the order shown in the tree.
     */
    private void populateAvailableMembersModel()
    {
        // Later calls do nothing, so the model and its prototypes are shared by every refresh.
        if (mAvailableItemRoot == null)
        {
            try
            {
                // The root is assigned before any child is built, so a failure still leaves a root
                // whose children are the categories added so far.
                mAvailableItemRoot = new AvailableItemRoot();

                AvailableItemCategory ints = new AvailableItemCategory("Ints", true);
                mAvailableItemRoot.addChild(ints);
                ints.addChild(new AvailableBasicItem(mMembers, "int8"));
                ints.addChild(new AvailableBasicItem(mMembers, "uint8"));
                ints.addChild(new AvailableBasicItem(mMembers, "int16"));
                ints.addChild(new AvailableBasicItem(mMembers, "uint16"));
                ints.addChild(new AvailableBasicItem(mMembers, "int32"));
                ints.addChild(new AvailableBasicItem(mMembers, "uint32"));
                ints.addChild(new AvailableBasicItem(mMembers, "int64"));
                ints.addChild(new AvailableBasicItem(mMembers, "uint64"));

                AvailableItemCategory floats = new AvailableItemCategory("Floats", true);
                mAvailableItemRoot.addChild(floats);
                floats.addChild(new AvailableBasicItem(mMembers, "float32"));
                floats.addChild(new AvailableBasicItem(mMembers, "float64"));

                AvailableItemCategory strings = new AvailableItemCategory("Strings", true);
                // Order of addChild and addChild to the root does not matter; the category's items
                // are read on demand.
                strings.addChild(new AvailableItem(mMembers, "StringMember", true));
                mAvailableItemRoot.addChild(strings);

                AvailableItemCategory misc = new AvailableItemCategory("Misc.", true);
                misc.addChild(new AvailableBasicItem(mMembers, "boolean"));
                misc.addChild(new AvailableBasicItem(mMembers, "char"));
                misc.addChild(new AvailableBasicItem(mMembers, "char16"));
                misc.addChild(new AvailableBasicItem(mMembers, "char32"));
                misc.addChild(new AvailableBasicItem(mMembers, "ptr"));
                mAvailableItemRoot.addChild(misc);

                AvailableItemCategory references = new AvailableItemCategory("References", true);
                mAvailableItemRoot.addChild(references);
                references.addChild(new AvailableRefItem(mMembers, false));
                references.addChild(new AvailableRefItem(mMembers, true));
                references.addChild(new AvailableRelationshipItem(mMembers, false));
                references.addChild(new AvailableRelationshipItem(mMembers, true));

                // Added directly under the root with no category, so its parent stays null. It is
                // marked non-Java, so the filter hides it unless the checkbox is checked.
                mAvailableItemRoot.addChild(new AvailableItem(mMembers, "EmbeddedMember", false));

                AvailableItemCategory dateTimes = new AvailableItemCategory("Dates and Times",
                    true);
                mAvailableItemRoot.addChild(dateTimes);
                dateTimes.addChild(new AvailableDateTimeItem(mMembers, "standardDateTime"));
                dateTimes.addChild(new AvailableDateItem(mMembers, "standardDate"));
                dateTimes.addChild(new AvailableTimeItem(mMembers, "standardTime"));
                dateTimes.addChild(new AvailableIntervalItem(mMembers, "standardInterval"));
                
                AvailableItemCategory jArrays = new AvailableItemCategory("Java Arrays", true);
                mAvailableItemRoot.addChild(jArrays);
                jArrays.addChild(new AvailableJArrayItem(mMembers, "int8"));
                jArrays.addChild(new AvailableJArrayItem(mMembers, "int16"));
                jArrays.addChild(new AvailableJArrayItem(mMembers, "int32"));
                jArrays.addChild(new AvailableJArrayItem(mMembers, "int64"));
                jArrays.addChild(new AvailableJArrayItem(mMembers, "float32"));
                jArrays.addChild(new AvailableJArrayItem(mMembers, "float64"));
                jArrays.addChild(new AvailableJArrayItem(mMembers, "char"));
                jArrays.addChild(new AvailableJArrayItem(mMembers, "boolean"));
                jArrays.addChild(new AvailableJArrayItem(mMembers, "ref"));
            }
            catch (CoreException e)
            {
                showStatus(e.getStatus());
            }
        }
    }

    /**
     * Invisible root of the tree. getChildren returns a fresh array each call, so callers cannot
     * alter the stored list through it.
     */
    class AvailableItemRoot
    {
        private ArrayList mChildren = new ArrayList();

        public Object[] getChildren()
        {
            return mChildren.toArray();
        }

        public void addChild(Object child)
        {
            mChildren.add(child);
        }
    }

    /**
     * A labelled group of items. Its Java flag decides whether the filter shows the whole group,
     * and addChild sets each item's back-link that the content provider's getParent returns.
     */
    class AvailableItemCategory
    {
        private ArrayList mChildren = new ArrayList();

        private String mLabel;

        private boolean mIsJavaType;

        AvailableItemCategory(String label, boolean isJavaType)
        {
            mLabel = label;
            mIsJavaType = isJavaType;
        }

        public Object[] getChildren()
        {
            return mChildren.toArray();
        }

        public String getLabel()
        {
            return mLabel;
        }

        /**
         * The back-link is set here, so an item gets a parent only by being added to a category.
         */
        public void addChild(AvailableItem child)
        {
            mChildren.add(child);
            child.setParent(this);
        }

        public boolean isJavaType()
        {
            return mIsJavaType;
        }
    }

    /**
     * A selectable member kind. It holds a prototype element that serves for its tree label and
     * image, and as the template for new members. createMember copies only the node name;
     * subclasses copy their one distinguishing attribute from the prototype.
     */
    class AvailableItem
    {
        private AvailableItemCategory mParent;

        private IDomComponent mDomComponent;

        private boolean mIsJavaType;

        /**
         * ooAssistApiException from element creation is rethrown as a CoreException, which the
         * page's callers catch and show as status.
         */
        public AvailableItem(IDomComponent members, String nodeName, boolean isJavaType)
            throws CoreException
        {
            mIsJavaType = isJavaType;

            try
            {
                // Create the member's dom component.
                mDomComponent = DomComponentFactory.create(members.getDocument().createElement(
                    nodeName), members.getFdProject());
            }
            catch (ooAssistApiException e)
            {
                throw CorePlugin.createCoreException(e);
            }
        }

        public void setParent(AvailableItemCategory parent)
        {
            mParent = parent;
        }

        public AvailableItemCategory getParent()
        {
            return mParent;
        }

        public IDomComponent getPrototypeMember()
        {
            return mDomComponent;
        }

        /**
         * The new element comes from the document of the members argument. No attributes are
         * copied here; the name is set by onAdd.
         */
        public IDomComponent createMember(IDomComponent members)
            throws CoreException
        {
            IDomComponent member = null;
            try
            {
                // Create the member's dom component.
                member = DomComponentFactory.create(members.getDocument().createElement(
                    mDomComponent.getNodeName()), members.getFdProject());
            }
            catch (ooAssistApiException e)
            {
                throw CorePlugin.createCoreException(e);
            }

            return member;
        }

        public boolean isJavaType()
        {
            return mIsJavaType;
        }
    }

    /**
     * BasicMember prototype with a "type" attribute. The constructor stores the type on the
     * prototype, and createMember copies it to each new member; an "int32" item therefore gives
     * members of type int32.
     */
    class AvailableBasicItem
        extends AvailableItem
    {
        public AvailableBasicItem(IDomComponent members, String typeName)
            throws CoreException
        {
            super(members, "BasicMember", true);
            // Set through CommandProcessor, like every attribute write on this page.
            CommandProcessor.execute(new SetAttributeValueCommand(getPrototypeMember(),
                "type", typeName, true, false, false));
        }

        public IDomComponent createMember(IDomComponent members)
            throws CoreException
        {
            IDomComponent member = super.createMember(members);
            CommandProcessor.execute(new SetAttributeValueCommand(member, "type",
                getPrototypeMember().getAttribute("type"), true, false, false));
            return member;
        }
    }
    
    /**
     * Same pattern as AvailableBasicItem, for DateTimeMember elements.
     */
    class AvailableDateTimeItem
    	extends AvailableItem
    {
    	public AvailableDateTimeItem(IDomComponent members, String typeName)
    		throws CoreException
        {
            super(members, "DateTimeMember", true);
            CommandProcessor.execute(new SetAttributeValueCommand(getPrototypeMember(), "type", typeName, true, false, false));
        }

        public IDomComponent createMember(IDomComponent members) throws CoreException
        {
            IDomComponent member = super.createMember(members);
            CommandProcessor.execute(new SetAttributeValueCommand(member, "type", getPrototypeMember().getAttribute("type"), true, false, false));
            return member;
        }
    }
    
    /**
     * Same pattern as AvailableBasicItem, for DateMember elements.
     */
    class AvailableDateItem
	    extends AvailableItem
	{
    	public AvailableDateItem(IDomComponent members, String typeName)
	        throws CoreException
	    {
	        super(members, "DateMember", true);
	        CommandProcessor.execute(new SetAttributeValueCommand(getPrototypeMember(), "type", typeName, true, false, false));
	    }
	
	    public IDomComponent createMember(IDomComponent members) throws CoreException
	    {
	        IDomComponent member = super.createMember(members);
	        CommandProcessor.execute(new SetAttributeValueCommand(member, "type", getPrototypeMember().getAttribute("type"), true, false, false));
	        return member;
	    }
	}
    
    /**
     * Same pattern as AvailableBasicItem, for TimeMember elements.
     */
    class AvailableTimeItem
	    extends AvailableItem
	{
	    public AvailableTimeItem(IDomComponent members, String typeName)
	        throws CoreException
	    {
	        super(members, "TimeMember", true);
	        CommandProcessor.execute(new SetAttributeValueCommand(getPrototypeMember(), "type", typeName, true, false, false));
	    }
	
	    public IDomComponent createMember(IDomComponent members) throws CoreException
	    {
	        IDomComponent member = super.createMember(members);
	        CommandProcessor.execute(new SetAttributeValueCommand(member, "type", getPrototypeMember().getAttribute("type"), true, false, false));
	        return member;
	    }
	}
    
    /**
     * Same pattern as AvailableBasicItem, for IntervalMember elements. It passes false as the Java
     * flag, so the filter hides it unless the checkbox is checked.
     */
    class AvailableIntervalItem
	    extends AvailableItem
	{
	    public AvailableIntervalItem(IDomComponent members, String typeName)
	        throws CoreException
	    {
	        super(members, "IntervalMember", false);
	        CommandProcessor.execute(new SetAttributeValueCommand(getPrototypeMember(), "type", typeName, true, false, false));
	    }
	
	    public IDomComponent createMember(IDomComponent members) throws CoreException
	    {
	        IDomComponent member = super.createMember(members);
	        CommandProcessor.execute(new SetAttributeValueCommand(member, "type", getPrototypeMember().getAttribute("type"), true, false, false));
	        return member;
	    }
	}

    /**
     * RefMember prototype whose "isShort" attribute is stored as the string "true" or "false" and
     * copied unchanged to each new member.
     */
    class AvailableRefItem
        extends AvailableItem
    {
        public AvailableRefItem(IDomComponent members, boolean isShort)
            throws CoreException
        {
            super(members, "RefMember", true);
            CommandProcessor.execute(new SetAttributeValueCommand(getPrototypeMember(),
                "isShort", isShort ? "true" : "false", true, false, false));
        }

        public IDomComponent createMember(IDomComponent members)
            throws CoreException
        {
            IDomComponent member = super.createMember(members);
            CommandProcessor.execute(new SetAttributeValueCommand(member, "isShort",
                getPrototypeMember().getAttribute("isShort"), true, false, false));
            return member;
        }
    }

    /**
     * RelationshipMember prototype whose "isToMany" attribute is stored as "true" or "false" and
     * copied to each new member.
     */
    class AvailableRelationshipItem
        extends AvailableItem
    {
        public AvailableRelationshipItem(IDomComponent members, boolean isToMany)
            throws CoreException
        {
            super(members, "RelationshipMember", true);
            CommandProcessor.execute(new SetAttributeValueCommand(getPrototypeMember(),
                "isToMany", isToMany ? "true" : "false", true, false, false));
        }

        public IDomComponent createMember(IDomComponent members)
            throws CoreException
        {
            IDomComponent member = super.createMember(members);
            CommandProcessor.execute(new SetAttributeValueCommand(member, "isToMany",
                getPrototypeMember().getAttribute("isToMany"), true, false, false));
            return member;
        }
    }

    /**
     * JArrayMember prototype carrying its element type in "type", copied to each new member.
     */
    class AvailableJArrayItem
        extends AvailableItem
    {
        public AvailableJArrayItem(IDomComponent members, String typeName)
            throws CoreException
        {
            super(members, "JArrayMember", true);
            CommandProcessor.execute(new SetAttributeValueCommand(getPrototypeMember(),
                "type", typeName, true, false, false));
        }

        public IDomComponent createMember(IDomComponent members)
            throws CoreException
        {
            IDomComponent member = super.createMember(members);
            CommandProcessor.execute(new SetAttributeValueCommand(member, "type",
                getPrototypeMember().getAttribute("type"), true, false, false));
            return member;
        }
    }

    /**
     * OptimizedStringMember kind. Instead of copying from the prototype, createMember sets
     * "optimizedLength" to the fixed value "32" on each new member.
     */
    class AvailableOptimizedStringItem
        extends AvailableItem
    {
        public AvailableOptimizedStringItem(IDomComponent members)
            throws CoreException
        {
            super(members, "OptimizedStringMember", true);
        }

        public IDomComponent createMember(IDomComponent members)
            throws CoreException
        {
            IDomComponent member = super.createMember(members);
            // Set on the new member only; the prototype never gets this attribute.
            CommandProcessor.execute(new SetAttributeValueCommand(member,
                "optimizedLength", "32", true, false, false));
            return member;
        }
    }

    /**
     * Tree content for the prototype model. getElements ignores its argument and always returns
     * the root's categories and root-level items, so setInput only triggers a rebuild.
     */
    class AvailableTableContentProvider
        implements ITreeContentProvider
    {
        /**
         * One shared empty array returned for every leaf.
         */
        private Object[] smNoChildren = new Object[0];

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose()
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parent)
        {
            // Only categories have children; items and anything else get none.
            if (parent instanceof AvailableItemCategory)
            {
                AvailableItemCategory asCategory = (AvailableItemCategory)parent;
                return asCategory.getChildren();
            }
            else
                return smNoChildren;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object parent)
        {
            // Reads the page's root directly, so the viewer input only needs to be non-null.
            return mAvailableItemRoot.getChildren();
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object child)
        {
            // Items return their category, which is null for a root-level item such as
            // EmbeddedMember. Every other element maps to the root.
            if (child instanceof AvailableItem)
            {
                AvailableItem availableItem = (AvailableItem)child;
                return availableItem.getParent();
            }
            else
                return mAvailableItemRoot;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object parent)
        {
            // Anything that is not an item counts as expandable, including an empty category.
            if (parent instanceof AvailableItem)
                return false;
            else
                return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    /**
     * Labels for the prototype tree, taken from each prototype's own presentation. Items show
     * their type name and categories their label; anything else gets no image and empty text.
     */
    class AvailableTreeLabelProvider
        implements ILabelProvider
    {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void addListener(ILabelProviderListener arg0)
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
         */
        public void dispose()
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object obj)
        {
            // The image comes from the presentation registered for the prototype's definition.
            if (obj instanceof AvailableItem)
            {
                AvailableItem availableItem = (AvailableItem)obj;
                IDomComponent member = availableItem.getPrototypeMember();
                IModelComponentPresentation presentation = member.getDefinition().getPresentation();
                return presentation.getImage(member);
            }
            else
                return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
         *      java.lang.String)
         */
        public boolean isLabelProperty(Object arg0, String arg1)
        {
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void removeListener(ILabelProviderListener arg0)
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        public String getText(Object obj)
        {
            if (obj instanceof AvailableItem)
            {
                AvailableItem availableItem = (AvailableItem)obj;
                IDomComponent member = availableItem.getPrototypeMember();
                // This cast requires every prototype's presentation to implement
                // IMemberPresentation.
                IMemberPresentation memberPresentation = (IMemberPresentation)member.getDefinition()
                    .getPresentation();
                try
                {
                    return memberPresentation.getTypeName(member);
                }
                catch (CoreException e)
                {
                    // A failed type-name lookup leaves the row's text empty instead of
                    // interrupting the tree.
                    e.printStackTrace();
                    return "";
                }
            }
            else if (obj instanceof AvailableItemCategory)
            {
                AvailableItemCategory category = (AvailableItemCategory)obj;
                return category.getLabel();
            }
            else
                return "";
        }
    }

    /**
     * Rows are a snapshot of mMembersToAdd taken at each refresh; the input argument is ignored.
     */
    class ToAddTableContentProvider
        implements IStructuredContentProvider
    {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose()
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object parent)
        {
            // toArray gives a copy, so later list changes appear only after add, remove or refresh
            // calls on the viewer.
            return mMembersToAdd.toArray();
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    /**
     * Text and icon for each pending member by column index. The array size shows "NA" when the
     * member's presentation says it cannot be set, and a CoreException or an unknown column shows
     * "Error".
     */
    class ToAddTableLabelProvider
        extends LabelProvider
        implements ITableLabelProvider
    {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
         *      int)
         */
        public Image getColumnImage(Object obj, int index)
        {
            // Only column 0 gets an image; the other columns are text only.
            if (index == 0 && obj instanceof IDomComponent)
            {
                IDomComponent domComponent = (IDomComponent)obj;
                IModelComponentPresentation presentation = domComponent.getDefinition()
                    .getPresentation();
                return presentation.getImage(domComponent);
            }
            else
                return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
         *      int)
         */
        public String getColumnText(Object obj, int index)
        {
            // Non-member rows fall through to an empty string.
            if (obj instanceof IDomComponent)
            {
                IDomComponent member = (IDomComponent)obj;
                IMemberPresentation memberPresentation = (IMemberPresentation)member.getDefinition()
                    .getPresentation();
                try
                {
                    switch (index)
                    {
                        case 0:
                            return "";

                        case TO_ADD_TYPE:
                            return memberPresentation.getTypeName(member);
                        case TO_ADD_ARRAY_SIZE:

                            // The same check drives canModify, so an "NA" cell also cannot be
                            // edited.
                            if (memberPresentation.arraySizeIsSettable())
                            {
                                return CorePlugin.getEditableValue(member
                                    .getAttribute("arraySize"), true);
                            }
                            else
                                return "NA";

                        case TO_ADD_NAME:

                            return CorePlugin.getEditableValue(member
                                .getAttribute("name"), true);

                        // Reached only for a column index beyond TO_ADD_NAME.
                        default:

                            return "Error";
                    }
                }
                catch (CoreException e)
                {
                    e.printStackTrace();
                    return "Error";
                }
            }

            return "";
        }
    }

    /**
     * Connects the shared text editor to member attributes, using the column property name as the
     * attribute name. Writes are gated by mValueVerified and go through CommandProcessor, with
     * failures shown in a dialog.
     */
    class ToAddTableCellModifier
        implements ICellModifier
    {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object,
         *      java.lang.String)
         */
        public Object getValue(Object element, String property)
        {
            // JFace calls getValue when editing starts, so recording the property here tells
            // handleEvent which validator to run for this edit.
            mCurrentProperty = property;

            IDomComponent member = (IDomComponent)element;
            try
            {
                // A CoreException is swallowed and the editor opens with an empty string.
                return member.getAttribute(property);
            }
            catch (CoreException e)
            {
            }

            return "";

        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object,
         *      java.lang.String)
         */
        public boolean canModify(Object element, String property)
        {
            // Array size is editable only when the member's presentation allows it. Other
            // properties return true, though the first two columns have no editor.
            if (property.equals("arraySize"))
            {
                // The viewer may pass either the table Item or its data, so the Item is unwrapped
                // to its member.
                if (element instanceof Item)
                    element = ((Item)element).getData();
                IDomComponent member = (IDomComponent)element;
                IMemberPresentation memberPresentation = (IMemberPresentation)member.getDefinition()
                    .getPresentation();
                return memberPresentation.arraySizeIsSettable();
            }
            else
                return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object,
         *      java.lang.String, java.lang.Object)
         */
        public void modify(Object element, String property, Object value)
        {
            // If the last keystroke check failed, the edit is dropped and the attribute keeps its
            // old value.
            if (!mValueVerified)
                return;

            // JFace passes the table Item here; its data is the member.
            if (element instanceof Item)
                element = ((Item)element).getData();

            IDomComponent member = (IDomComponent)element;

            // Only "name" and "arraySize" are written; any other property is ignored.
            if (property.equals("name"))
            {
                try
                {
                    CommandProcessor.execute(new SetAttributeValueCommand(member, property,
                        (String)value, true, false, false));
                    // Refreshes only this row so the new text shows.
                    mToAddTable.refresh(member);
                }
                catch (CoreException e)
                {
                    String title = MessageUtil.getString("MemberName.Error.Title");
                    String message = MessageUtil.getString("MemberName.Error.Message");
                    // Failure is reported in a dialog on the wizard's shell, not as a page
                    // message.
                    ExceptionHandler.handle(e, getShell(), title, message);
                }
            }
            else if (property.equals("arraySize"))
            {
                try
                {
                    CommandProcessor.execute(new SetAttributeValueCommand(member, property,
                        (String)value, true, false, false));
                    mToAddTable.refresh(member);
                }
                catch (CoreException e)
                {
                    String title = MessageUtil.getString("ArraySize.Error.Title");
                    String message = MessageUtil.getString("ArraySize.Error.Message");
                    ExceptionHandler.handle(e, getShell(), title, message);
                }
            }
        }
    }

    /**
     * Hides entries whose Java flag is false unless the user asks to see them. A hidden category
     * hides its items as well. All categories built here are marked Java, so by default only
     * EmbeddedMember and the interval item are hidden.
     */
    class AvailableTreeFilter
        extends ViewerFilter
    {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public boolean select(Viewer viewer, Object parentElement, Object element)
        {
            // Without the checkbox, which exists only under the Java preference, everything is
            // shown.
            if (mShowNonJavaTypesButton == null)
                return true;

            if (mShowNonJavaTypesButton.getSelection())
                return true;

            // Items and categories are judged by their own flag; any other element is kept.
            if (element instanceof AvailableItem)
            {
                AvailableItem availableItem = (AvailableItem)element;
                return availableItem.isJavaType();
            }
            else if (element instanceof AvailableItemCategory)
            {
                AvailableItemCategory category = (AvailableItemCategory)element;
                return category.isJavaType();
            }
            else
                return true;
        }
    }
}
