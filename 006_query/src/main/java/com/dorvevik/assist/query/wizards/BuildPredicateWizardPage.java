/*
 * Lets the user build a query predicate by picking operators, literals, variables and class
 * attributes from four tabbed tables and inserting them into a read-only styled text that mirrors
 * a Predicate object. Double-clicks and the Add button both go through add(). It duplicates the
 * chosen element, may open a sub-wizard for a literal value or array indexes, and inserts the copy
 * at the predicate's current element. A PredicateListener installed on the predicate redraws the
 * text, moves the caret, toggles Remove and the Add/Replace label, and switches the attribute
 * table to the class the current element or operator names. Caret moves in the text are pushed
 * back into the predicate, and Modify events set page completeness and the invalid or incomplete
 * error message.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.ui.TableTreeContainer;
import com.dorvevik.assist.core.ui.TableTreeViewer;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.IPredicateListener;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.VariableElement;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.attributes.BasicAttribute;
import com.dorvevik.assist.query.predicate.attributes.CharArrayAttribute;
import com.dorvevik.assist.query.predicate.attributes.RefAttribute;
import com.dorvevik.assist.query.predicate.literals.Literal;
import com.dorvevik.assist.query.predicate.literals.LiteralsList;
import com.dorvevik.assist.query.predicate.literals.VariablesList;
import com.dorvevik.assist.query.predicate.operators.Operator;
import com.dorvevik.assist.query.predicate.operators.OperatorsList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

/**
 * Also registered as an SWT.Modify listener on the predicate text, so handleEvent re-checks the
 * error message after every text change.
 */
public class BuildPredicateWizardPage extends WizardPage implements Listener {

    final boolean DEBUG = false;

    /**
     * mTabSelected holds one of these four values once a table has been clicked; its starting
     * value 0 matches none of them, so add() finds no element until some table has been selected
     * or double-clicked.
     */
    static final int OPERATOR_TAB = 1;
    static final int LITERAL_TAB = 2;
    static final int VARIABLE_TAB = 3;
    static final int ATTRIBUTE_TAB = 4;

    /**
     * Class context passed in at construction and never reassigned; remove() and the listener fall
     * back to it or compare against it.
     */
    private String mClassName;
    /**
     * Class whose attributes the table currently shows; every inserted element is stamped with it
     * through setResultAssociatedClass.
     */
    private String mCurrentClassName;
    /**
     * Replaced by onClassChanged; AttributesTableContentProvider reads it on every getElements
     * call because it disables caching.
     */
    private AttributeList mAttributeList;
    private Button mSelectClassButton;
    private Button mAddButton;
    private Button mRemoveButton;
    private Predicate mPredicate;
    private StyledText mPredicateText;
    private Label mClassNameText;
    private TableTreeViewer mOperatorsTableViewer;
    private TableViewer mLiteralsTableViewer;
    private TableViewer mVariablesTableViewer;
    private TableTreeViewer mAttributesTableViewer;
    /**
     * Initial text and element are consumed once, by the updateText call at the end of
     * addPredicateText.
     */
    private String mInitPredicateText;
    private IPredicateElement mInitPredicateElement;
    private int mTabSelected = 0;

    /**
     * Shape map handed to AttributeList.createAttributeList when the class changes and to the
     * initial updateText.
     */
    protected HashMap<String, IDomComponent> mShapes;

    /**
     * The predicate must be non-null, since its listener is installed here. The description is the
     * localized text followed by the class name and a period, so class "Person" ends the line with
     * "Person.". The page starts incomplete until the predicate text becomes non-empty.
     */
    public BuildPredicateWizardPage(String className, AttributeList attributeList, Predicate predicate, String predicateText,
            IPredicateElement predicateElement, HashMap shapes) {

        super("BuildPredicate");
        this.mClassName = className;
        this.mCurrentClassName = className;
        this.mAttributeList = attributeList;
        this.mPredicate = predicate;
        this.mInitPredicateText = predicateText;
        this.mInitPredicateElement = predicateElement;

        this.setTitle(MessageUtil.getString("BuildPredicatePage.title"));
        this.setDescription(MessageUtil.getString("BuildPredicatePage.description") + className + ".");
        this.setPageComplete(false);
        // Predicate change callbacks reach the page through this listener, which redraws the text
        // and updates the buttons and class context.
        this.mPredicate.setListener(new PredicateListener());
        mShapes = shapes;
    }

    /**
     * Only swaps the reference; it neither installs a PredicateListener on the new predicate nor
     * redraws the text.
     */
    public void setPredicate(Predicate predicate)
    {
        this.mPredicate = predicate;
    }

    /**
     * Requires createControl to have run, because mPredicateText is dereferenced; setting the text
     * fires the Modify listeners, so completeness and the error message are recomputed.
     */
    public void setPredicateText(String predicateText) {
        this.mInitPredicateText = predicateText;
        this.mPredicateText.setText(predicateText);
    }

