/*
 * Builds and runs a query panel. It has a class row, a read-only predicate box with its buttons,
 * and a results table whose columns follow the chosen class's displayable attributes. addControls
 * must run before setPqlQuery. setPqlQuery loads the schema's shapes once and then calls
 * onClassSelected, which picks or creates a cached ShapeInfo for the class label, copies its
 * predicate into the query and rebuilds the columns. The label provider, cell editor provider and
 * cell modifier map a column number to an attribute by the same walk: column 0 is the icon, then
 * the optional OID and Class columns, then each attribute marked for display. Cell edits are
 * written to the class-level node found under each hit, searching its Inherited parts too.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.NextMarker;
import com.dorvevik.assist.core.model.PrevMarker;
import com.dorvevik.assist.core.model.dom.DomComponentWrapper;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.ui.ICellEditorProvider;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;
import com.dorvevik.assist.core.ui.TableViewer;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.attributes.DisplaybleAttributeList;
import com.dorvevik.assist.query.predicate.attributes.RefAttribute;
import com.dorvevik.assist.query.predicate.attributes.ToManyAttribute;
import com.dorvevik.assist.query.wizards.SelectAttributesWizard;
import com.dorvevik.assist.query.wizards.SelectClassWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract, though every method has a body. buildAdvancedPredicate does nothing here. The handler
 * given to the constructor decides the table's selection mode and receives double-clicked result
 * nodes.
 */
