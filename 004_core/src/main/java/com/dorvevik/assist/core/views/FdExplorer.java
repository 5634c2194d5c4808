/*
 * Eclipse view that shows the model tree rooted at the ObjectivityModel singleton, with a label
 * above it that tracks connection events from ConnectionManager. createPartControl builds the
 * widgets and registers the viewer with ModelTreeRefresherExtensionPoint and the view as a
 * connection listener; a dispose listener undoes both through onDisposed. Connection callbacks
 * locate a top query node under the connected project, while each single-node selection tries to
 * connect that node and records a query node, and both nodes are exposed through getters. Opening
 * an item either pages its parent's children or opens an editor.
 */
package com.dorvevik.assist.core.views;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.connection.IConnectionListener;
import com.dorvevik.assist.core.extensionPoints.ModelTreeRefresherExtensionPoint;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.objectivity.ObjectivityModel;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

public class FdExplorer extends ViewPart implements IConnectionListener
{
	private ModelTreeViewer mViewer;
	private DrillDownAdapter mDrillDownAdapter;

	private Label mCurrentProjectLabel;

	private static final String CONNECTING_TO = "Connecting To: ";
	private static final String CURRENT_PROJECT = "Current Project: ";
	private static final String NO_CURRENT_PROJECT = "No Current Project";
	private static final String CURRENT_WORKSPACE = "Current Workspace: ";

	/**
	 * Node named Data under the connected project's first child, searched on connect while unset
	 * and cleared when the project becomes null.
	 */
	private IModelComponent mTopQueryNode = null;
	/**
	 * Node usable for a query, set by isSelectionValidForQuery from the latest single-node
	 * selection and null when that selection did not qualify.
	 */
	private IModelComponent mQueryNode = null;


// ==========================   PUBLIC METHODS    ====================================

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl( Composite parent )
	{
		Composite composite = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout();
		composite.setLayout( layout );

		mCurrentProjectLabel = new Label( composite, SWT.NONE );
		mCurrentProjectLabel.setText( NO_CURRENT_PROJECT );
		// The tooltip shows the raw file-system location of the workspace root, whichever project
		// is current.
		mCurrentProjectLabel.setToolTipText( CURRENT_WORKSPACE + CorePlugin.getWorkspace().getRoot().getRawLocation().toString() );
		mCurrentProjectLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		mViewer = new ModelTreeViewer( composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER );
		mViewer.getTree().setLayoutData( new GridData( GridData.FILL_BOTH ) );

		// todo: any actions on this tree viewer should also be enabled/disabled if the connections change

		mDrillDownAdapter = new DrillDownAdapter( mViewer );

		mViewer.setInput( ObjectivityModel.getInstance() );

		hookContextMenu();
		hookOpenAction();
		contributeToActionBars();

		// This registration is paired with removal in onDisposed; without the dispose listener
		// below, the extension point and ConnectionManager would keep referring to this viewer and
		// view.
		ModelTreeRefresherExtensionPoint.addTreeViewer( mViewer );

		ConnectionManager.addListener(this);

		composite.addDisposeListener( new DisposeListener() {
			@Override
			public void widgetDisposed( DisposeEvent e )
			{
				onDisposed();
			}
		} );

		mViewer.getTree().addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent event )
			{
				onSelection();
			}
		} );

		// Publishing the viewer as selection provider lets other workbench parts follow this
		// tree's selection.
		getSite().setSelectionProvider( mViewer );
	}