    /**
     * Each setFocus call moves keyboard focus, so after the four calls the focus rests on the
     * attributes tree.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            mOperatorsTableViewer.getTableTree().setFocus();
            mLiteralsTableViewer.getTable().setFocus();
            mVariablesTableViewer.getTable().setFocus();
            mAttributesTableViewer.getTableTree().setFocus();
        }
    }

    @Override
    public void createControl(Composite parent) {
        // Builds three stacked sections top to bottom: the class row, the tabbed element tables
        // with Add, and the predicate text with Remove.
        Composite composite = new Composite(parent, SWT.NULL);
        setControl(composite);

        composite.setLayout(new GridLayout(1, false));

        // Add class context
        addClassContext(composite);

        // Add available elements table
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        // The tables and mAddButton are built before addPredicateText, whose initial render and
        // listeners refer to them.
        addElementsTables(composite);

        // Add predicate text
        addPredicateText(composite);

        // Set the input of the tables
        mOperatorsTableViewer.setInput(this);
        mLiteralsTableViewer.setInput(this);
        mVariablesTableViewer.setInput(this);
        mAttributesTableViewer.setInput(this);
    }

    /**
     * Uses the first child of the first child of the current project as the schema; a
     * CoreException leaves it null and no dialog opens. The class wizard runs modally, and only a
     * non-null selected class switches the attribute table.
     */
    protected void changeClass() {
        // open class selection wizard
        IModelComponent project = ConnectionManager.getCurrentProject();
        SchemaDomComponent schema = null;
        try {
            schema = (SchemaDomComponent) project.getChildren(true)[0]
                    .getChildren(true)[0];
        } catch (CoreException e) {
            // Class browser tree is Empty
            schema = null;
        }

        if (schema != null) {
            SelectClassWizard wizard = new SelectClassWizard(schema, "", "");
            WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), wizard);
            dialog.open();
            String selectedClass = wizard.getSelectedClass();

