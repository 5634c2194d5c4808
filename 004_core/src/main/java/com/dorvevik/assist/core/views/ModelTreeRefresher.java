package com.dorvevik.assist.core.views;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWTException;

/**
 * This class holds the tree viewers for the explorer/outline views and refreshes them.
 *
 */
public class ModelTreeRefresher implements IModelTreeRefresher
{
	/**
	 * Duplicates are allowed, and remove drops only the first matching entry.
	 */
	private ArrayList mViewers = new ArrayList();
	
	/**
	 * Adds a viewer
	 */
	public void addTreeViewer(TreeViewer viewer)
	{
		mViewers.add(viewer);
	}
	
	/**
	 * Removes a viewer.
	 */
	public void removeTreeViewer(TreeViewer viewer)
	{
		mViewers.remove(viewer);
	}
	
	/**
	 * Refreshes all registered viewers.
	 */
	protected void refreshViewers()
	{
		Iterator itr = mViewers.iterator();
		while (itr.hasNext())
		{
			TreeViewer viewer = (TreeViewer)itr.next();
            try
            {
            	// refresh must run on the SWT display thread.
            	viewer.refresh();
            }
            catch (SWTException e)
            {
                //A viewer that is no longer usable is skipped.
            }
		}
	}
	
}
