/*
 * Eclipse view that lists log entries as rows of time stamp, label and details. Entries arrive two
 * ways: through the ooLogListener installed in createPartControl, and through the static addToLog,
 * which reaches the live instance through smTheLogViewer, set in the constructor. Rows are added
 * straight into the table while the content provider reports no elements, so resetting the input
 * clears them, which is how the Clear action in the menu and toolbar works. dispose removes the
 * listener and the static reference.
 */
package com.dorvevik.assist.core.views;

import com.dorvevik.assist.api.ooLogListener;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ui.TableContainer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class LogViewer extends ViewPart
{
	/**
	 * Static handle to the most recently constructed viewer, used by addToLog; null before any
	 * viewer exists and after that viewer is disposed.
	 */
	static LogViewer smTheLogViewer;

	TableViewer mTable;
	Action mClearAllAction;

	/**
	 * Offset between the local clock and the listener's time stamps, taken from the latest
	 * listener item; while it is 0, addToLog stamps are raw milliseconds cut to int.
	 */
	private static long smTimeAdjust = 0;

	public LogViewer()
	{
		smTheLogViewer = this;
	}

	public static void addToLog( String label, String text )
	{
		if ( smTheLogViewer != null )
		{
			// Calls made after the table widget is disposed are dropped.
			if ( !smTheLogViewer.mTable.getTable().isDisposed() )
			{
				// Maps local time onto the listener's time base: if an item stamped 5000 arrived
				// when the local clock read T, the offset is T - 5000, and a call 200 ms later is
				// stamped 5200.
				long timeStamp = System.currentTimeMillis() - smTimeAdjust;
				smTheLogViewer.mTable.add( smTheLogViewer.new LogItem( (int) timeStamp, label, text ) );
			}
		}
	}

	@Override
	public void setFocus()
	{
	}

	@Override
	public void createPartControl( Composite parent )
	{
		// create a table container control
		TableContainer tableContainer = new TableContainer( parent, SWT.NONE, SWT.DEFAULT );
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		tableContainer.setLayoutData( gd );

		// create the table part
		mTable = new TableViewer( tableContainer, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL );
		tableContainer.setTable( mTable.getTable() );

		mTable.setLabelProvider( new TableLabelProvider() );
		mTable.setContentProvider( new TableContentProvider() );

		// create the table columns for viewer, and place in the table columns container
		mTable.getTable().setHeaderVisible( true );
		mTable.getTable().setLinesVisible( true );

		tableContainer.addColumn( "Time Stamp", 0, false );
		tableContainer.addColumn( "Log Label", 20, 80, true );
		tableContainer.addColumn( "Log Details", 60, 100, true );

		// TableContentProvider ignores the input value; setting one gives the viewer an input so
		// that rows can be added with add.
		mTable.setInput( this );

		// set current log listener
		ooLogListener.setListener( new ooLogListener()
		{
			@Override
			public void onLogItem( int timeStamp, String label, String text )
			{
				// Each listener item refreshes the offset before its row is added, so addToLog
				// stays aligned with the latest stamp.
				smTimeAdjust = System.currentTimeMillis() - timeStamp;
				if ( !mTable.getTable().isDisposed() )
				{
					mTable.add( new LogItem( timeStamp, label, text ) );
				}
			}
		} );

		createActions();
		createMenu();
		createToolbar();
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		smTheLogViewer = null;
	}

	@Override
	public void dispose()
	{
		// detach from the global log listener and the static reference
		ooLogListener.setListener( null );
		// The static reference is cleared only while it still points here, so a newer viewer's
		// registration survives this one's disposal.
		if ( smTheLogViewer == this )
		{
			smTheLogViewer = null;
		}
		super.dispose();
	}

	private void createActions()
	{
		// the clear action
		mClearAllAction = new Action( "Clear" ) {
			public void run()
			{
				// resetting the input clears the table
				mTable.setInput( this );
			}
		};

		// set image and tool tip
		mClearAllAction.setImageDescriptor( CorePlugin.getImageDescriptor( "clear.gif" ) );
		mClearAllAction.setToolTipText( "Clear Log Table" );
	}

	private void createMenu()
	{
		// Get the menu manager of the view.
		IMenuManager mgr = getViewSite().getActionBars().getMenuManager();

		// Adds action.
		mgr.add( mClearAllAction );
	}

	private void createToolbar()
	{
		// Get the tool bar of the view.
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();

		// Adds actions.
		mgr.add( mClearAllAction );
	}

	/**
	 * A log item
	 */
	class LogItem
	{
		private int mTimeStamp;
		private String mLabel;
		private String mText;

		/**
		 * Values are fixed at construction, and the time stamp is whatever int the caller
		 * supplied.
		 */
		public LogItem( int timeStamp, String label, String text )
		{
			mTimeStamp = timeStamp;
			mLabel = label;
			mText = text;
		}

		public String getLabel()
		{
			return mLabel;
		}

		public String getText()
		{
			return mText;
		}

		public int getTimeStamp()
		{
			return mTimeStamp;
		}
	}

	/* Log table label provider, returns column text per LogItem object */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		@Override
		public Image getColumnImage( Object obj, int index )
		{
			return null;
		}

		@Override
		public String getColumnText( Object obj, int index )
		{
			// Column 0 shows the stamp as a decimal number, 1 the label and 2 the details; any
			// other column gets an empty string.
			LogItem logItem = ( LogItem ) obj;
			switch ( index )
			{
			case 0:
				return Integer.toString( logItem.getTimeStamp() );
			case 1:
				return logItem.getLabel();
			case 2:
				return logItem.getText();
			default:
				return "";
			}
		}
	}

	class TableContentProvider implements IStructuredContentProvider
	{
		@Override
		public Object[] getElements( Object parent )
		{
			// Always empty: rows exist only through TableViewer.add, so any new input removes
			// them.
			return new Object[0];
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
		{
		}
	}

}
