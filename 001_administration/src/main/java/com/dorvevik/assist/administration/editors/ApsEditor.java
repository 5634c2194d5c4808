package com.dorvevik.assist.administration.editors;

import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/********************************************************************
**
** Constants to specify the positions of the table's columns.  Note that the
** column labelled "" displays the applications' icons.
**
** These column positions do *not* have to match the order in which
** the columns are displayed in the table.
**
********************************************************************/

public class ApsEditor 
extends ModelComponentEditor
{
	/**
	 * Index 0 is the icon column. These values must match the order of addColumn calls in
	 * createApsTable.
	 */
	private static final int 	NAME_COLUMN = 1;
	private static final int 	ID_COLUMN = 2;
	private static final int 	WEIGHT_COLUMN = 3;
	private static final int 	IS_ONLINE_COLUMN = 4;
	
	private ApLocationsSection	mLocationsSection;
	private TableViewer			mApTable;

	public ApsEditor()
	{
		// With true, the locations group title is prefixed with the selected AP's system name.
		mLocationsSection = new ApLocationsSection( true );
	}


	public void setFocus()
	{
		// This assumes createPartControl has already run; before that mApTable is null.
		mApTable.getControl().setFocus();
	}


	public void createPartControl(Composite parent)
	{
		super.createPartControl( parent );
		
		//	This is the top-level area for the content of the editor.  
		//	Other controls will be contained in this composite.
		
		Composite composite = new Composite( getEditorArea(), SWT.NONE );
		composite.setLayoutData( new GridData(GridData.FILL_BOTH) );
		composite.setLayout( new GridLayout() );

		// The table and the locations controls must both exist before setInitialApSelection
		// selects a row and fills the section.
		createApsTable( composite );
		mLocationsSection.addControls( composite );
		setInitialApSelection();
		
        try
        {
        	//	What's my system name (e.g. "bankFd")?
        	//	This editor's component is <Aps>.  Its parent is <Catalog>.
        	//	<Catalog>'s parent is <FD>, which has the system name.

        	IDomComponent catTag = (IDomComponent)getModelComponent().getParent();
        	DomComponent apTag = (DomComponent)catTag.getParent();
            String systemName = apTag.getAttribute( "systemName" );

            //	Title of editor contains system name

            setPartName( MessageUtil.getString( "ApsEditor.Tab" ) + ": (" + systemName + ")" );

            //	The big bold title at the top of the editor window
            
            setEditorTitle( systemName + " " + MessageUtil.getString( "ApsEditor.Title" ) );

            //	Tool tip for the tab

            setDescription( MessageUtil.getString( "ApsEditor.Description" ) + systemName );
        }
        catch( CoreException ex )
        {
            // On failure the tab name, title and description are left unset.
            handleException( ex );
			return;
        }
	}

	public void selectSubComponent( IModelComponent ap )
	{
		StructuredSelection sel = new StructuredSelection( ap );
		// A programmatic selection fires no SWT widgetSelected event, so the locations section is
		// updated directly below.
		mApTable.setSelection( sel, true );
		onApSelected();
	}
	
	// When the user right-clicks inside the editor, this method is called
	// to populate the context menu.  Subclasses can override this to
	// add items to the context menu.

	protected void fillContextMenu(IMenuManager manager) 
	{
		// The "Additions" group is where contributions registered for this menu id are placed.
		manager.add(new Separator("Additions"));
	}
	
	/**
	 * With a multiple selection only the first AP drives the locations section. An empty selection
	 * leaves the section showing the previous AP.
	 */
	protected void onApSelected()
	{
		ISelection sel = mApTable.getSelection();
		Object ap = ((IStructuredSelection)sel).getFirstElement();
		if (ap != null)
			mLocationsSection.setCurrentAp( (DomComponent)ap );
	}
	
	private void setInitialApSelection()
	{
		//	Select the first row in the table by default.  This row
		//	corresponds to the first child of <Aps> which is a <Ap>.
		
		ModelComponentEditorInput input = (ModelComponentEditorInput) getEditorInput();
		
		Object[] aps = null;
		try
		{
			aps = input.getModelComponent().getChildren( true );
		}
		catch( CoreException e )
		{
			// If the children can't be read, no row is selected and the section stays empty.
			return;
		}
			
		// With no APs the section is cleared, and selecting row 0 of an empty table selects
		// nothing.
		if (aps.length > 0)
			mLocationsSection.setCurrentAp( (DomComponent )aps[0] );
		else
			mLocationsSection.setCurrentAp( null );
		// Selecting the table row directly fires no selection event, so setCurrentAp above keeps
		// the section in step.
		mApTable.getTable().setSelection( 0 );	
	}
	
	private void createApsTable( Composite parent )
	{
		TableContainer tableContainer = new TableContainer( parent, SWT.NONE, -1 );
		GridData fillGridData = new GridData(GridData.FILL_BOTH);
		fillGridData.grabExcessHorizontalSpace = true;
		fillGridData.grabExcessVerticalSpace = true;
		tableContainer.setLayoutData( fillGridData );

		mApTable = new TableViewer( tableContainer, SWT.BORDER | SWT.FULL_SELECTION |
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL );
		tableContainer.setTable( mApTable.getTable() );
		mApTable.setLabelProvider( new ApsTableLabelProvider() );
		mApTable.setContentProvider( new ModelContentProvider() );
		mApTable.getTable().setHeaderVisible( true );
		mApTable.getTable().setLinesVisible( true );

		//	Column headings

		tableContainer.addColumn( "", 20, false );
		tableContainer.addColumn( MessageUtil.getString( "ApsEditor.ApsTable.Name" ), 80, 100, true );
		tableContainer.addColumn( MessageUtil.getString( "ApsEditor.ApsTable.Id" ), 10, 0, true );
		tableContainer.addColumn( MessageUtil.getString( "ApsEditor.ApsTable.Weight" ), 10, 0, true );
		tableContainer.addColumn( MessageUtil.getString( "ApsEditor.ApsTable.Status" ), 10, 0, true );

		//	Table content
		
		ModelComponentEditorInput input = (ModelComponentEditorInput) getEditorInput();
                       
		// The input is set only after the label and content providers are in place.
		mApTable.setInput( input.getModelComponent() );
		mApTable.getTable().addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent e )
			{
				onApSelected();
			}
		});
		hookContextMenu();
	}

	/**
	* Adds the context menu to the editor.
	*/
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu must add every item every
		// time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager) 
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu( mApTable.getControl() );
		mApTable.getControl().setMenu(menu);
		// Registering with the viewer as selection provider lets contributions match the APs that
		// are selected.
		getSite().registerContextMenu("com.dorvevik.assist.administration.ApsEditor", 
				menuMgr, mApTable );
	}

	//	Label provider for the table
	
	class ApsTableLabelProvider 
	extends LabelProvider 
	implements ITableLabelProvider 
	{
		/**
		 * Only column 0 has an image, taken from the component definition's presentation.
		 */
		public Image getColumnImage(Object obj, int index) 
		{
			if (index != 0)
				return null;
			IDomComponent domComp = (IDomComponent) obj;
			IModelComponentPresentation p = 
				domComp.getDefinition().getPresentation();
			return p.getImage( domComp );
		}

		/**
		 * A failed attribute read shows "?" in that cell, and an unknown index also gives "?".
		 */
		public String getColumnText(Object obj, int index) 
		{
			DomComponent node = (DomComponent) obj;
			switch (index) 
			{
				case 0:
					return "";

				case NAME_COLUMN: 
				{
					String systemName = null;
					try
                    {
                        systemName = node.getAttribute( "systemName" );
                    }
                    catch( CoreException e )
                    {
                        systemName = "?";
                    }
					return systemName;
				}
				case ID_COLUMN: 
				{
					String systemName = null;
					try
                    {
                        systemName = node.getAttribute( "id" );
                    }
                    catch( CoreException e )
                    {
                        systemName = "?";
                    }
					return systemName;
				}
				case WEIGHT_COLUMN: 
				{
					String val = null;
					try
                    {
						val = node.getAttribute( "partitionWeight" );
                    }
                    catch( CoreException e )
                    {
                        val = "?";
                    }
					return val;
				}

				case IS_ONLINE_COLUMN: 
				{
					try
                    {
						String val = node.getAttribute( "isOnline" );
						// Any value other than exactly "true" shows as off-line, and so does a
						// failed read.
						boolean offLine = !val.equals( "true" );
						return offLine ? "off-line" : "on-line";
                    }
                    catch( CoreException e )
                    {
						return "off-line";
                    }
				}
			}
			return "?";
		}
	}
}
