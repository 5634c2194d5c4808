/*
 * Builds a wizard section where the user narrows a list of class shapes from the schema by typing
 * a name prefix, then picks one. addControls creates the prefix field, the table, an optional
 * internals checkbox and a label that shows the chosen qualified name. The table's content
 * provider walks the schema once, caches one usable shape per class, and filters that cache by the
 * prefix and the handler's allow rules each time the table is refreshed. A selection updates
 * mShape and the label and then notifies the handler, and double clicks go straight to the
 * handler.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.ISelectClassSectionHandler;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.TableContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SelectClassSection implements ModifyListener
    {
    /**
     * Column indexes read by TableLabelProvider. Column 0 is the untitled icon column that
     * addTable adds first. The name sits in column 2 when the module column is shown and in column
     * 1 when it is not.
     */
    private static final int MODULE_COLUMN = 1;
    private static final int NAME_COLUMN_NO_MODULES = 1;
    private static final int NAME_COLUMN = 2;
        
    /**
     * Supplies options, table height, initial selection and allow rules, and receives selection
     * and double-click callbacks. It is used throughout addControls and the content provider, so
     * it must be non-null.
     */
    private ISelectClassSectionHandler mSectionHandler;
    private Text mBeginsWithEdit;
    private TableViewer mShapeTable;
    /**
     * Root of the shape search. If it is null, getShapes replaces it with a schema taken from the
     * current project the first time the table loads.
     */
    private SchemaDomComponent mSchema;
    private Label mSelectedClass;
    private TableContainer mTableContainer;
    /**
     * Shape behind the current table selection, or null when nothing valid is selected;
     * onSelection keeps it in step with mSelectedClass.
     */
    private IDomComponent mShape;
    /**
     * Stays null unless the handler asks for the internals option; the content provider then
     * leaves internal classes to allowInternal alone.
     */
    private Button mIncludeInternalsButton;
        
    public SelectClassSection(SchemaDomComponent schema, ISelectClassSectionHandler sectionHandler)
        {
        super();
        
        mSchema = schema;              
        mSectionHandler = sectionHandler;
        }
    
    /**
     * Only valid after addControls has created the field; selectAll makes the next keystroke
     * replace the whole prefix.
     */
    public void setFocus()
        {
        mBeginsWithEdit.setFocus();
        mBeginsWithEdit.selectAll();
        }

    public IDomComponent getShape()
        {
        return mShape;
        }
    
    /**
     * Returns the label text, which onSelection sets to the qualified name of mShape or to an
     * empty string.
     */
    public String getSelectedClassName()
        {
        return mSelectedClass.getText();
        }
        
    /**
     * Changes only the label; mShape and the handler are not updated.
     */
    public void setSelectedClassName(String value)
        {
        mSelectedClass.setText(value);
        }
    
    /**
     * Widget creation order matters: the prefix field, the table and the optional checkbox must
     * all exist before setInput at the end, because getElements reads them, and mSelectedClass
     * must exist before the initial selection runs onSelection.
     */
    public void addControls(Composite parent)
        {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        composite.setLayoutData(gd);    
        
        Label label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("SelectClassSection.shapeEditLabel")); //$NON-NLS-1$
        mBeginsWithEdit = new Text(composite, SWT.BORDER);
        mBeginsWithEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));
        
        label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("SelectClassSection.shapeListLabel")); //$NON-NLS-1$
        
        addTable(composite);
         
        if (mSectionHandler.provideInternalsOption())
            {
            mIncludeInternalsButton = new Button(composite, SWT.CHECK);
            mIncludeInternalsButton.setText(MessageUtil.getString("SelectClassSection.includeInternals"));
            mIncludeInternalsButton.addSelectionListener(new SelectionAdapter()
                {
                public void widgetSelected(SelectionEvent addEvent)
                    {
                    // Setting a new input makes the viewer query getElements again, so toggling
                    // the box re-filters at once; the input object itself is ignored by the
                    // content provider.
                    mShapeTable.setInput(this);
                    }
                });
            }
        
        label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("SelectClassSection.selectedLabel")); //$NON-NLS-1$
        mSelectedClass = new Label(composite, SWT.BORDER);
        mSelectedClass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));
        
        // Registered after the field exists, so each later edit of the prefix runs modifyText.
        mBeginsWithEdit.addModifyListener(this);
        mShapeTable.setInput(this);
        
        // The initial class is matched against each row's unqualified "name" attribute in table
        // order, and the first equal row is selected. Table.select fires no selection event, so
        // onSelection is called directly to update the label and notify the handler. A
        // CoreException while reading a name ends the scan, leaving no row selected.
        if (mSectionHandler.getInitialSelectedClass() != null)
            {
            try
                {
                int count = mShapeTable.getTable().getItemCount();
                for (int i = 0; i < count; i++)
                    {
                    IDomComponent shape = (IDomComponent) mShapeTable.getElementAt(i);
                    String name = shape.getAttribute("name");
                    if (name.equals(mSectionHandler.getInitialSelectedClass()))
                        {
                        mShapeTable.getTable().select(i);
                        mShape = shape;
                        onSelection();
                        break;
                        }
                    }
                }
            catch (CoreException e)
                {
                }
            }
        }
    
    /**
     * The refresh re-runs getElements with the new prefix against the cached shapes, and relayout
     * lets the container adjust its columns to the new rows.
     */
    public void modifyText(ModifyEvent event)
        {
        mShapeTable.refresh();
        mTableContainer.relayout();
        
        //Selects the first item in the List so that the mSelectedClass textbox isn't 
        //  left with nothing in it
        mShapeTable.getTable().select(0);
        // On an empty table select(0) is ignored as an out-of-range index, so onSelection finds no
        // selection and clears mShape and the label.
        onSelection();
        }
    
    private void addTable(Composite composite)
        {
        mTableContainer = new TableContainer(composite, SWT.NONE, -1);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        // The table's preferred height comes from the handler so that each wizard can size the
        // list.
        gd.heightHint = mSectionHandler.getTableHeight();
        mTableContainer.setLayoutData(gd);
        
        mShapeTable = new TableViewer(mTableContainer, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        mTableContainer.setTable(mShapeTable.getTable());
        mShapeTable.setLabelProvider(new TableLabelProvider());
        mShapeTable.setContentProvider(new TableContentProvider());
        mShapeTable.getTable().setHeaderVisible(true);
        mShapeTable.getTable().setLinesVisible(true);
         
        mTableContainer.addColumn("", 20, false);
        // The module column is added only when showModules is on. TableLabelProvider checks the
        // same flag, so the column indexes it uses match the columns created here.
        if (CorePlugin.getDefault().showModules())
            {
            mTableContainer.addColumn(MessageUtil.getString("SelectClassSection.module"), 40, 100, true);
            }
        mTableContainer.addColumn(MessageUtil.getString("SelectClassSection.name"), 40, 100, true);
        
        mShapeTable.getTable().addSelectionListener(new SelectionAdapter()
            {
            public void widgetSelected(SelectionEvent event)
                {
                onSelection();
                }
            });
        mShapeTable.getTable().addMouseListener(new MouseAdapter()
            {
            public void mouseDoubleClick(MouseEvent event)
                {
                mSectionHandler.onDoubleClick();
                }
            });
        }
    
    /**
     * When the first selected element is a shape, mShape and the label take that shape and its
     * qualified name; otherwise both are cleared. The handler is notified last in every case, so
     * its callback sees the updated getShape and getSelectedClassName.
     */
    private void onSelection()
        {
        IStructuredSelection selection = (IStructuredSelection) mShapeTable.getSelection();
        if (!selection.isEmpty() && (selection.getFirstElement() instanceof IDomComponent))
            {
            mShape = (IDomComponent) selection.getFirstElement();
            if (mShape != null)
                {
                mSelectedClass.setText(NameSpaceUtil.getQualifiedName(mShape));
                }
            else
                {
                mSelectedClass.setText("");
                }
            }
        else
            {
            mShape = null;
            mSelectedClass.setText("");
            }    
        mSectionHandler.onSelection();
        }
    
    /**
     * Provides the shapes shown in the table, filtered by the typed prefix and
     * by the rules of the section handler.
     */
    class TableContentProvider implements IStructuredContentProvider
        {
        /**
         * Maps qualified name to shape and is filled once by getShapes. Being a TreeMap, it makes
         * the table list shapes sorted by qualified name. Later refreshes only re-filter it.
         */
        private TreeMap mShapes;
        
        /**
         * Each cached shape must pass every test in order: prefix, not marked deleted, internal or
         * ooString_ rule, persistent rule, container rule, base class rule. The parent argument is
         * not used.
         */
        public Object[] getElements(Object parent)
            {
            ArrayList canidates = new ArrayList();
            try
                {
                // Trimmed, so a prefix of only spaces counts as empty and keeps all shapes.
                String matchString = mBeginsWithEdit.getText().trim();
                
                TreeMap shapes = getShapes();
                Iterator shapesItr = shapes.entrySet().iterator();
                while (shapesItr.hasNext())
                    {
                    Map.Entry shapeEntry = (Map.Entry) shapesItr.next();
                    String name = (String) shapeEntry.getKey();
                    IDomComponent shape = (IDomComponent) shapeEntry.getValue();
                    
                    // The prefix is compared case-sensitively with the shape's unqualified "name"
                    // attribute, not with the map key; for example "Em" keeps a shape whose name
                    // attribute is "Employee".
                    if (matchString.length() != 0 && 
                        !shape.getAttribute("name").startsWith(matchString)) continue; // skip if doesn't match
                    
                    // The parent is the class component, which carries the markedDeleted and
                    // isInternal flags.
                    IDomComponent shapeComp = (IDomComponent) shape.getParent();
                    
                    // Don't allow marked deleted
                    if (shapeComp.getAttribute("markedDeleted").equals("true")) continue;
                    
                    // With the checkbox present and unchecked, an internal class is skipped unless
                    // its key is "ooObj" and the handler allows ooObj. Anything that survives must
                    // still pass allowInternal; for example, key "ooObj" with allowOoObj true goes
                    // on to allowInternal("ooObj").
                    if (shapeComp.getAttribute("isInternal").equals("true"))
                        {
                        if (mIncludeInternalsButton != null &&
                            !mIncludeInternalsButton.getSelection() &&
                            (!name.equals("ooObj") || !mSectionHandler.allowOoObj()))
                            {
                            continue;  // skip if internals are not included
                            }
                        if (!mSectionHandler.allowInternal(name)) continue;
                        }
                    // Don't allow dynamic string shapes
                    else if (name.startsWith("ooString_")) continue;
                    
                    // Don't allow persistent or non-persistent shapes
                    if (shape.getAttribute("persistentCapable").equals("true") ?
                        !mSectionHandler.allowPersistentCapable() :
                        !mSectionHandler.allowNonPersistentCapable()) continue;
                    
                    // Don't allow if container and non-container
                    if (mSectionHandler.allowNonContainerClasses() &&
                        mSectionHandler.allowContainerClasses())
                        {
                        }
                    else
                        {
                        // skip containers or non-containers when they are not allowed
                        if (shape.getAttribute("isContainer").equals("true") ?
                            !mSectionHandler.allowContainerClasses() :
                            !mSectionHandler.allowNonContainerClasses()) continue;
                        }
                    
                    // The base class filter applies only when the handler returns a non-empty
                    // name.
                    String baseClassName = mSectionHandler.baseClass();
                    if (baseClassName != null &&
                        !baseClassName.equals(""))
                        {
                        if (!shapeIsCompatibleWith(shape, shapes, baseClassName)) continue;  // skip if no compatible with the base class
                        }
                    
                    canidates.add(shape);
                    }
                }
            catch (CoreException e)
                {
                }
            // A CoreException stops the loop, so only shapes accepted before the failure are
            // shown.
            return canidates.toArray();
            }
        
        public void dispose()
            {
            }
        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
            }
        
    
        
        /**
         * Built only on the first call. If a CoreException interrupts the walk, the partial map is
         * still cached and later calls return it.
         */
        private TreeMap getShapes()
            {
            if (mShapes == null)
                {
                mShapes = new TreeMap();
                try
                    {
                    mShapes.clear();
                    
                    // Takes the first child of the current project's first child and stores it in
                    // the section's mSchema, so every later use reads that schema.
                    if (mSchema == null)
                        {
                        ModelComponent currentProject = ConnectionManager.getCurrentProject();
                        // Use the first child of the current project's first child as the schema.
                        mSchema = (SchemaDomComponent)currentProject.getChildren(true)[0].getChildren(true)[0]; 
                        }

                    // Walks schema, modules, namespaces and classes down to shapes.
                    // TableLabelProvider later climbs the same parent chain to find the namespace
                    // and module.
                    Object[] modules = mSchema.getChildren(true);
                    for (int i = 0; i < modules.length; i++)
                        {
                        IDomComponent module = (IDomComponent) modules[i];
                        Object[] nameSpaces = module.getChildren(true);    
                        for (int j = 0; j < nameSpaces.length; j++)
                            {
                            IModelComponent nameSpace = (IModelComponent) nameSpaces[j];
                            Object[] classes = nameSpace.getChildren(true);
                            for (int k = 0; k < classes.length; k++)
                                {
                                IDomComponent clazz = (IDomComponent) classes[k];
                                Object[] shapes = clazz.getChildren(true);
                                IDomComponent shapeComponent = null;
                                // Take the first usable shape; a class without one is not displayed.
                                for(int l = 0; l < shapes.length; l++)
                                    {
                                    IDomComponent nextShapeComponent = (IDomComponent) clazz.getChildren(true)[l];
                                    
                                    // select current if unproposed shape or if current should be available
                                    if (mSectionHandler.allowProposed() || nextShapeComponent.getAttribute("isProposed").equals("false"))
                                        {
                                        shapeComponent = nextShapeComponent;
                                        break;
                                        }
                                    }

                                if (shapeComponent != null)
                                    {
                                    // Keyed by qualified name, so a later class with the same
                                    // qualified name replaces the earlier entry.
                                    mShapes.put(NameSpaceUtil.getQualifiedName(shapeComponent), shapeComponent);
                                    }
                                }
                            }
                        }
                    } 
                catch (CoreException e)
                    {
                    }
                }
            return mShapes;
            }
        
        /**
         * If the shape is compatible it means this class or one of its ancestors is the
         * base class.
         * 
         * @param shape the shape the check.
         * @param shapes a table of all shapes indexed by name
         * @param baseClassName the base class name 
         * @return indicates compatible or not compatible
         */
        private boolean shapeIsCompatibleWith(IDomComponent shape, TreeMap shapes, String baseClassName)
            {
            // A shape counts as compatible with itself.
            String shapeName = NameSpaceUtil.getQualifiedName(shape);
            if (shapeName.equals(baseClassName)) return true;
            
            try
                {
                // Each version, a child of the shape's first child, names its base by namespace
                // and name. A version passes if that base matches or if the base's own chain
                // reaches the target through the cached map. For example, with A based on B, B
                // based on C and target C, A fails the direct test, B is looked up, and B's
                // version matches C. A base missing from the cache ends that branch.
                IModelComponent[] shapeVersions = shape.getChildren(true)[0].getChildren(true);
                for (int i = 0; i < shapeVersions.length; i++)
                    {
                    IDomComponent version = (IDomComponent) shapeVersions[i];
                    String baseShapeName = NameSpaceUtil.getQualifiedName(version.getAttribute("baseShapeNamespace"), // $NON-NLS-1$
                                                                  version.getAttribute("baseShapeName")); // $NON-NLS-1$
                    if (baseShapeName.equals(baseClassName)) return true;
                    
                    // check the bases of the base shape recursively
                    IDomComponent baseShape = (IDomComponent) shapes.get(baseShapeName);
                    if (baseShape != null && shapeIsCompatibleWith(baseShape, shapes, baseClassName)) return true;
                    }
                }
            catch (CoreException e)
                {
                }
            return false;
            }
        }
    
    
    /**
     * Reads the showModules flag on every call, so the column mapping follows the same flag
     * addTable used.
     */
    static class TableLabelProvider extends LabelProvider implements ITableLabelProvider
        {
        public Image getColumnImage(Object obj, int index)
            {
            if (index == 0 &&
                (obj instanceof IDomComponent))
                {
                IDomComponent shape = (IDomComponent) obj;
                // The icon comes from the presentation of the definition of the shape's parent
                // class and appears only in column 0.
                IModelComponentPresentation presentation = shape.getParent().getDefinition().getPresentation();
                return presentation.getImage(shape);
                }
            return null;
            }

        public String getColumnText(Object obj, int index)
            {
            if (obj instanceof IDomComponent)
                {
                IDomComponent shape = (IDomComponent) obj;
                // Climbs shape to class, class to namespace, and namespace to module to get the
                // module name.
                IModelComponent namespace = shape.getParent().getParent();
                IDomComponent module = (IDomComponent) namespace.getParent();
                try
                    {
                    if (CorePlugin.getDefault().showModules())
                        {
                        // With modules shown, column 1 holds the module name and column 2 the
                        // qualified shape name; without modules, only column 1 holds the name.
                        // Column 0 always has empty text because it only holds the icon.
                        switch (index)
                            {
                            case 0: return "";
                            case MODULE_COLUMN: return module.getAttribute("name");
                            case NAME_COLUMN: return NameSpaceUtil.getQualifiedName(shape);
                            default: return "Error";
                            }
                        }
                    else
                        {
                        return index == NAME_COLUMN_NO_MODULES ?
                                NameSpaceUtil.getQualifiedName(shape) :
                                "";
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
    }
