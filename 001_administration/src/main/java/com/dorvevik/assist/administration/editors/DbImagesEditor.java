package com.dorvevik.assist.administration.editors;

import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.NextMarker;
import com.dorvevik.assist.core.model.PrevMarker;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.TableContainer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

/********************************************************************
**
** Constants to specify the positions of the table's columns.  Note that the
** column labelled "" displays the image's icon.
**
** These column positions do *not* have to match the order in which
** the columns are displayed in the table.
**
********************************************************************/

public class DbImagesEditor 
extends ModelComponentEditor
{
	/**
	 * Index 0 is the icon column. These values match the order of addColumn calls in
	 * createPartControl.
	 */
	private static final int 	OID_COLUMN = 1;
	private static final int 	NAME_COLUMN = 2;
	private static final int 	AP_NAME_COLUMN = 3;
	private static final int 	WEIGHT_COLUMN = 4;
	private static final int 	HOST_COLUMN = 5;
	private static final int 	FILE_COLUMN = 6;

	private TableViewer	mTable;
	
	public void setFocus()
	{
		mTable.getControl().setFocus();
	}

	public void createPartControl(Composite parent)
	{
		super.createPartControl( parent );
		
		TableContainer tableContainer = new TableContainer( getEditorArea(), SWT.NONE, -1 );
		tableContainer.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		mTable = new TableViewer( tableContainer, SWT.FULL_SELECTION | 
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI );
		mTable.setLabelProvider( new TableLabelProvider() );
		mTable.setContentProvider( new ModelContentProvider() );
		Table table = mTable.getTable();
		table.setHeaderVisible( true );
		table.setLinesVisible( true );

        // The table is handed to the container before the columns are added to it.
        tableContainer.setTable( mTable.getTable() );

	    tableContainer.addColumn( "", 20, false );
		tableContainer.addColumn( MessageUtil.getString( "DbImagesEditor.oid" ), 
                OID_COLUMN, 80, false );
		tableContainer.addColumn( MessageUtil.getString( "DbImagesEditor.name" ), 
				30, 100, true );

		tableContainer.addColumn( MessageUtil.getString( "DbImagesEditor.ap" ), 
				20, 100, false );
		tableContainer.addColumn( MessageUtil.getString( "DbImagesEditor.weight" ), 
                0, false );
		tableContainer.addColumn( MessageUtil.getString( "DbImagesEditor.host" ), 
				20, 100, true );
		tableContainer.addColumn( MessageUtil.getString( "DbImagesEditor.file" ), 
				40, 100, true );

		hookContextMenu();
		// The input is set after the columns and the context menu exist.
		mTable.setInput( getModelComponent() );

        try
        {
        	//	What's my system name (e.g. "bankFd")?
        	//	It is an attribute of the grandparent of this editor's
        	//	model component.

        	IDomComponent catTag = (IDomComponent)getModelComponent().getParent();
        	// The system name is an attribute of the grandparent of this editor's component.
        	IDomComponent apTag = (IDomComponent)catTag.getParent();
            String systemName = apTag.getAttribute( "systemName" );

            //	Title of editor contains system name

            setPartName( MessageUtil.getString( "DbImagesEditor.Tab" ) + ": (" + systemName + ")" );

            //	The big bold title at the top of the editor window
            
            setEditorTitle( systemName + " " + MessageUtil.getString( "DbImagesEditor.Title" ) );

            //	Tool tip for the tab

            setDescription( MessageUtil.getString( "DbImagesEditor.Description" ) + systemName );
        }
        catch( CoreException ex )
        {
            // On failure the tab name, title and description are left unset.
            handleException( ex );
			return;
        }

	}

	/**
	 * No dependent section exists here, so a selection needs no follow-up update.
	 */
	public void selectSubComponent( IModelComponent comp )
	{
		// Only DbImage components are selected in the table.
		if (comp.toString().equals( "DbImage" ))
		{
			StructuredSelection sel = new StructuredSelection( comp );
			mTable.setSelection( sel, true );
		}
	}	

	// When the user right-clicks inside the editor, this method is called
	// to populate the context menu.  Subclasses can override this to
	// add items to the context menu.

	protected void fillContextMenu(IMenuManager manager) 
	{
		manager.add(new Separator("Additions"));
	}

	/**
	 * Adds the context menu to the editor.
	 */
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager( "#PopupMenu" );
		// The menu is emptied before each showing, so fillContextMenu must add every item every
		// time.
		menuMgr.setRemoveAllWhenShown( true );
		menuMgr.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager manager) 
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu( mTable.getControl() );
		mTable.getControl().setMenu( menu );
		// Registering with the viewer as selection provider lets contributions match the selected
		// images.
		getSite().registerContextMenu( "com.dorvevik.assist.administration.DbImagesEditor", 
				menuMgr, mTable );
	}


	//	Label provider for the table
	
	class TableLabelProvider 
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
			IModelComponent domComp = (IModelComponent) obj;
			IModelComponentPresentation p = domComp.getDefinition().getPresentation();
			return p.getImage( domComp );
		}

		/**
		 * Paging markers show a label only in the OID column and are blank elsewhere. Every other
		 * row object is treated as an IDomComponent.
		 */
		public String getColumnText(Object obj, int index) 
		{
			// If next or prev? 
			if (obj instanceof NextMarker)
			{
				if (index == OID_COLUMN)
				{
					return "Next -->";
				}
				return "";
			}
			
			if (obj instanceof PrevMarker)
			{
				if (index == OID_COLUMN)
				{
					return "<-- Prev";
				}
				return "";
			}
			
			// This is a normal DbImage node
			IDomComponent dbImage = (IDomComponent) obj; 
			// A failed attribute read shows "Error" in that cell only.
			try
			{

				switch (index) 
				{
					case 0:
					{
						return "";
					}

					case OID_COLUMN:
					{
						return dbImage.getAttribute( "oid" );
					}

					case NAME_COLUMN: 
					{
						return dbImage.getAttribute( "systemName" );
					}

					case AP_NAME_COLUMN: 
					{
						return dbImage.getAttribute( "apSystemName" );
					}
					
					case WEIGHT_COLUMN: 
					{
						return dbImage.getAttribute( "weight" );
					}

					case HOST_COLUMN: 
					{
						return dbImage.getAttribute("host" );
					}

					case FILE_COLUMN: 
					{
						return dbImage.getAttribute("file" );
					}
				}
            }
            catch( CoreException e )
            {
                return "Error";
            }
            // An index outside the known columns also shows "Error".
            return "Error";
		} // end method
	} // end class
}
