/*
 * Builds a wizard section that lists the predicates saved in the workspace for a class and shows
 * the source text of the one chosen. The table rows come from
 * WorkspaceUtil.getAttributesFromWorkspace and are cached in a static list. Selecting a row works
 * out the predicate's class and name, loads its text under the key "predicate" + class + ":" +
 * name, and then notifies the handler. When the class is ooObj, rows hold "class:predicate" and
 * are split at the first colon, and double clicks go to the handler.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.editors.WorkspaceUtil;
import com.dorvevik.assist.core.model.ISelectPredicateSectionHandler;
import com.dorvevik.assist.core.ui.TableContainer;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SelectPredicateSection implements ModifyListener
    {
        
    private ISelectPredicateSectionHandler mSectionHandler;
    private SourceViewer mSelectedPredicateSource;
    private TableContainer mTableContainer;
    private TableViewer mPredicateTable;
    private String mClassName;
    private String mSelectedPredicate;
    /**
     * Static, so it is shared by every instance and by the static content provider. It is loaded
     * on the first getElements and reused until a new section is constructed.
     */
    private static List<String> mCandidates;
    private String mSelectedClassName;
    
    public SelectPredicateSection(ISelectPredicateSectionHandler sectionHandler, String className)
        {
        super();
                      
        mSectionHandler = sectionHandler;
        mClassName = className;
        // Clears the shared cache so that this section's table loads the predicates of its own
        // class.
        mCandidates = null;
        }
    
    public void setFocus()
        {
        }

    /**
     * setInput runs only after the source viewer has a document, because the initial selection
     * calls onSelection, which writes to it.
     */
    public void addControls(Composite parent)
    	{
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        composite.setLayoutData(gd);
        
        Label label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("SelectPredicateSection.predicateListLabel")); //$NON-NLS-1$
        
        addTable(composite);
         
        label = new Label(composite, SWT.NONE);
        label.setText(MessageUtil.getString("SelectPredicateSection.selectedLabel")); //$NON-NLS-1$
        mSelectedPredicateSource = new SourceViewer(composite, null, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        mSelectedPredicateSource.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));
        mSelectedPredicateSource.setDocument(new Document());
        mSelectedPredicateSource.getDocument().set("");
        mPredicateTable.setInput(this);
        
        // Compares the initial value with the whole row text, so for ooObj it must be given as
        // "class:predicate".
        if (mSectionHandler.getInitialSelectedPredicate() != null)
            {
            int count = mPredicateTable.getTable().getItemCount();
            for (int i = 0; i < count; i++)
                {
                String predicateName = (String) mPredicateTable.getElementAt(i);
                if (predicateName.equals(mSectionHandler.getInitialSelectedPredicate()))
                    {
                    mPredicateTable.getTable().select(i);
                    onSelection();
                    break;
                    }
                }
            }
    	}
    
    public void modifyText(ModifyEvent event)
        {
        // getElements returns the cached list, so the refresh redraws the same rows.
        mPredicateTable.refresh();
        mTableContainer.relayout();
        
        //Selects the first item in the List so that the mSelectedPredicateSource viewer isn't 
        //  left with nothing in it
        mPredicateTable.getTable().select(0);
        // On an empty table select(0) is ignored, and onSelection then clears the predicate and
        // the source text.
        onSelection();
        }

    public String getSelectedPredicate()
        {
        return mSelectedPredicate;
        }

    public String getSelectedClassName()
   	    {
   	    return mSelectedClassName;
   	    }
    
    /**
     * Replaces only the shown text; mSelectedPredicate is unchanged.
     */
    public void setSelectedPredicateSource(String text)
       {
       mSelectedPredicateSource.getDocument().set(text);
        }
    
    public String getPredicateString(String className)
    	{
    	// For example, className "Emp" with selected predicate "byAge" reads the value stored
    	// under "predicateEmp:byAge".
    	return WorkspaceUtil.getAttributeValueFromWorkspace("com.dorvevik.assist.core", "predicate"+className+":"+mSelectedPredicate);
    	}
    
    private void addTable(Composite composite)
	    {
	    mTableContainer = new TableContainer(composite, SWT.NONE, -1);
	    GridData gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.verticalAlignment = GridData.FILL;
	    gd.grabExcessVerticalSpace = true;
	    gd.heightHint = mSectionHandler.getTableHeight();
	    mTableContainer.setLayoutData(gd);
	    
	    mPredicateTable = new TableViewer(mTableContainer, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
	    mTableContainer.setTable(mPredicateTable.getTable());
	    mPredicateTable.setLabelProvider(new TableLabelProvider());
	    mPredicateTable.setContentProvider(new TableContentProvider(mClassName));
	    mPredicateTable.getTable().setHeaderVisible(true);
	    mPredicateTable.getTable().setLinesVisible(true);
	    
	    mTableContainer.addColumn(MessageUtil.getString("SelectPredicateSection.name"), 40, 100, true);
	  
	    mPredicateTable.getTable().addSelectionListener(new SelectionAdapter()
	        {
	        public void widgetSelected(SelectionEvent event)
	            {
	            onSelection();
	            }
	        });
	    mPredicateTable.getTable().addMouseListener(new MouseAdapter()
	        {
	        public void mouseDoubleClick(MouseEvent event)
	            {
	            mSectionHandler.onDoubleClick();
	            }
	        });
	    }
    
    private void onSelection()
        {
        IStructuredSelection selection = (IStructuredSelection) mPredicateTable.getSelection();
        if (!selection.isEmpty() && selection.getFirstElement() instanceof String)
            {
            // Case-insensitive. A row "Emp:byAge" gives class "Emp" and predicate "byAge", and the
            // text is read under "predicateEmp:byAge".
            if (mClassName.equalsIgnoreCase("ooObj")) 
            	{           		
            	String selected = (String) selection.getFirstElement();
            	mSelectedClassName = selected.substring(0, selected.indexOf(":"));
            	mSelectedPredicate = selected.substring(selected.indexOf(":")+1);
            	mSelectedPredicateSource.getDocument().set(WorkspaceUtil.getAttributeValueFromWorkspace("com.dorvevik.assist.core", "predicate" + (String) selection.getFirstElement()));
            	}
            else
            	{
            	mSelectedPredicate = (String) selection.getFirstElement();
            	mSelectedClassName = mClassName;
            	String predicateStr = WorkspaceUtil.getAttributeValueFromWorkspace("com.dorvevik.assist.core", "predicate"+mSelectedClassName+":"+(String) selection.getFirstElement());
                // A missing value is shown as empty text.
                if (predicateStr==null) predicateStr = "";
            	mSelectedPredicateSource.getDocument().set(predicateStr);
                }
            }
        else
            {
            mSelectedPredicate = null;
            mSelectedPredicateSource.getDocument().set("");
            }    
        mSectionHandler.onSelection();
        }
    
    public TableViewer getPredicateTable()
        {
        return mPredicateTable;
        }
    
    public List getCandidates()
        {
        // Null until the table has loaded its rows once.
        return mCandidates;
        }
    
    /**
     * Static nested class; it reaches the section's static mCandidates and ignores the parent
     * argument.
     */
    static class TableContentProvider implements IStructuredContentProvider
        {
        
        String mClassName;
        
        public TableContentProvider(String className)
            {
            super();
            mClassName = className;
            }
        
        public Object[] getElements(Object parent)
            {
            if (mCandidates == null)
                {
                mCandidates = WorkspaceUtil.getAttributesFromWorkspace("com.dorvevik.assist.core", "predicate", mClassName);
                }
            return mCandidates.toArray();
            }
        
        public void dispose()
            {
            }
        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
            }
        }
    
    
    static class TableLabelProvider extends LabelProvider implements ITableLabelProvider
        {
        public Image getColumnImage(Object obj, int index)
            {
            // Every row gets the same shared open-marker image, whatever the column.
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OPEN_MARKER);
            }

        public String getColumnText(Object obj, int index)
            {
            if (obj instanceof String)
                {
                String predicate = (String) obj;
                return predicate;
                }
            return "";
            }
        }
    }