// ==========================   CALLBACK METHODS    ====================================

	/**
	 * Notifies listeners that the current project has been set
	 * 
	 * @param project
	 *        - the project that the current project was set to
	 */
	@Override
	public void onConnectedToProject( FdProject project )
	{
		// A null project means the connection was dropped: the label resets and both query nodes
		// are cleared.
		if ( project != null )
		{
			mCurrentProjectLabel.setText( CURRENT_PROJECT + project.getProject().getName() );


			// The search looks only at the project's first child, and if several of its children
			// are named Data, the last one found wins because the loop does not stop early.
			if ( mTopQueryNode == null )
			{
				try
				{
					IModelComponent fdLevel[] = project.getChildren( true );
					if ( fdLevel[0] instanceof IDomComponent )
					{
						IModelComponent nodes[] = fdLevel[0].getChildren( true );
						for ( int i = 0; i < nodes.length; i++ )
						{
							if ( ( nodes[i] instanceof IDomComponent ) && ( ( IDomComponent ) nodes[i] ).getNodeName().equals( "Data" ) )
							{
								mTopQueryNode = nodes[i];
							}
						}
					}
				}
				catch ( CoreException e )
				{
					// On failure the node stays null, so the next connect repeats the search.
					e.printStackTrace();
				}
			}
		}
		else
		{
			mCurrentProjectLabel.setText( NO_CURRENT_PROJECT );
			mTopQueryNode = null; //clear top query node
			mQueryNode = null;
		}
	}

	/**
	 * Notifies listeners that a project is being connected to
	 * 
	 * @param project
	 *        - the project being connected to
	 */
	@Override
	public void onConnectingToProject( FdProject project )
	{
		mCurrentProjectLabel.setText( CONNECTING_TO + project.getProject().getName() );
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus()
	{
		mViewer.getControl().setFocus();
	}

	protected void onDisposed()
	{
		// remove tree viewer from the refresher extension
		ModelTreeRefresherExtensionPoint.removeTreeViewer( mViewer );

		// remove from connection listener
		ConnectionManager.removeListener(this);
	}

	protected void onSelection()
	{
		// The casts assume the viewer yields structured selections whose elements are
		// ModelComponent nodes.
		IStructuredSelection selection = ( IStructuredSelection ) mViewer.getSelection();

		// only try to connect to databases if a single node is selected
		if ( selection.size() == 1 )
		{
			ModelComponent node = ( ModelComponent ) selection.getFirstElement();

			// attempt connection to any model component that is selected
			if ( !( node instanceof FdProject ) )
			{
				try
				{
					node.ensureConnected( false );
				}
				catch ( CoreException e )
				{
					String errorTitle = MessageUtil.getString( "EnsureConnected.Error.Title" );
					String errorMessage = MessageUtil.getString( "EnsureConnected.Error.Message" );
					ExceptionHandler.handle( e, mViewer.getControl().getShell(), errorTitle, errorMessage );
				}
			}
			// isSelectionValidForQuery already sets or clears mQueryNode as a side effect; with
			// several nodes selected this block is skipped and mQueryNode keeps its previous
			// value.
			if ( !isSelectionValidForQuery( node ) )
			{
				mQueryNode = null;
			}

		}
	}


// ==========================   PRIVATE METHODS    ====================================

	/**
	 * Adds the view's actions to the local tool bar
	 */
	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar( bars.getToolBarManager() );
	}

	private void fillContextMenu( IMenuManager manager )
	{
		// Other plug-ins can contribute their actions here
		manager.add( new Separator() );

		// The drill-down adapter adds its navigation actions both here and to the view toolbar in
		// fillLocalToolBar.
		mDrillDownAdapter.addNavigationActions( manager );

		// Named separators mark groups where contributions from other plug-ins, registered through
		// registerContextMenu, can be placed.
		manager.add( new Separator( IWorkbenchActionConstants.MB_ADDITIONS ) );

		manager.add( new Separator( "extended" ) );

		manager.add( new Separator( "navigate" ) );
	}

	private void fillLocalToolBar( IToolBarManager manager )
	{
		manager.add( new Separator() );

		mDrillDownAdapter.addNavigationActions( manager );
	}

	/**
	 * Create the contextual menu
	 */
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager( "#PopupMenu" );
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from scratch
		// every time it opens.
		menuMgr.setRemoveAllWhenShown( true );
		menuMgr.addMenuListener( new IMenuListener() {
			@Override
			public void menuAboutToShow( IMenuManager manager )
			{
				FdExplorer.this.fillContextMenu( manager );
			}
		} );
		Menu menu = menuMgr.createContextMenu( mViewer.getControl() );
		mViewer.getControl().setMenu( menu );
		// Registration exposes the menu to contributions from other plug-ins, driven by the
		// viewer's selection.
		getSite().registerContextMenu( menuMgr, mViewer );

	}

	/**
	 * Open the editor
	 */
	private void hookOpenAction()
	{
		mViewer.addOpenListener( new IOpenListener() {

			@Override
			public void open( OpenEvent event )
			{
				ISelection selection = event.getSelection();

				// Only the first element is handled even when several items are opened together.
				Object obj = ( ( IStructuredSelection ) selection ).getFirstElement();
				if ( obj instanceof IModelComponent )
				{
					// Paging markers are recognised by their toString text; opening one asks the
					// marker's parent for the previous or next 20 children instead of opening an
					// editor.
					IModelComponent modelComponent = ( IModelComponent ) obj;

					// todo: change to use types when we implement objectivity specific entities will be selectable

					// check for a next and prev marker

					if ( modelComponent.toString().equals( "PrevMarker" ) )
					{
						try
						{
							modelComponent.getParent().getPrevChildren( 20 );
						}
						catch ( CoreException e )
						{
							String title = MessageUtil.getString( "PrevMarker.Error.Title" );
							String message = MessageUtil.getString( "PrevMarker.Error.Message" );
							ExceptionHandler.handle( e, CorePlugin.getActiveWorkbenchShell(), title, message );
						}
					}
					else if ( modelComponent.toString().equals( "NextMarker" ) )
					{
						try
						{
							modelComponent.getParent().getNextChildren( 20 );
						}
						catch ( CoreException e )
						{
							String title = MessageUtil.getString( "NextMarker.Error.Title" );
							String message = MessageUtil.getString( "NextMarker.Error.Message" );
							ExceptionHandler.handle( e, CorePlugin.getActiveWorkbenchShell(), title, message );
						}
					}
					else
					{
						try
						{
							// Any other model component opens in an editor, activated according to
							// the workbench open strategy; a failure to start the editor is shown
							// in an information dialog.
							CorePlugin.openEditor( modelComponent, OpenStrategy.activateOnOpen() );
						}
						catch ( PartInitException e )
						{
							MessageDialog.openInformation( mViewer.getControl().getShell(), "FD Project View", "Error starting editor: "
									+ e.getMessage() );
						}
					}
				}
			}
		} );
	}

	/**
	 * Checks to see if a valid node has been selected
	 * 
	 * @param selectedObj
	 * @return whether the selection can be used as a query node
	 */
	public boolean isSelectionValidForQuery( IModelComponent selectedObj )
	{
		// Data, DbData and ContainerData nodes qualify themselves; an Fd node qualifies through
		// its first direct child named Data, which becomes the query node instead of the Fd node,
		// and every other input, null included, clears mQueryNode and returns false.
		if ( selectedObj instanceof IDomComponent )
		{

			IDomComponent dom = ( IDomComponent ) selectedObj;
			if ( dom.getNodeName().equals( "Data" ) )
			{
				mQueryNode = selectedObj;
				return true;
			}
			else if ( dom.getNodeName().equals( "Fd" ) )
			{
				try
				{
					IModelComponent childNodes[] = dom.getChildren( false );
					for ( int i = 0; i < childNodes.length; i++ )
					{
						if ( childNodes[i] instanceof DomComponent )
						{
							if ( ( ( DomComponent ) childNodes[i] ).getNodeName().equals( "Data" ) )
							{
								mQueryNode = childNodes[i];
								return true;
							}
						}
					}
				}
				catch ( CoreException e )
				{
					// A failure while reading the Fd node's children returns false without
					// changing mQueryNode.
					return false;
				}
			}
			else if ( dom.getNodeName().equals( "DbData" ) )
			{
				mQueryNode = selectedObj;
				return true;
			}
			else if ( dom.getNodeName().equals( "ContainerData" ) )
			{
				mQueryNode = selectedObj;
				return true;
			}
		}
		mQueryNode = null;
		return false;
	}

	/**
	 * Null until a qualifying single selection has been made, and again after a disconnect.
	 */
	public IModelComponent getSelectionForQuery()
	{
		return mQueryNode;
	}

	public IModelComponent getTopQueryNode()
	{
		return mTopQueryNode;
	}

	/*
	 * collapses the tree viewer
	 */
	public void collapseTree()
	{
		mViewer.collapseAll();

	}

}
