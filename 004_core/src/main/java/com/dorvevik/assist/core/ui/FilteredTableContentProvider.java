/*
 * Supplies a table viewer with the children of its input component that pass a subclass filter,
 * and caches them in a list. inputChanged moves the listener from the old input to the new one and
 * rebuilds the cache through refresh. refresh runs each child through addChild and so through
 * passesFilter. After that, events from the input add, remove or rebuild cached entries, while
 * events from one of the input's direct children only relabel that row.
 */
package com.dorvevik.assist.core.ui;

import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public abstract class FilteredTableContentProvider implements IStructuredContentProvider, IEventListener
{
	/**
	 * refresh rebuilds this list from scratch, and add and remove events edit one entry at a time;
	 * getElements hands it out as a new array.
	 */
	private ArrayList					mFilteredEntries = new ArrayList();
	private TableViewer	mFilteredViewer;
	
	/**
	 * Gets the children to show in the viewer when an element has children.
	 */
	public Object[] getElements(Object parent)
	{			
		// The parent argument is ignored because the list already holds only the input's filtered
		// children.
		return mFilteredEntries.toArray();
	}

	public void dispose() { }
	
	public void handleEvent(IEvent e)
	{
		if (mFilteredViewer.getInput() == e.getSource())
		{
			if (e.getType() == IEvent.ADD)
			{
				// The viewer refreshes only when the cache changed, so an added child that fails
				// the filter costs nothing.
				if (addChild(e.getAdded()))
				{
					mFilteredViewer.refresh();
				}
			}
			else if (e.getType() == IEvent.REMOVE)
			{
				if (removeChild(e.getRemoved()))
				{
					mFilteredViewer.refresh();
				}
			}
			else if (e.getType() == IEvent.CHANGE)
			{
				// A general change rebuilds the whole cache from the input's current children
				// before redrawing.
				refresh((IModelComponent)mFilteredViewer.getInput());
				mFilteredViewer.refresh();
			}
		}
		else if (e.getSource().getParent() == mFilteredViewer.getInput())
		{
			// This is a child
			if (e.getType() != IEvent.DELETE)
			{
				mFilteredViewer.update(e.getSource(), null);
			}
		}
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		mFilteredViewer = (TableViewer)viewer;
		// The cache is cleared first, so a new input that is null or not a model component leaves
		// the table empty.
		mFilteredEntries.clear();
		
		if (oldInput != null)
		{
			IModelComponent	oldObj = (IModelComponent) oldInput;
			
			oldObj.removeEventListener(this);
		}
		
		if (newInput != null)
		{
			if (newInput instanceof IModelComponent)
			{
				IModelComponent		newObj = (IModelComponent) newInput;
	
				newObj.addEventListener(this);
				refresh(newObj);
			}
		}
	}
	
	public void refresh(IModelComponent newObj)
	{
		mFilteredEntries.clear();
		
		Object[]  children;

		try
		{
			children = newObj.getChildren(true);
		}
		catch (CoreException e)
		{ 
			// Hide the exception and leave the list empty.
			return;
		}

		for (int i = 0; i < children.length; i++)
		{
			addChild ((IModelComponent)children[i]);
		}	
	}
	
	/**
	 * Return true if passed the filter.
	 */
	protected abstract boolean passesFilter(IModelComponent child);
	
	private boolean addChild(IModelComponent child)
	{
		if (passesFilter(child))
		{
			mFilteredEntries.add(child);
			
			return true;
		}
		
		return false;
	}
	
	private boolean removeChild(IModelComponent child)
	{
		for (int i = 0; i < mFilteredEntries.size(); i++)
		{
			// Entries are matched by identity here.
			if (mFilteredEntries.get(i) == child)
			{
				mFilteredEntries.remove(child);
				
				return true;
			}
		}
		
		return false;
	}
}