public  abstract  class GeneralQuerySection
	{	
		protected Button mSelectClassButton ;
		protected Label mCurrentClass ;
		protected StyledText mPredicateText ;
		protected Button mExecuteQueryButton ;
		protected Button mSelectAttributesButton ;
		protected Button mBuildPredicateButton ;
		protected Button mClearPredicateButton ;
		
		/**
		 * One editor per value type, all created on the results table and shared by every row;
		 * mRefEditor is set up again for each cell it edits.
		 */
		private TextCellEditor mStringEditor ;
		private TextCellEditor mIntEditor ;
		private TextCellEditor mFloatEditor ;
		private RefCellEditor mRefEditor ;
		
		private IQuerySectionHandler mQuerySectionHandler ;
		
		/**
		 * Shapes keyed by qualified name, filled once from the schema by getShapes and read by
		 * each new ShapeInfo to build its attribute lists.
		 */
		protected HashMap<String, IDomComponent> mShapes = new HashMap<String, IDomComponent>() ;
		private SchemaDomComponent mSchema ;
		
		private TableContainer mTableContainer ;
		
		protected TableViewer mQueryResultTable ;
		
		protected PqlQueryModelComponent mPqlQuery ;
		
		/**
		 * Cache of ShapeInfo keyed by the class label text, so a class's predicate and column
		 * choices survive switching to another class and back.
		 */
		private HashMap<String, ShapeInfo> mShapeInfos = new HashMap<String, ShapeInfo>() ;
		protected ShapeInfo mCurrentShapeInfo ;
		/**
		 * When set and non-empty, this is the first text of the class label and is passed to the
		 * class wizard.
		 */
		protected String mBaseClass ;
		
	    public GeneralQuerySection(IQuerySectionHandler querySectionHandler) 
		{
			mQuerySectionHandler = querySectionHandler ;
		}
	    
		/**
		 * Creates all controls: the class row and predicate block go in specComposite, and the
		 * results table goes in parent. If no specComposite is given, a one-column wrapper is made
		 * under parent with a three-column row inside it, so the table lands below the row. Ends
		 * by setting button states for whatever query is set at that point.
		 */
		public void addControls(Composite parent, Composite specComposite) 
		{
			if (specComposite == null)
			{
		        parent = new Composite(parent, SWT.NONE);
		        parent.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		        parent.setLayout(new GridLayout(1, false));
		        
				specComposite = new Composite(parent, SWT.NONE) ;
				specComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				specComposite.setLayout(new GridLayout(3, false));
			}

			addClassControl(specComposite) ;
			addPredicateControl(specComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER) ;
			// Empty label used only to fill one cell of the three-column grid.
			new Label(specComposite, SWT.NONE) ;
			
			addTable(parent);
			
			setEnables() ;
		}
		
		/**
		 * Builds the same wrapper and three-column row as addControls when specComposite is null,
		 * and returns the row to place widgets in; otherwise returns specComposite unchanged.
		 */
		protected Composite addMainLayout(Composite parent, Composite specComposite) 
		{
			if (specComposite == null)
			{
		        parent = new Composite(parent, SWT.NONE);
		        parent.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		        parent.setLayout(new GridLayout(1, false));
		        
				specComposite = new Composite(parent, SWT.NONE) ;
				specComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				specComposite.setLayout(new GridLayout(3, false));
			}
			
			return specComposite ;
		}
		
		protected void addClassControl(Composite specComposite) 
		{
			addLabel(specComposite, "class", 1, SWT.RIGHT) ;		
			
			mCurrentClass = new Label(specComposite, SWT.BORDER);
			mCurrentClass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// With no base class the label reads ooObj, and setEnables treats that text as "no
			// specific class".
			if(mBaseClass != null && !mBaseClass.equals(""))
				mCurrentClass.setText(mBaseClass);
			else
				mCurrentClass.setText("ooObj");

			mSelectClassButton = new Button(specComposite, SWT.PUSH) ;
			mSelectClassButton.setText(MessageUtil.getString("PqlQueryEditor.selectClassButton")) ;
			// The class can only change through this button's wizard or setPqlQuery; the label
			// itself is not editable.
			mSelectClassButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) 
				{
					selectClass() ;
				}
			});				
		}
		
		/**
		 * The style comes from the caller; addControls passes a read-only multi-line box, so the
		 * predicate text is set by code rather than typed.
		 */
		protected void addPredicateControl(Composite specComposite, int style) 
		{
			addLabel(specComposite, "predicate", 1, SWT.RIGHT) ;
			
			mPredicateText = new StyledText(specComposite, style) ;
			GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
			// The predicate box spans two grid rows so the buttons stack beside it.
			gd.verticalSpan = 2 ;
			mPredicateText.setLayoutData(gd) ;

			mBuildPredicateButton = new Button(specComposite, SWT.PUSH) ;
			mBuildPredicateButton.setText(MessageUtil.getString("PqlQueryEditor.buildPredicate")) ;
			mBuildPredicateButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) 
				{
					try { buildAdvancedPredicate() ; }
					catch (CoreException e) { handleException(e); }
				}
			});
			
			mClearPredicateButton = new Button(specComposite, SWT.PUSH) ;
			mClearPredicateButton.setText(MessageUtil.getString("PqlQueryEditor.clearPredicate")) ;
			mClearPredicateButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) 
				{
					clearPredicate() ;
				}
			});	
			
			mExecuteQueryButton = new Button(specComposite, SWT.PUSH) ;
			mExecuteQueryButton.setText(MessageUtil.getString("PqlQueryEditor.execute")) ;
			mExecuteQueryButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) 
				{
					execute() ;
				}
			});	
			
			mSelectAttributesButton = new Button(specComposite, SWT.PUSH) ;
			mSelectAttributesButton.setText(MessageUtil.getString("PqlQueryEditor.selectAttributes")) ;
			mSelectAttributesButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) 
				{
					selectAttributes() ;
				}
			});		 			
		}
		
		public TableViewer getQueryResultTable() 
		{
			return mQueryResultTable ;
		}
		
		public void setBaseClass(String className) 
		{
			mBaseClass = className ;
		}
		
		public void setFocus() 
		{
            mSelectClassButton.setFocus() ;
		}

		/**
		 * Needs addControls to have run, since it clears the existing table. A non-null query
		 * loads the shapes if none are loaded yet and applies the current class label. A null
		 * query only disables the query buttons.
		 */
		public void setPqlQuery(PqlQueryModelComponent pqlQuery) 
		{
			mPqlQuery = pqlQuery ;
			
			mQueryResultTable.getTable().removeAll() ;	
			
			if (mPqlQuery != null)
			{
				getShapes() ;
				onClassSelected();
			}
			else
				setEnables() ;
			
		}
	
		
		/**
		 * Keeps only the part after the last separator. For "my.pkg.C" the last dot is at 6 and
		 * substring(7) gives "C". With no dot, "::" is tried: for "a::b" lastIndexOf gives 1, the
		 * increment makes it 2, and substring(3) skips both colons to give "b". A name with
		 * neither separator is returned as is.
		 */
		public static String extractClassName(String className) 
		{
			// remove package name if it exists (e.g., "myPackage.myClass" should be "myClass")
			int lastSeparatorPos = className.lastIndexOf(".");
			
			// if no dot found, try double colons instead
			if (lastSeparatorPos == -1)
			{
				lastSeparatorPos = className.lastIndexOf("::");
				if (lastSeparatorPos != -1)
					lastSeparatorPos++ ;
			}
			
			if (lastSeparatorPos != -1)
				return className.substring(lastSeparatorPos + 1);
			else
				return className ;
		}

		/**
		 * Finds the node whose class name equals the short form of the current class label. The
		 * first call checks the "class" attribute; nested Inherited nodes are checked by their
		 * "name" attribute. The search runs depth-first through Inherited children only, and the
		 * first match wins. Returns null if nothing matches.
		 */
		protected IDomComponent getClassLevelComponent(IDomComponent component, boolean descend) throws CoreException
		{
        	// A hit is listed in a DomComponentWrapper; its members are those of the node it wraps.
        	if (component instanceof DomComponentWrapper)
        		component = ((DomComponentWrapper) component).getDomComponent() ;
        	String componentClassName = component.getAttribute(descend ? "class" : "name") ;
    		if (componentClassName.equals(extractClassName(mCurrentClass.getText())))
    			return component ;
    		
        	// Children not named Inherited are skipped, so only the inheritance chain is searched.
        	Object[] children = component.getChildren(true) ;
        	for (int i=0; i < children.length; i++)
        	{
        		IDomComponent child = (IDomComponent) children[i] ;
        		if (child.getNodeName().equals("Inherited"))
            	{
            		IDomComponent inherited = getClassLevelComponent(child, false) ;
            		if (inherited != null)
            			return inherited ;
            	}
        	}
        	return null ;
		}
		
		/**
		 * An empty key leaves the label blank; any other key is looked up with the PqlQueryEditor.
		 * prefix.
		 */
		protected void addLabel(Composite parent, String textKey, int verticalSpan, int style) 
		{
			Label label = new Label(parent, style) ;
			if (textKey.length() > 0)
				label.setText(MessageUtil.getString("PqlQueryEditor." + textKey)) ;
			GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.verticalSpan = verticalSpan ;
			label.setLayoutData(gd) ;
		}
		
		protected void addTable(Composite composite) 
		{
			Composite nestedComposite = new Composite(composite, SWT.NONE) ;
			nestedComposite.setLayout(new GridLayout(2, false)) ;
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			nestedComposite.setLayoutData(gd) ;
			
			// The table container sits directly in the outer composite, so the table spans all
			// three grid columns (horizontalSpan 3 below) and gets the height hint of 200.
			mTableContainer = new TableContainer(composite, SWT.NONE, -1) ;
		
			// The handler picks single or multiple row selection; onDoubleClick acts only when
			// exactly one row is selected.
			if (mQuerySectionHandler.allowMultipleSelect())
				mQueryResultTable = new TableViewer(mTableContainer, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			else
				mQueryResultTable = new TableViewer(mTableContainer, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			
			mTableContainer.setTable(mQueryResultTable.getTable());

			mQueryResultTable.setLabelProvider(new ResultsTableLabelProvider());
			mQueryResultTable.setContentProvider(new ModelContentProvider());
			mQueryResultTable.setCellEditorProvider(new CellEditorProvider()) ;
			mQueryResultTable.setCellModifier(new TableCellModifier()) ;
			
			Table table = mQueryResultTable.getTable();
			
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			gd = new GridData(GridData.FILL, GridData.FILL, true, true) ;
			gd.heightHint = 200 ;
			gd.horizontalSpan = 3 ;
			mTableContainer.setLayoutData(gd);
			
		    // Three starting columns: an untitled icon column, then OID and class name.
		    // updateResultsTableColumns later resets the count and titles.
		    mTableContainer.addColumn("", 20, false) ;
		    mTableContainer.addColumn(MessageUtil.getString("PqlQueryEditor.ResultsTable.oid"), 30, 100, true) ;
		    mTableContainer.addColumn(MessageUtil.getString("PqlQueryEditor.ResultsTable.className"), 70, 100, true) ;

	        table.addMouseListener(new MouseAdapter() {
	            public void mouseDoubleClick(MouseEvent event) 
	            {
	            	onDoubleClick();
	            }
	        });
			
			// Created after the table exists because text cell editors are bound to their parent
			// control.
			mIntEditor = new TextCellEditor (table) ;
			mFloatEditor = new TextCellEditor (table) ;
			mStringEditor = new TextCellEditor (table) ;
			mRefEditor = new RefCellEditor(table) ;
		}
		
		protected void buildAdvancedPredicate() throws CoreException
		{
		}
		
		/**
		 * Clears the predicate in all three places that hold it: the query, the text box and the
		 * class's ShapeInfo. Clearing only the query or the box would let onClassSelected restore
		 * the old text when the user comes back to this class.
		 */
		protected void clearPredicate()
		{
			mPqlQuery.setQueryPredicate("") ;
			mPredicateText.setText("") ;
			mCurrentShapeInfo.getPredicate().clear();
			setEnables();
		}
		
		/**
		 * The predicate box text becomes the query predicate. Old results are dropped before
		 * setInput, so the content provider reads a fresh result set from the query.
		 */
		protected void execute() 
		{
			mPqlQuery.setQueryPredicate(mPredicateText.getText()) ;
			mPqlQuery.clearResults();
			mQueryResultTable.setInput(mPqlQuery);
			setEnables();
		}
		
		/**
		 * Returns at once if shapes are already loaded, so the schema is read only on the first
		 * query set. The schema is taken as the first child of the first child of the current
		 * project. A CoreException is reported and leaves the map as it was.
		 */
		private void getShapes()
		{
			if (!mShapes.isEmpty())
				return ;
			
			IModelComponent project = ConnectionManager.getCurrentProject() ;
			try
			{
				mSchema = (SchemaDomComponent) project.getChildren(true)[0].getChildren(true)[0] ;
				mShapes.clear() ;
				mShapes = getShapes(mSchema) ;
			}
			catch (CoreException e) { handleException(e) ; }
		}
		
		/**
		 * Walks schema, then modules, then namespaces, then classes. For each class it keeps the
		 * first child whose isProposed attribute is "false", keyed by that shape's qualified name.
		 * Classes with no such child are left out of the map.
		 */
		public static HashMap<String, IDomComponent> getShapes(SchemaDomComponent schema) throws CoreException
		{
			HashMap<String, IDomComponent> currentShapes = new HashMap<String, IDomComponent>() ;
			Object[] modules = schema.getChildren(true);
			for (int i = 0; i < modules.length; ++i) 
            {
				IDomComponent module = (IDomComponent) modules[i];
            
				Object[] nameSpaces = module.getChildren(true);
				for (int j = 0; j < nameSpaces.length; ++j) 
				{
					IModelComponent nameSpc = (IModelComponent) nameSpaces[j];
					Object[] classes = nameSpc.getChildren(true);
					for (int k = 0; k < classes.length; ++k) 
					{
						IDomComponent clss = (IDomComponent) classes[k];
						IDomComponent shape = null ;
						Object[] shapes = clss.getChildren(true) ;
						for (int m = 0; m < shapes.length ; m++)
						{
							IDomComponent shp = (IDomComponent) clss.getChildren(true)[m] ;
							String isProposed = shp.getAttribute("isProposed") ;
							if (isProposed.equals("false"))
							{
								shape = shp ;
								break ;
							}
						}
						if (shape != null)
							currentShapes.put(NameSpaceUtil.getQualifiedName(shape), shape);
					}
				}
            }
			return currentShapes;
	
		}
		
		
		protected void handleException(CoreException e) 
		{
			String errorTitle = MessageUtil.getString("Error.Title") ;
			String errorMessage = MessageUtil.getString("Error.Message") ;
			ExceptionHandler.handle(e, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), errorTitle, errorMessage) ;
		}
		
		/**
		 * Puts the label text into the query as its class. Only when the class differs from the
		 * current ShapeInfo does it fetch or create that ShapeInfo, clear old results and rows,
		 * and rebuild the columns. In every case the query predicate is then taken from the
		 * ShapeInfo's predicate.
		 */
		protected void onClassSelected() 
		{
			String className = mCurrentClass.getText() ;
			mPqlQuery.setQueryClass(className) ;
			
			try 
			{
				if ( (mCurrentShapeInfo == null) || (!mCurrentShapeInfo.getClassName().equals(className)) )
				{
					mCurrentShapeInfo = (ShapeInfo) mShapeInfos.get(className) ;
					if (mCurrentShapeInfo == null)
					{
						try
						{
							// ShapeInfo reads mShapes, so getShapes must have filled it first;
							// setPqlQuery calls the two in that order.
							mCurrentShapeInfo = new ShapeInfo(className) ;
						}
						catch (CoreException e) { handleException(e) ; return ; }
						mShapeInfos.put(className, mCurrentShapeInfo) ;
					}
					
					mPqlQuery.clearResults();
					// Rows are removed one at a time through the viewer, not the raw table, so the
					// viewer's own record of its elements stays in step.
					while (mQueryResultTable.getTable().getItemCount() > 0)
						mQueryResultTable.remove(mQueryResultTable.getElementAt(0)) ;
					
					updateResultsTableColumns() ;
				}
				mPqlQuery.setQueryPredicate(mCurrentShapeInfo.getPredicate().getPredicateText()) ;
			}
			
			catch (CoreException e) { handleException(e) ; }
            
			setEnables() ;
		}

	    /**
	     * Handles only a single selected row. Paging markers load the previous or next 20 children
	     * of their parent. Any other row is taken as a DomComponentWrapper, and its wrapped node
	     * is passed to the handler.
	     */
	    private void onDoubleClick() 
		{
			IStructuredSelection selection = ((IStructuredSelection) mQueryResultTable.getSelection()) ;
			if (selection.size() == 1)
			{
				IModelComponent item = (IModelComponent) selection.getFirstElement() ;
				// scroll markers page the parent's children in chunks of 20
				if (item instanceof PrevMarker)
				{
					try
					{
						item.getParent().getPrevChildren(20) ;
					}
	    	        catch (CoreException e)
	    	        {
	    	            String title = MessageUtil.getString("PrevMarker.Error.Title");
	    	            String message = MessageUtil.getString("PrevMarker.Error.Message");
	    	            ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
	    	        }
				}
				else if (item instanceof NextMarker)
				{
					try
					{
						item.getParent().getNextChildren(20) ;
					}
	    	        catch (CoreException e)
	    	        {
	    	            String title = MessageUtil.getString("NextMarker.Error.Title");
	    	            String message = MessageUtil.getString("NextMarker.Error.Message");
	    	            ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
	    	        }
				}
				else
					mQuerySectionHandler.onDoubleClick(((DomComponentWrapper) item).getDomComponent()) ;
			}
 		}
		
		/**
		 * The wizard works on the current class's displayable list. Columns are rebuilt and the
		 * table refreshed whatever button closes the dialog.
		 */
		protected void selectAttributes() 
		{
			SelectAttributesWizard wizard = new SelectAttributesWizard(mCurrentShapeInfo.getDisplayableAttributeList());
			WizardDialog dialog = new WizardDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.open();
			updateResultsTableColumns();
			mQueryResultTable.refresh();
		}
	    
		/**
		 * Offers the classes of the loaded schema, starting from the base class. The label and
		 * query change only when the dialog returns OK with a non-null class.
		 */
		protected void selectClass() 
		{
			SelectClassWizard wizard = new SelectClassWizard(mSchema, mBaseClass, "");
			WizardDialog dialog = new WizardDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			if (dialog.open() == Window.OK) {
				String selectedClass = wizard.getSelectedClass();
				if (selectedClass != null) {
					mCurrentClass.setText(selectedClass);
					onClassSelected();
				}
			}
		}

		/**
		 * With a query set: building a predicate and selecting attributes need a class other than
		 * ooObj; selecting attributes also needs results; clearing needs a non-empty predicate
		 * box. Class selection stays enabled in both branches, while executing needs a query.
		 */
		protected void setEnables() 
		{
			if (mPqlQuery != null)
			{
				boolean ooObjSelected = mCurrentClass.getText().equals("ooObj") ;
				mBuildPredicateButton.setEnabled(!ooObjSelected) ;
				mClearPredicateButton.setEnabled(mPredicateText.getText().length() > 0) ;

				try { mSelectAttributesButton.setEnabled((!ooObjSelected) && (mPqlQuery.haveResults())); }
				catch (CoreException e)
				{
		            String errorTitle = MessageUtil.getString("PqlQueryEditor.Error.Title") ;
		            String errorMessage = MessageUtil.getString("PqlQueryEditor.Error.Message");
		            ExceptionHandler.handle(e, mQueryResultTable.getControl().getShell(), errorTitle, errorMessage);
				}
				
				mSelectClassButton.setEnabled(true) ;
				mExecuteQueryButton.setEnabled(true) ;
			}
			else
			{
				mBuildPredicateButton.setEnabled(false) ;
				mSelectAttributesButton.setEnabled(false) ;
				mClearPredicateButton.setEnabled(false) ;
				
				mSelectAttributesButton.setEnabled(false) ;
				mSelectClassButton.setEnabled(true) ;
				mExecuteQueryButton.setEnabled(false) ;
			}
		}
		
		/**
		 * Rebuilds columns from the current ShapeInfo. Column 0 is always the icon, then OID and
		 * Class if shown, then each displayed attribute. For example, OID shown, Class hidden and
		 * attributes a and b displayed give 4 columns, properties [null, null, "a", "b"], and
		 * titles OID, a, b at indexes 1 to 3. Fixed columns get null properties, so the cell
		 * modifier, which matches properties to attribute names, never acts on them.
		 */
		protected void updateResultsTableColumns()
		{
			if (mCurrentShapeInfo == null)
				return ;
			
	        try 
	        {
				ArrayList<String> properties = new ArrayList<String>() ;
				
	        	int numberOfColumns = 1 ;
	        	// Property slot for the icon column, which has no attribute behind it.
	        	properties.add(null) ;
	        	
	        	boolean doShowOid = mCurrentShapeInfo.getDisplayableAttributeList().doShowOid() ;
	        	boolean doShowClass = mCurrentShapeInfo.getDisplayableAttributeList().doShowClass() ;
	        	
	        	if (doShowOid)
	        	{
		        	numberOfColumns++ ;
		        	properties.add(null) ;
	        	}
	        	
	        	if (doShowClass)
	        	{
		        	numberOfColumns++ ;
		        	properties.add(null) ;
	        	}
	        	
	            // A first pass counts the columns so setNumberOfColumns runs before any title is
	            // set by index.
	            for (Attribute attr : mCurrentShapeInfo.getDisplayableAttributeList().getAttributes())
	            {
	            	if (attr.doDisplay())
	            	{
	            		numberOfColumns++ ;
	            		properties.add(attr.getName()) ;
	            	}
	            }
	            mTableContainer.setNumberOfColumns(numberOfColumns) ;
	            int index = 1 ;
	        	
	        	if (doShowOid)
	        		mTableContainer.setColumnText(index++, "OID", 30, 100) ;
	        	
	        	if (doShowClass)
	        		mTableContainer.setColumnText(index++, "Class", 70, 100) ;
	        	
	            for (Attribute attr : mCurrentShapeInfo.getDisplayableAttributeList().getAttributes())
	            {
	            	if (attr.doDisplay())   
	            		mTableContainer.setColumnText(index++, attr.getName(), 0, 0) ;
	            }
	            String[] propertiesArray = new String[properties.size()] ;
	            for (int i = 0 ; i < properties.size() ; i++)
	            	propertiesArray[i] = properties.get(i) ;
	            mQueryResultTable.setColumnProperties(propertiesArray) ;
	            mTableContainer.relayout() ;
			} 
	        catch (CoreException e) { handleException(e) ; }
		}
		
		class ResultsTableLabelProvider extends LabelProvider implements ITableLabelProvider 
		{
		    /**
		     * Only column 0 has an image, taken from the row's model definition presentation.
		     */
		    public Image getColumnImage(Object obj, int columnNum) 
		    {
		    	if (columnNum == 0)
		    	{
		        	IModelComponent modelComponent = (IModelComponent)obj ;
		        	IModelComponentPresentation presentation = modelComponent.getDefinition().getPresentation();
		            return presentation.getImage(modelComponent);

		    	}
		    	return null ;
		    }
	    	
		    /**
		     * Uses the same index walk as updateResultsTableColumns to map columnNum to OID, Class
		     * or an attribute. Null rows and next-page markers show empty text.
		     */
		    public String getColumnText(Object obj, int columnNum) 
		    {
		    	if (obj == null)
		    		return "" ;
		    	if (obj instanceof NextMarker)
		    		return "" ;
		    	
	    		IDomComponent domComponent = ((DomComponentWrapper) obj).getDomComponent() ;
	           	
		    	try
		    	{
		    	
			    	int index = 1 ;
		        	
		        	if (mCurrentShapeInfo.getDisplayableAttributeList().doShowOid())
		        	{
		        		if (columnNum == index++)
		        			return domComponent.getAttribute("oid");
		        	}
		        	if (mCurrentShapeInfo.getDisplayableAttributeList().doShowClass())
		        	{
		        		if (columnNum == index ++)
		        			return NameSpaceUtil.getQualifiedName(domComponent.getAttribute("namespace"), domComponent.getAttribute("class"));
		        	}
		    		
		            for (Attribute attr : mCurrentShapeInfo.getDisplayableAttributeList().getAttributes())
		            {
		            	if (attr.doDisplay())
		            	{
		            		if (columnNum == index ++)
		            		{
		            			// The value is shown as editable only if the row is not read-only,
		            			// the value is not "UNREACHABLE" and the attribute is not a
		            			// to-many attribute.
		            			boolean readOnly = domComponent.getAttribute("isReadOnly").equals("true");
		            			String value = attr.getValue(domComponent, false) ;
		            			return CorePlugin.getEditableValue(value, 
		            					(!readOnly) &&
		            					(!value.equals("UNREACHABLE")) &&
		            					(!(attr instanceof ToManyAttribute)));
		            					
		            		}
		            	}
		            }
		            return "" ;
		    	}
		    	catch (CoreException e) { handleException(e) ; return "" ;}
		    }	
		}

		/**
		 * Returns no editor for the OID and Class columns. For attribute columns it counts
		 * displayed attributes in the shape's attribute list. The type bits are tested in the
		 * order integer, float, reference, string, and the first set bit picks the editor.
		 */
		class CellEditorProvider implements ICellEditorProvider 
		{
			@Override
			public CellEditor getCellEditor(int columnNum, Object element)
			{
				int index1 = 1 ;
	        	
	        	if (mCurrentShapeInfo.getDisplayableAttributeList().doShowOid())
	        	{
	        		if (columnNum == index1 ++)
	        			return null ;
	        	}
	        	if (mCurrentShapeInfo.getDisplayableAttributeList().doShowClass())
	        	{
	        		if (columnNum == index1 ++)
	        			return null ;
	        	}
	        	
	            for (Attribute attr : (mCurrentShapeInfo.getAttributeList()).getAttributes())
	            {
	            	if (attr.doDisplay())
	            	{
	            		if (columnNum == index1 ++)
	            		{
			            	if ((attr.getType() & IPredicateElement.INTEGER) != 0)
			            			return mIntEditor ;
			            	if ((attr.getType() & IPredicateElement.FLOAT) != 0)
			            			return mFloatEditor ;
			            	if ((attr.getType() & IPredicateElement.REFERENCE) != 0)
			            	{
			            		// A reference attribute is cast to RefAttribute; the shared ref
			            		// editor is set up with its referenced type, its short flag and
			            		// the row's node before being returned.
			            		RefAttribute asRef = (RefAttribute) attr ;
			            		mRefEditor.setup(asRef.getReferencedType(), asRef.isShort(), (IDomComponent) element) ;
			            		return mRefEditor ;
			            	}
			            	if ((attr.getType() & IPredicateElement.STRING) != 0)
			            			return mStringEditor ;
	            		}
	            	}
	            }
	            return null ;
			}
		}

		/**
		 * Column properties are attribute names, so each method finds the attribute by name and
		 * works on the class-level node under the row found by getClassLevelComponent. Errors are
		 * reported and the method falls through to its default.
		 */
		class TableCellModifier implements ICellModifier
		{
			
			/**
			 * A cell is editable only if its attribute is displayed, the class-level node is not
			 * read-only, and the attribute's value there is not "UNREACHABLE". An unknown property
			 * gives false.
			 */
			public boolean canModify(Object element, String property) 
			{
				for (Attribute attr : mCurrentShapeInfo.getAttributeList().getAttributes())
				{
					try
					{
						if (attr.getName().equals(property))
						{
							try
							{
								IDomComponent classLevelComponent = getClassLevelComponent((IDomComponent) element, true) ;
								
						        if (classLevelComponent.getAttribute("isReadOnly").equals("true"))
						        	return false ;
					        	
								return (attr.doDisplay() && 
										(!attr.getValue(classLevelComponent, true).equals("UNREACHABLE"))) ;
							}
							catch (CoreException e) { handleException(e) ; }
						}
					}					
					catch (CoreException e) { handleException(e) ; }
				}
				return false ;
			}

			@Override
			public Object getValue(Object element, String property)
			{
				for (Attribute attr : mCurrentShapeInfo.getAttributeList().getAttributes())
				{
					try
					{
						if (attr.getName().equals(property))
						{
							try
							{
								// Returns the raw attribute value read from the class-level node,
								// or null when no attribute has this property name.
								return attr.getValue(getClassLevelComponent((IDomComponent) element, true), false) ;
							}
							catch (CoreException e) { handleException(e) ; }
						}
					}					
					catch (CoreException e) { handleException(e) ; }
				}
				return null ;
			}

			@Override
			public void modify(Object element, String property, Object value)
			{
				for (Attribute attr : mCurrentShapeInfo.getAttributeList().getAttributes())
				{
					try
					{
						if (attr.getName().equals(property))
						{
							try
							{
								// The editor value is cast to String and written to the
								// class-level node; then only the edited row is refreshed.
								attr.setValue(getClassLevelComponent((IDomComponent) element, true), (String) value) ;
								mQueryResultTable.refresh(element) ;
							}
							catch (CoreException e) { handleException(e) ; }
						}
					}					
					catch (CoreException e) { handleException(e) ; }
				}
			}
		}
		
		/**
		 * Per-class state cached in mShapeInfos: the full attribute list, the displayable subset
		 * and the predicate built for that class.
		 */
		protected class ShapeInfo
		{
			protected AttributeList mAttributeList ;
			protected DisplaybleAttributeList mResultAttributeList ;
			protected Predicate mPredicate ;
		
			public ShapeInfo(String className) throws CoreException
			{
				mPredicate = new Predicate() ;
				// Both lists resolve the class against the outer mShapes, which must already be
				// loaded.
				mAttributeList = AttributeList.createAttributeList(className, mShapes, null, 0) ;
				mResultAttributeList = new DisplaybleAttributeList(className, mShapes) ;
			}
			
			public void setClassName(String className) throws CoreException
			{
				mAttributeList.setClassName(className);
			}

			public void setPredicate(Predicate pred)
			{
				mPredicate = pred ;
			}

			public AttributeList getAttributeList()
			{
				return mAttributeList ;
			}

			/**
			 * The class name comes from the attribute list, so setClassName also changes the name
			 * onClassSelected compares against.
			 */
			public String getClassName()
			{
				return mAttributeList.getClassName() ;
			}

			public DisplaybleAttributeList getDisplayableAttributeList()
			{
				return mResultAttributeList;
			}

			public Predicate getPredicate()
			{
				return mPredicate;
			}

			public Set<String> getProposals()
			{
				return mAttributeList.getProposals();
			}

			public Map<String, String> getRefAttributeMap()
			{
				return mAttributeList.getRefAttributeMap();
			}
			
		}

	}
