/*
 * Shows four fixed resource locations for one AP (lock server, boot file, system database, journal
 * directory) in a table inside a titled group, with the host and path cells read from attributes
 * of the current AP. addControls must run before setCurrentAp has any visible effect, because
 * setCurrentAp only updates the table and title once those widgets exist. The content provider
 * registers itself as a listener on the AP, so model events refresh the rows and deletion of the
 * AP empties the table.
 */
package com.dorvevik.assist.administration.editors;

import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.ui.TableContainer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ApLocationsSection
{
	private Group           mLocationsGroup;
	private DomComponent	mCurrentAp;
	private TableViewer		mLocationTable;
	/**
	 * Each row holds a label plus the names of the attributes to read for its host and path, and
	 * the rows are the same for every AP. A null attribute name leaves that cell blank, so the
	 * lock server row never shows a path.
	 */
	private Object[]		mLocations = 
	{
		new Location( MessageUtil.getString( "LocationsSection.LockServer" ), "lockServerHost", null ),
		new Location( MessageUtil.getString( "LocationsSection.BootFile" ), "bootFileHost", "bootFile" ),
		new Location( MessageUtil.getString( "LocationsSection.SystemDb" ), "sysDbHost", "sysDbFile" ),
		new Location( MessageUtil.getString( "LocationsSection.JournalDir" ), "jnlDirHost", "jnlDir" ),
	};

	//	Whether the group title is prefixed with the AP's system name.
	private boolean mShowSystemNameInTitle;

	ApLocationsSection( boolean showSystemNameInTitle )
	{
		mShowSystemNameInTitle = showSystemNameInTitle;
	}

	/**
	 * The table input is updated even to null, but the group title is only rewritten for a
	 * non-null AP, so clearing the AP keeps the previous title.
	 */
	public void setCurrentAp( DomComponent ap )
	{
		mCurrentAp = ap;
		if (mLocationTable != null)
            mLocationTable.setInput( mCurrentAp );
		if (mLocationsGroup != null && mCurrentAp != null)
		{
			String title = "";
			if (mShowSystemNameInTitle)
			{
				try
				{
					// With a system name of "bankFd" the title becomes "bankFd " followed by the
					// localized locations label.
					title = mCurrentAp.getAttribute( "systemName" ) + " ";
				}
				catch( CoreException ex )
				{
					// If the attribute cannot be read, the title falls back to the locations label
					// alone.
					title = "";
				}
			}
			title += MessageUtil.getString( "LocationsSection.Locations" );
			mLocationsGroup.setText( title );
		}
	}

	public void addControls( Composite parent )
	{
		//	----------------------
		//	Locations Group
		//	----------------------
		
		mLocationsGroup = new Group( parent, SWT.NONE );
		mLocationsGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		mLocationsGroup.setLayout( new GridLayout( 1, false ) );
		
		//	Locations table

		TableContainer tableContainer = new TableContainer( mLocationsGroup, SWT.NONE, -1 );
		tableContainer.setLayoutData(
			new GridData( GridData.FILL_BOTH ) );
		mLocationTable = new TableViewer( tableContainer, 
				SWT.BORDER | SWT.H_SCROLL );
		tableContainer.setTable( mLocationTable.getTable() );
		mLocationTable.setLabelProvider( new LocationTableLabelProvider() );
		mLocationTable.setContentProvider( new LocationTableContentProvider() );
		mLocationTable.getTable().setHeaderVisible( true );
		mLocationTable.getTable().setLinesVisible( true );

		//	Table columns

		tableContainer.addColumn( MessageUtil.getString( "LocationsSection.Resource" ), 70, false );
		tableContainer.addColumn( MessageUtil.getString( "LocationsSection.Host" ), 20, 100, true );
		tableContainer.addColumn( MessageUtil.getString( "LocationsSection.Path" ), 80, 100, true );
	}
	
	class Location
	{
		private String	mName;
		private String	mHostAttr;
		private String	mPathAttr;
		
		public Location( String name, String hostAttr, String pathAttr )
		{
            mName = name;
            mHostAttr = hostAttr;
            mPathAttr = pathAttr;
		}
		
		/**
		 * Values are read from the current AP each time a cell is drawn, so changing the AP and
		 * refreshing shows new values without rebuilding the rows. For example, the boot file row
		 * shows the "bootFileHost" value under Host and the "bootFile" value under Path.
		 */
		public String getText( int columnIndex )
		{
			switch( columnIndex )
			{
				case 0:
					return mName;

				case 1:
					if (mCurrentAp != null && mHostAttr != null)
					{
						String hostAttr = "";
						try
                        {
                            hostAttr = mCurrentAp.getAttribute( mHostAttr );
                        }
                        catch( CoreException e )
                        {
                            hostAttr = "";
                        }
						return hostAttr;
					}
					break;
					
				case 2:
					if (mCurrentAp != null && mPathAttr != null)
					{
						String pathAttr = "";
						try
                        {
                            pathAttr = mCurrentAp.getAttribute( mPathAttr );
                        }
                        catch( CoreException e )
                        {
                            pathAttr = "";
                        }
						return pathAttr;
					}
					break;
			}
			// Reached when there is no AP, when the attribute name is null, or for any column
			// index above 2.
			return "";
		}
	}

	class LocationTableLabelProvider 
	extends LabelProvider
	implements ITableLabelProvider 
	{
		public Image getColumnImage(Object obj, int index) 
		{
			return null;
		}
		public String getColumnText(Object obj, int index) 
		{
			Location location = (Location)obj;
			return location.getText( index );
		}
	}
	class LocationTableContentProvider
	implements IStructuredContentProvider, IEventListener 
	{
		/**
		 * Assigned in inputChanged, which is also where the listener is registered, so it is set
		 * before any event can reach handleEvent.
		 */
		private StructuredViewer mViewer;

		public Object[] getElements(Object parent) 
		{
			// The rows do not depend on the input, which only supplies the attribute values read
			// in getText.
			return mLocations;
		}

		public void dispose() 
		{
		}

		public void handleEvent( IEvent event )
		{
			//	Event type 5: the viewer's input has been removed from the model
			if (event.getType() == IEvent.DELETE 
				&& event.getSource() == mViewer.getInput() )
			{
				// Clearing the input makes the viewer call inputChanged, which removes this
				// listener from the deleted AP.
				mViewer.setInput( null );
			}
			else
			{
				mViewer.refresh();
			}
		}
		/**
		 * Called by the viewer on each setInput; it moves the listener from the old AP to the new
		 * one, so only the AP on display drives refreshes.
		 */
		public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
		{
			mViewer = (StructuredViewer)viewer;
			if (oldInput != null)
		    {
				// A non-null old input is cast without a check, so only ModelComponent inputs may
				// be set on this viewer.
				ModelComponent mc = (ModelComponent ) oldInput;
				mc.removeEventListener( this );
		    }
			if (newInput != null && newInput instanceof ModelComponent)
			{
				ModelComponent mc = (ModelComponent ) newInput;
				mc.addEventListener( this );
			}
		}

	}

}