            if (selectedClass != null) {
                onClassChanged(selectedClass);
            }
        }
    }

    /**
     * A null name only refreshes the attribute tree. Otherwise the attribute list is rebuilt for
     * that class first, then the label and mCurrentClassName change.
     */
    private void onClassChanged(String className) {
        if (className != null) {
            // update the attribute list
            try {
                // If this throws, the label, mCurrentClassName and the tree keep the previous class.
                this.mAttributeList = AttributeList.createAttributeList(className, this.mShapes, null, 0);
                this.mClassNameText.setText(className);
                this.mCurrentClassName = className;
                // Setting the input again makes the non-caching attributes provider re-read the
                // new mAttributeList.
                this.mAttributesTableViewer.setInput(this); // update the list
            } catch (CoreException ex) {
                // keep the previous attribute list
            }
        }

        // Refresh the attributes tab
        this.mAttributesTableViewer.refresh();
    }

    /**
     * Reads the selection of all four tables but uses only the table named by mTabSelected, then
     * dispatches on the element's type: literals and variables open a value wizard, attributes may
     * prompt for indexes, and other elements are duplicated and inserted directly.
     */
    private void add() {
        IStructuredSelection opSelection = (IStructuredSelection) mOperatorsTableViewer.getSelection();
        IStructuredSelection liSelection = (IStructuredSelection) mLiteralsTableViewer.getSelection();
        IStructuredSelection vaSelection = (IStructuredSelection) mVariablesTableViewer.getSelection();
        IStructuredSelection atSelection = (IStructuredSelection) mAttributesTableViewer.getSelection();

        // Stays null when mTabSelected is 0 or when that table's selection is empty, since
        // getFirstElement returns null then; nothing is inserted in that case.
        IPredicateElement element = null;
        
        if (mTabSelected == OPERATOR_TAB && opSelection != null)
            element = (IPredicateElement) opSelection.getFirstElement();
        
        if (mTabSelected == LITERAL_TAB && liSelection != null)
            element = (IPredicateElement) liSelection.getFirstElement();
        
        if (mTabSelected == VARIABLE_TAB && vaSelection != null)
            element = (IPredicateElement) vaSelection.getFirstElement();
        
        if (mTabSelected == ATTRIBUTE_TAB && atSelection != null)
            element = (IPredicateElement) atSelection.getFirstElement();
        
        if (element != null) {            // add to predicate
            // Literal is tested before VariableElement, so a VariableElement that is also a
            // Literal goes to addLiteral, which routes it to VariableElementWizard itself; add()
            // inserts nothing for these two branches.
            if (element instanceof Literal) {
                this.addLiteral(element);
            } else if (element instanceof VariableElement) {
                this.addVariable(element);
            } else if (element instanceof Attribute) {
                Attribute attr = (Attribute)element;
                
                // Attributes that cannot be added to the predicate are skipped
                if (!attr.canBeAddedToPredicate()){
                    return;
                }
                
                // A reference attribute inside a subscript operator is inserted as is
                if ( (attr instanceof RefAttribute) && 
                        (mPredicate.getCurrentElement() instanceof Operator) &&
                        ( ( (Operator )mPredicate.getCurrentElement()).isSubscriptOperator())){
                    
                    // Inserting a copy leaves the table's own entry unchanged; this path skips the
                    // index prompts and the class-context name check below.
                    try {
                        IPredicateElement newElement = element.duplicate();
                        newElement.setResultAssociatedClass(mCurrentClassName);
                        mPredicate.insertElement(newElement);
                    } catch (CoreException e) {
                        this.handleException(e);
                    }
                    return;
                }
                
                //Check if there are attributes to wich the user should provide a
                //subscript index. If there are prompt the user wizard to input these
                //values
                try{
                    // The copy is what receives indexes and gets inserted, while the table entry
                    // attr still answers the path queries for subscript and multi-element
                    // attributes.
                    Attribute newElement = (Attribute)attr.duplicate();
                    newElement.setResultAssociatedClass(mCurrentClassName);
                
                    ArrayIndexWizard wizard = null;
                    WizardDialog dialog;
                    
                    // Check for attributes in the path with subscript index
                    List<Attribute> subscriptAttributeList = attr.getAttributesWithSubscriptsInPath(); 
                    
                    // Check for multi-element attributes in the path
                    List<Attribute> multiElementAttributeList = attr.getMultiElementAttributes(); 

                    // Do not prompt user for index if current element is a collection operator
                    boolean shouldGetIndexInput = mPredicate.getCurrentElement() == null || 
                                                    mPredicate.getEntryType(false) != IPredicateElement.COLLECTION;

                    // Subscripted paths require at least one usable index: cancelling the dialog
                    // or leaving every field unusable returns without inserting. For a path a.b
                    // with indexes {"b": "2"}, b gets 2, a gets -1, and the attribute is inserted.
                    if (subscriptAttributeList.size() > 0 && shouldGetIndexInput){
                        wizard = new ArrayIndexWizard( 
                                        newElement.getMaxArrayIndexValue(),
                                        MessageUtil.getString("SubscriptIndexWizard.title"),
                                        MessageUtil.getString("SubscriptIndexPage.title"),
                                        MessageUtil.getString("SubscriptIndexPage.description"),
                                        subscriptAttributeList);
                        dialog = new WizardDialog(getShell(), wizard);
                        // If the user hit cancel button in the wizard (and not finish)
                        // Do not add attribute to predicate
                        if (dialog.open() != Window.OK)                   
                            return;
                        
                        // If all subscript attributes do not have an index, do not add attribute 
                        if (!setSubscriptIndexInPath(newElement,wizard.getSubscriptIndexes()))
                            return;
                        
                    // else if attribute path has multi-element attributes
                    } else if(multiElementAttributeList.size() > 0 && shouldGetIndexInput){  
                    	// For multi-element paths the indexes are optional: after OK, the result
                    	// of setSubscriptIndexInPath is ignored and any missing entry simply
                    	// becomes -1.
                    	wizard = new ArrayIndexWizard( 
                                newElement.getMaxArrayIndexValue(),
                                MessageUtil.getString("SubscriptIndexWizard.title"),
                                MessageUtil.getString("SubscriptIndexPage.title"),
                                MessageUtil.getString("SubscriptIndexPage.description"),
                                multiElementAttributeList);
                        dialog = new WizardDialog(getShell(), wizard);
                        // If the user hit cancel button in the wizard (and not finish)
                        // Do not add attribute to predicate
                        if (dialog.open() != Window.OK)                   
                            return;
                        
                        // Only update index if wizard was completed with OK
                        setSubscriptIndexInPath(newElement,wizard.getSubscriptIndexes());
                    }
                    else {
                        // Reset any index in line
                        setSubscriptIndexInPath(newElement,null);
                    }
                    // Check if the new element need to have the previous
                    // element name or not.
                    String className = null;
                    // Only an Operator as current element yields a class-context name; a differing
                    // attribute name gets SetIgnorePreviousName(true), while a name equal to that
                    // class name leaves the predicate unchanged.
                    if (this.mPredicate.getCurrentElement() instanceof Operator )
                        className = Predicate.classContextChangedforClass((Operator )this.mPredicate.getCurrentElement());
    
                    if (className != null && !newElement.getName().equals(className)){
                        newElement.SetIgnorePreviousName(true);
                    }
                    
                    // Do not add an attribute named like the class context
                    if (className!= null && newElement.getName().equals(className)){
                        return;
                    }
                    
                    // Inserted at the predicate's current position; the listener callbacks then
                    // redraw the text and buttons.
                    newElement.setResultAssociatedClass(mCurrentClassName);
                    mPredicate.insertElement(newElement);
                }
                catch (CoreException e) {
                    this.handleException(e);
                }
                
            } else if (element instanceof Operator) {
                // Do not insert abstract operators
                if (((Operator) element).isAbstract()) {
                    return;
                }
                // The abstract check above is needed because OperatorTableFilter keeps abstract
                // operators visible in the table.
                try {
                    IPredicateElement newElement = element.duplicate();
                    newElement.setResultAssociatedClass(this.mCurrentClassName);
                    this.mPredicate.insertElement(newElement);
                } catch (CoreException e) {
                    this.handleException(e);
                }
                
            } else {
                // Any other element type is copied, stamped with the current class and inserted
                // with no prompt.
                try {
                    IPredicateElement newElement = element.duplicate();
                    newElement.setResultAssociatedClass(this.mCurrentClassName);
                    this.mPredicate.insertElement(newElement);
                } catch (CoreException e) {
                    this.handleException(e);
                }
            }
        }
    }
    
    /**
     * Walks from the given attribute back through getPrevious to the start of the path, touching
     * only char-array, basic and reference attributes while still stepping past other kinds. A
     * null map resets each touched index to -1 and returns false. Otherwise it returns true when
     * at least one attribute received an index of 0 or more; for {"rows": "0", "cols": ""} rows
     * gets 0, cols gets -1, and the result is true.
     */
    private boolean setSubscriptIndexInPath(Attribute startWithAttribute, Map<String, String> toManyIndexes){
        boolean ret = false;
        
        Attribute attr = startWithAttribute;
        while (attr != null){
            if (attr instanceof CharArrayAttribute || attr instanceof BasicAttribute ||
                    attr instanceof RefAttribute){
                if (toManyIndexes == null)
                    attr.setArrayIndex(-1);
                else {
                    try{
                        // Indexes are looked up by attribute name, so two attributes in one path
                        // that share a name receive the same index.
                        String index = toManyIndexes.get(attr.getName());
                        if (index != null && index.length() > 0 && Long.parseLong(index) > -1){
                                attr.setArrayIndex(Long.parseLong(index));
                                ret = true;
                        }
                        else
                            attr.setArrayIndex(-1);
                    }
                    catch (CoreException e) {
                        // A CoreException for one attribute resets only that attribute and the
                        // walk continues with the previous one.
                        attr.setArrayIndex(-1);
                    }
                }
            }
            
            attr = attr.getPrevious();
        }
        return ret;
    }
    
    /**
     * Every CoreException on the insert, caret and render paths ends here and is reported in a
     * dialog on the active workbench window's shell instead of being rethrown.
     */
    private void handleException(CoreException e) {
        String errorTitle = MessageUtil.getString("Error.Title");
        String errorMessage = MessageUtil.getString("Error.Message");
        ExceptionHandler.handle(e,PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				errorTitle, errorMessage);
    }

    /**
     * An empty key still creates a label, leaving a blank cell that keeps the grid aligned; a
     * non-empty key is looked up under the "BuildPredicatePage." prefix.
     */
    protected void addLabel(Composite parent, String textKey, int verticalSpan) {
        Label label = new Label(parent, SWT.LEFT);
        if (textKey.length() > 0) {
            String labelText = MessageUtil.getString("BuildPredicatePage." + textKey);
            label.setText(labelText);
        }
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.verticalSpan = verticalSpan;
        label.setLayoutData(gd);
    }

    /**
     * Lays out a two-column row of label and "..." button, with the class name label beneath it on
     * its own full-width row, because that label's parent is the outer composite.
     */
    private void addClassContext(Composite composite) {
        Composite classComposite = new Composite(composite, SWT.NULL);
        GridData classGd = new GridData(GridData.FILL_HORIZONTAL);
        classGd.horizontalAlignment = SWT.FILL;
        classGd.grabExcessHorizontalSpace = true;
        classComposite.setLayout(new GridLayout(2, false));
        classComposite.setLayoutData(classGd);

        addLabel(classComposite, "class", 1);

        mSelectClassButton = new Button(classComposite, SWT.PUSH);
        mSelectClassButton.setText(MessageUtil.getString("BuildPredicatePage.threeDots"));
        mSelectClassButton.setToolTipText(MessageUtil.getString("BuildPredicatePage.selectClassButton"));
        // Stays disabled until the tab folder reports a selection; nothing shown here disables it
        // again afterwards.
        mSelectClassButton.setEnabled(false);

        mClassNameText = new Label(composite, SWT.BORDER);
        mClassNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (this.mCurrentClassName != null && !this.mCurrentClassName.equals("")) {
            mClassNameText.setText(this.mCurrentClassName);
        } else {
            // A null or empty class name is shown as "ooObj".
            mClassNameText.setText("ooObj"); // if name is empty
        }
    }

    private void addElementsTables(Composite composite) {
        Group group = new Group(composite, SWT.NULL);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(MessageUtil.getString("BuildPredicatePage.elements"));

        mAddButton = new Button(group, SWT.PUSH);
        mAddButton.setText(MessageUtil.getString("BuildPredicatePage.add"));
        mAddButton.setEnabled(false);  //This button should only be enabled if there is a current selection
        
        mAddButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                add();
            }
        });

        CTabFolder tabFolder = new CTabFolder(group, SWT.NULL);
        tabFolder.setSingle(false);
        tabFolder.setSimple(false);
        
        // Any tab switch enables the class selection button.
        tabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
				mSelectClassButton.setEnabled(true);
            }
        });
        
        GridLayout tabFolderLayout = new GridLayout(1, false);
        tabFolder.setLayout(tabFolderLayout);
        GridData tabGd = new GridData(SWT.FILL, SWT.FILL, true, true);
        tabFolder.setLayoutData(tabGd);
        // Applied after setLayoutData, which still works because the layout reads the GridData
        // object when it lays out.
        tabGd.heightHint = 300;

        // Attributes tab
        CTabItem attributesTabItem = new CTabItem(tabFolder, SWT.NULL);
        attributesTabItem.setText("Attributes");
        Composite attributesComposite = new Composite(tabFolder, SWT.BORDER);
        attributesComposite.setLayout(new GridLayout(1, false));
        attributesTabItem.setControl(attributesComposite);

        // Created first, so Attributes is the leftmost tab.
        TableTreeContainer attributesContainer = new TableTreeContainer(attributesComposite, SWT.NULL, SWT.DEFAULT);
        GridData tableGd = new GridData(SWT.FILL, SWT.FILL, true, true);
        attributesContainer.setLayoutData(tableGd);
        mAttributesTableViewer = new TableTreeViewer(attributesContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL
                | SWT.SINGLE);
        attributesContainer.setTable(mAttributesTableViewer.getTableTree());

        mAttributesTableViewer.setLabelProvider(new AttributesTableLabelProvider());
        mAttributesTableViewer.setContentProvider(new AttributesTableContentProvider());
        mAttributesTableViewer.addFilter(new AttributeTableFilter());
        mAttributesTableViewer.getTableTree().setHeaderVisible(true);
        mAttributesTableViewer.getTableTree().setLinesVisible(true);

        attributesContainer.addColumn(MessageUtil.getString("BuildPredicatePage.name"), 20, 100, true);
        attributesContainer.addColumn(MessageUtil.getString("BuildPredicatePage.resultType"), 20, 100, true);


        // Sort the attributes by name 
        mAttributesTableViewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                Attribute a1 = (Attribute) e1;
                Attribute a2 = (Attribute) e2;
                int ret = 0;
                try {
                    ret = a1.getName().compareTo(a2.getName());
                } catch (CoreException ex) {
                    // keep ret = 0;
                }
                return ret;
            }
        });

        // Add a mouse listener to react to double click and copy the attribute in the predicate input
        mAttributesTableViewer.getTableTree().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                mTabSelected = ATTRIBUTE_TAB;
                add();
            }
        });

        // Records this table as the source for add(); Add is enabled when any of the four tables
        // has a selection.
        mAttributesTableViewer.getTableTree().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                mTabSelected = ATTRIBUTE_TAB;
                mAddButton.setEnabled(hasSelection());
            }
        });

        // Operators tab
        CTabItem operatorsTabItem = new CTabItem(tabFolder, SWT.NULL);
        operatorsTabItem.setText("Built-in Operators");
        Composite operatorsComposite = new Composite(tabFolder, SWT.BORDER);
        operatorsComposite.setLayout(new GridLayout(1, false));
        operatorsTabItem.setControl(operatorsComposite);

        TableTreeContainer operatorsContainer = new TableTreeContainer(operatorsComposite, SWT.NULL, SWT.DEFAULT);
        operatorsContainer.setLayoutData(tableGd);
        mOperatorsTableViewer = new TableTreeViewer(operatorsContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL
                | SWT.SINGLE);
        operatorsContainer.setTable(mOperatorsTableViewer.getTableTree());

        mOperatorsTableViewer.setLabelProvider(new OperatorsTableLabelProvider());
        mOperatorsTableViewer.setContentProvider(new OperatorsTableContentProvider());
        mOperatorsTableViewer.addFilter(new OperatorTableFilter());
        mOperatorsTableViewer.getTableTree().setHeaderVisible(true);
        mOperatorsTableViewer.getTableTree().setLinesVisible(true);
        operatorsContainer.addColumn(MessageUtil.getString("BuildPredicatePage.name"), 30, 100, true);
        operatorsContainer.addColumn(MessageUtil.getString("BuildPredicatePage.resultType"), 10, 100, true);
        operatorsContainer.addColumn(MessageUtil.getString("BuildPredicatePage.desc"), 50, 100, true);

        // Case-sensitive String.compareTo, so uppercase names come first: "Zeta" sorts before
        // "alpha".
        mOperatorsTableViewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                Operator o1 = (Operator) e1;
                Operator o2 = (Operator) e2;
                return o1.getName().compareTo(o2.getName());
            }
        });

        mOperatorsTableViewer.getTableTree().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                mTabSelected = OPERATOR_TAB;
                add();
            }
        });

        mOperatorsTableViewer.getTableTree().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                mTabSelected = OPERATOR_TAB;
                mAddButton.setEnabled(hasSelection());
            }
        });

        // Literals tab
        CTabItem literalsTabItem = new CTabItem(tabFolder, SWT.NULL);
        literalsTabItem.setText("Literals");
        Composite literalsComposite = new Composite(tabFolder, SWT.BORDER);
        literalsComposite.setLayout(new GridLayout(1, false));
        literalsTabItem.setControl(literalsComposite);

        TableContainer literalsContainer = new TableContainer(literalsComposite, SWT.NULL, SWT.DEFAULT);
        literalsContainer.setLayoutData(tableGd);
        mLiteralsTableViewer = new TableViewer(literalsContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL
                | SWT.SINGLE);
        literalsContainer.setTable(mLiteralsTableViewer.getTable());

        mLiteralsTableViewer.setLabelProvider(new LiteralsTableLabelProvider());
        mLiteralsTableViewer.setContentProvider(new LiteralsTableContentProvider());
        // Literals and variables share the accept-everything filter.
        mLiteralsTableViewer.addFilter(new TableFilter());
        mLiteralsTableViewer.getTable().setHeaderVisible(true);
        mLiteralsTableViewer.getTable().setLinesVisible(true);
        literalsContainer.addColumn(MessageUtil.getString("BuildPredicatePage.name"), 30, 100, true);
        literalsContainer.addColumn(MessageUtil.getString("BuildPredicatePage.desc"), 50, 100, true);

        mLiteralsTableViewer.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                mTabSelected = LITERAL_TAB;
                add();
            }
        });

        mLiteralsTableViewer.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                mTabSelected = LITERAL_TAB;
                mAddButton.setEnabled(hasSelection());
            }
        });

        // Variables tab
        CTabItem variablesTabItem = new CTabItem(tabFolder, SWT.NULL);
        variablesTabItem.setText("Variables");
        Composite variablesComposite = new Composite(tabFolder, SWT.BORDER);
        variablesComposite.setLayout(new GridLayout(1, false));
        variablesTabItem.setControl(variablesComposite);

        TableContainer variablesContainer = new TableContainer(variablesComposite, SWT.NULL, SWT.DEFAULT);
        variablesContainer.setLayoutData(tableGd);
        mVariablesTableViewer = new TableViewer(variablesContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL
                | SWT.SINGLE);
        variablesContainer.setTable(mVariablesTableViewer.getTable());

        mVariablesTableViewer.setLabelProvider(new VariablesTableLabelProvider());
        mVariablesTableViewer.setContentProvider(new VariablesTableContentProvider());
        mVariablesTableViewer.addFilter(new TableFilter());
        mVariablesTableViewer.getTable().setHeaderVisible(true);
        mVariablesTableViewer.getTable().setLinesVisible(true);
        variablesContainer.addColumn(MessageUtil.getString("BuildPredicatePage.name"), 30, 100, true);
        variablesContainer.addColumn(MessageUtil.getString("BuildPredicatePage.desc"), 50, 100, true);

        mVariablesTableViewer.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                mTabSelected = VARIABLE_TAB;
                add();
            }
        });

        mVariablesTableViewer.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                mTabSelected = VARIABLE_TAB;
                mAddButton.setEnabled(hasSelection());
            }
        });

        // Add a listener for change class button
        mSelectClassButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                changeClass();
            }
        });

    }

    /**
     * Chooses a value wizard from the literal's name; the tests mix exact, prefix and suffix
     * matches, so their order decides. A literal named "ClassString" matches endsWith("String")
     * first and opens StringLiteralWizard, not ClassLiteralWizard. A name that matches nothing
     * opens no dialog. Each wizard receives mPredicate, and the dialog's return code is ignored
     * here.
     */
    private void addLiteral(IPredicateElement element) {
        IWizard wizard = null;
        if (element instanceof Literal) {
            String literalName = ((Literal) element).getName();

            if (element instanceof VariableElement)
                wizard = new VariableElementWizard(this.mPredicate, ((VariableElement) element).getDataType(), ((VariableElement) element).getDescription());
            
            //KEEP IN MIND THAT ORDER OF THE ifs DOES MATTER.
            else  if (literalName.equals("Uint") || literalName.equals("Int") || literalName.equals("Integer"))
                wizard = new IntegerLiteralWizard(this.mPredicate, literalName);
            
            else  if (literalName.startsWith("Float"))
                wizard = new FloatLiteralWizard(this.mPredicate);
            
            else  if (literalName.endsWith("String"))
                wizard = new StringLiteralWizard(this.mPredicate);
            
            else  if (literalName.equals("Date"))
                wizard = new DateTimeLiteralWizard(this.mPredicate, "", MessageUtil.getString("DateLiteralWizard.title"), ooQDataType.oocQDate.getCode());
            
            else  if (literalName.equals("DateTime"))
                wizard = new DateTimeLiteralWizard(this.mPredicate, "", MessageUtil.getString("DateTimeLiteralWizard.title"), ooQDataType.oocQDateTime.getCode());
            
            else  if (literalName.equals("Time"))
                wizard = new DateTimeLiteralWizard(this.mPredicate, "", MessageUtil.getString("TimeLiteralWizard.title"), ooQDataType.oocQTime.getCode());
            
            else  if (literalName.equals("Interval"))
                wizard = new IntervalLiteralWizard(this.mPredicate);
            
            else  if (literalName.equals("RegEx"))
                wizard = new RegExLiteralWizard(this.mPredicate);
            
            else  if (literalName.equals("OID") || literalName.equals("Reference"))
                wizard = new ReferenceLiteralWizard(this.mPredicate);
            
            else  if (literalName.startsWith("Class"))
                wizard = new ClassLiteralWizard(this.mPredicate);
            
            else  if (literalName.startsWith("Ordered"))
                wizard = new OrderedCollectionLiteralWizard(this.mPredicate);
            
            else  if (literalName.startsWith("Embedded"))
                wizard = new ObjectLiteralWizard(this.mPredicate);
            
            else  if (literalName.equals("Boolean"))
                wizard = new BooleanLiteralWizard(this.mPredicate);
            
            if (wizard != null) {
               
                WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
                dialog.open();
            }
        }
    }

    /**
     * Opens VariableElementWizard with the variable's data type and description; any other element
     * leaves wizard null and nothing opens.
     */
    private void addVariable(IPredicateElement element) {
        IWizard wizard = null;
        
        if (element instanceof VariableElement)
            wizard = new VariableElementWizard(this.mPredicate, ((VariableElement) element).getDataType(), ((VariableElement) element).getDescription());
        
        if (wizard != null) {
           WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
            dialog.open();
        }
    }

    private void addPredicateText(Composite composite) {
        Group group = new Group(composite, SWT.NULL);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(MessageUtil.getString("BuildPredicatePage.predicate"));

        mRemoveButton = new Button(group, SWT.PUSH);
        mRemoveButton.setText(MessageUtil.getString("BuildPredicatePage.remove"));
        mRemoveButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                remove();
            }
        });
        mRemoveButton.setEnabled(false);
        
        // Read-only, so keys only move the caret or trigger removal; all editing goes through the
        // tables and the Remove button.
        mPredicateText = new StyledText(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);

        mPredicateText.setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
        GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
        textGd.heightHint = 60;
        textGd.widthHint = 100;
        mPredicateText.setLayoutData(textGd);

        // Caret moves by keyboard, such as arrow keys, are pushed into the predicate on key
        // release so its current element follows the caret.
        mPredicateText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                try {
                    mPredicate.setCaretPos(mPredicateText.getCaretOffset());
                } catch (CoreException e1) {
                    BuildPredicateWizardPage.this.handleException(e1);
                }
            }
        });

        // Backspace and Delete remove the current element only while Remove is enabled, which the
        // listener ties to elementSelected().
        mPredicateText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (mRemoveButton.isEnabled() && (e.keyCode == SWT.BS || e.keyCode == SWT.DEL)) {
                    remove();
                }
            }
        });

        // Mouse clicks reposition the predicate's current element at the new caret offset.
        mPredicateText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                try {
                    mPredicate.setCaretPos(mPredicateText.getCaretOffset());
                } catch (CoreException e1) {
                    BuildPredicateWizardPage.this.handleException(e1);
                }
            }
        });
        
        // Text selection changes also resync the predicate's caret position.
        mPredicateText.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    mPredicate.setCaretPos(mPredicateText.getCaretOffset());
                } catch (CoreException e1) {
                    BuildPredicateWizardPage.this.handleException(e1);
                }
            }
        });

        // add hover text box
        mPredicateText.addMouseTrackListener(new MouseTrackAdapter() {
            // Runs only with a current element and non-empty text. It syncs the caret first, then
            // compares the expected entry type getEntryType(false) with the actual one
            // getEntryType(true). Operator tooltips prefix the element description, and other
            // elements show only the types.
            @Override
            public void mouseHover(MouseEvent e) {
                if (mPredicate.getCurrentElement() != null && mPredicateText.getText().length() != 0) {
                    try {
                        mPredicate.setCaretPos(mPredicateText.getCaretOffset());
                    } catch (CoreException e1) {
                        handleException(e1);
                    }
                    int expectedEntryType = mPredicate.getEntryType(false);
                    int actualEntryType = mPredicate.getEntryType(true);
                    // show the expected type when nothing can be entered here
                    if (actualEntryType == IPredicateElement.NONE) {
                        // When nothing can be entered at the caret, only the expected type is
                        // shown.
                        mPredicateText.setToolTipText("Expected data type: " + ooQDataType.get(expectedEntryType).getName());
                    } else if (mPredicate.getCurrentEntryPoint() == 3) {
                        // if current is an operator or in an operator argument
                        if (expectedEntryType == actualEntryType) {
                            mPredicateText.setToolTipText(mPredicate.getCurrentElement().getDescription()
                                    + "\nResult data type: " + ooQDataType.get(expectedEntryType).getName());
                        } else if (Predicate.areCompatible(expectedEntryType, actualEntryType)) {
                            // Compatible but different types: when the actual type is 0 the
                            // expected type is shown, otherwise the actual one.
                            if (actualEntryType == 0) {
                                mPredicateText.setToolTipText(mPredicate.getCurrentElement().getDescription()
                                        + "\nExpected result data type: " + ooQDataType.get(expectedEntryType).getName());
                            } else {
                                mPredicateText.setToolTipText(mPredicate.getCurrentElement().getDescription()
                                        + "\nResult data type: " + ooQDataType.get(actualEntryType).getName());
                            }
                        } else {
                            // Incompatible types list both when the actual type is non-zero,
                            // otherwise just the expected one.
                            if (actualEntryType != 0) {
                                mPredicateText.setToolTipText(mPredicate.getCurrentElement().getDescription()
                                        + "\nExpected result Type: " + ooQDataType.get(expectedEntryType).getName()
                                        + ", actual result type: " + ooQDataType.get(actualEntryType).getName());
                            } else {
                                mPredicateText.setToolTipText(mPredicate.getCurrentElement().getDescription()
                                        + "\nExpected result Type: " + ooQDataType.get(expectedEntryType).getName());
                            }
                        }
                    } else {
                        // current childElement must be a non-operator childElement
                        if (expectedEntryType == actualEntryType && mPredicate.getCurrentElement() != null) {
                            // Matching types with a current element read "Data type"; the wording
                            // changes only in the branches below.
                            mPredicateText.setToolTipText("Data type: " + ooQDataType.get(expectedEntryType).getName());
                        } else if (expectedEntryType == actualEntryType && mPredicate.getCurrentElement() == null) {
                            mPredicateText.setToolTipText("Expected data type: " + ooQDataType.get(expectedEntryType).getName());
                        } else if (Predicate.areCompatible(expectedEntryType, actualEntryType)) {
                            if (actualEntryType == 0) {
                                mPredicateText.setToolTipText("Expected Data type: " + ooQDataType.get(expectedEntryType).getName());
                            } else {
                                mPredicateText.setToolTipText("Expected Data type: " + ooQDataType.get(actualEntryType).getName());
                            }
                        } else {
                            if (actualEntryType != 0) {
                                mPredicateText.setToolTipText("Expected data type: " + ooQDataType.get(expectedEntryType).getName()
                                        + ", actual data type: " + ooQDataType.get(actualEntryType).getName());
                            } else {
                                mPredicateText.setToolTipText("Expected data type: " + ooQDataType.get(expectedEntryType).getName());
                            }
                        }
                    }
                }
            }

            @Override
            public void mouseExit(MouseEvent e) {
                // Clearing on exit keeps a tooltip for one position from showing at the next
                // hover.
                mPredicateText.setToolTipText("");
            }

        });

        // Completeness here uses the untrimmed length, so whitespace alone counts as non-empty.
        mPredicateText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                StyledText widget = (StyledText) e.widget;
                String predicateText = widget.getText();
                BuildPredicateWizardPage.this.setPageComplete((predicateText.length() > 0));
            }
        });

        // Registered after the modify listener above, so handleEvent runs second; for text "  "
        // modifyText sets complete true, then handleEvent trims to "" and sets it back to false.
        mPredicateText.addListener(SWT.Modify, this);

        // Initialize text and button state
        try {
            // First render uses the initial text and element with the original class context; the
            // Remove button then follows whether an element is selected.
            mPredicate.updateText(mPredicateText, mInitPredicateText, mInitPredicateElement, mClassName, mAttributeList, mShapes);
            mRemoveButton.setEnabled(mPredicate.elementSelected());
        }  catch (CoreException e) {
            handleException(e);
        }
    }

    /**
     * After removal the class context is recomputed: with no current element it returns to
     * mClassName; with one whose result class is non-null and differs, it switches to that class;
     * otherwise it returns to mClassName. Each path calls onClassChanged, which rebuilds the
     * attribute list even when the class is unchanged.
     */
    private void remove() {
        try {
            mPredicate.removeCurrentElement();

            // set the class
            if (mPredicate.getCurrentElement() == null) {
                this.onClassChanged(this.mClassName);
            } else {
                String newClassName = mPredicate.getCurrentElement().getResultAssociatedClass();

                if (newClassName != null && !newClassName.equals(this.mClassName)) {
                    this.onClassChanged(newClassName);
                } else {
                    this.onClassChanged(mClassName);
                }
            }
        } catch (CoreException e) {
            this.handleException(e);
        }
    }

    /**
     * The first call fills mElements from OperatorsList; later calls reuse that list while
     * useCache() returns true.
     */
    class OperatorsTableContentProvider extends PredicateElementsTableContentProvider {
        @Override
        public void addElements() {
            addElements(OperatorsList.getOperators());
        }

        @Override
        public Object[] getElements(Object parent) {
            if (!useCache() || mElements == null) {
                mElements = new ArrayList<Object>();
                addElements();
            }

            return mElements.toArray();
        }
    }

    /**
     * Supplies a case-insensitive name comparator for the literals to the base provider.
     */
    class LiteralsTableContentProvider extends PredicateElementsTableContentProvider {
        @Override
        public void addElements() {
            addElements(LiteralsList.getLiterals());
        }

        @Override
        protected Comparator<Object> getComparator() {
            return new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    Literal attr1 = (Literal) o1;
                    Literal attr2 = (Literal) o2;
                    return attr1.getName().compareToIgnoreCase(attr2.getName());
                }
            };
        }
    }

    /**
     * Variables are compared case-insensitively by name, like the literals.
     */
    class VariablesTableContentProvider extends PredicateElementsTableContentProvider {
        @Override
        public void addElements() {
            addElements(VariablesList.getVariables());
        }

        @Override
        protected Comparator<Object> getComparator() {
            return new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    VariableElement attr1 = (VariableElement) o1;
                    VariableElement attr2 = (VariableElement) o2;
                    return attr1.getName().compareToIgnoreCase(attr2.getName());
                }
            };
        }
    }

    /**
     * Turns caching off so each getElements re-reads mAttributeList, which onClassChanged
     * replaces. The viewer's own comparator, set in addElementsTables, sorts again
     * case-sensitively when displaying.
     */
    class AttributesTableContentProvider extends PredicateElementsTableContentProvider {
        @Override
        public void addElements() {
            addElements(mAttributeList.getAttributes().toArray());
        }

        @Override
        public boolean useCache() {
            return false;
        }

        @Override
        protected Comparator<Object> getComparator() {
            return new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    Attribute attr1 = (Attribute) o1;
                    Attribute attr2 = (Attribute) o2;
                    int retValue = -1;

                    try {
                        retValue = attr1.getName().compareToIgnoreCase(attr2.getName());
                    } catch (CoreException e) {
                        // Just return 0;
                        retValue = 0;
                    }
                    return retValue;
                }
            };
        }
    }

    /**
     * Accepts every element; serves as the base for the operator and attribute filters.
     */
    class TableFilter extends ViewerFilter {

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            return true;
        }
    }

    /**
     * Abstract operators are always shown, even index-subscript ones; non-abstract index-subscript
     * operators are hidden; everything else is shown.
     */
    class OperatorTableFilter extends TableFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            Operator predicateElement = (Operator) element;
            if (predicateElement.isAbstract())
            {
                return true;
            }

            // Index subscript operators are not listed
            if (predicateElement.isIndexSubscriptOperator()){
                return false;
            }

            return true;
        }
    }

    /**
     * As written, every path returns true, so the attributes table shows the whole list.
     */
    class AttributeTableFilter extends TableFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            Attribute predicateElement = (Attribute) element;

            // Reference attributes holding collections of values are not filtered out yet
            if (mPredicate.getEntryType(false) == IPredicateElement.COLLECTION && predicateElement instanceof RefAttribute){
                RefAttribute refAttr = (RefAttribute)predicateElement;
                if ((refAttr.getAggregatedType() & IPredicateElement.VALUE_TYPES) != 0)
                    return true;
            }

            return true;
        }
    }

    // Test if there is a selection in the tables
    private boolean hasSelection() {
        // True when any of the four tables has a selection, so a selection left in another tab
        // keeps Add enabled.
        return (
            !mOperatorsTableViewer.getSelection().isEmpty() ||
            !mLiteralsTableViewer.getSelection().isEmpty() ||
            !mVariablesTableViewer.getSelection().isEmpty() ||
            !mAttributesTableViewer.getSelection().isEmpty()
        );
    }

    /**
     * Keeps the page's widgets in step with the predicate's change callbacks.
     */
    class PredicateListener implements IPredicateListener {

        @Override
        public void onChange(int newCaretPos) {
            this.onNewCurrentElement();
            this.onNewCaretPos(newCaretPos);
        }

        @Override
        public void onNewCaretPos(int newCaretPos) {

            String className = null;
            // Follow the class context of the current operator
            if (mPredicate.getCurrentElement() instanceof Operator) {
                // Only an Operator as current element can move the class context, and only to a
                // non-null class that differs from mClassName.
                className = Predicate.classContextChangedToClass((Operator) mPredicate.getCurrentElement());
            }

            if (className != null && !className.equals(mClassName)) {
                onClassChanged(className);
            }

            // check if add button can be enabled
            
            mAddButton.setEnabled(hasSelection());

            // set focus and caret position
            mPredicateText.setFocus();
            // Focus moves to the text before the caret is set, so the user sees the insertion
            // point after each change.
            mPredicateText.setCaretOffset(newCaretPos);
        }

        @Override
        public void onNewCurrentElement() {
            // Follows the current element's result class when it is non-null and differs from
            // mClassName; otherwise the attribute table keeps its class.
            if (mPredicate.getCurrentElement() != null) {
                String newClassName = mPredicate.getCurrentElement().getResultAssociatedClass();
                if (newClassName != null && !newClassName.equals(mClassName)) {
                    onClassChanged(newClassName);
                }
            }

            try {
                mPredicate.updateText(mPredicateText);
            } catch (CoreException e) {
                handleException(e);
            }

            mRemoveButton.setEnabled(mPredicate.elementSelected());
            
            // With an element selected, Add is relabelled Replace; with none, it reads Add again.
            if (mPredicate.elementSelected())
                mAddButton.setText(MessageUtil.getString("BuildPredicatePage.replace"));
            else
                mAddButton.setText(MessageUtil.getString("BuildPredicatePage.add"));
        }
    }

    /**
     * Returns whichever predicate the page currently holds, including one set through
     * setPredicate.
     */
    public Predicate getPredicate() {
        return this.mPredicate;
    }

    /**
     * Requires createControl to have run, because mPredicateText is read.
     */
    public String getPredicateText() {
        return mPredicateText.getText();
    }

    /**
     * Returns the predicate's head element.
     */
    public IPredicateElement getPredicateElement() {
        return this.mPredicate.getHeadElement();
    }

    /**
     * An empty trimmed text clears the message and marks the page incomplete; otherwise an invalid
     * predicate is reported before an incomplete one. Neither error changes page completeness,
     * which stays as modifyText left it.
     */
    @Override
    public void handleEvent(Event event) {
        String valueStr = mPredicateText.getText().trim();

        if (valueStr.equals("")) {
            this.setErrorMessage(null);
            this.setPageComplete(false);

        } else if (!mPredicate.isValid()) {
            this.setErrorMessage(MessageUtil.getString("BuildPredicatePage.invalid"));

        } else if (!mPredicate.isComplete()) {
            this.setErrorMessage(MessageUtil.getString("BuildPredicatePage.incomplete"));

        } else {
            this.setErrorMessage(null);
        }
    }
}
