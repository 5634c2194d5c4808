package com.dorvevik.assist.core.model;

import com.dorvevik.assist.core.CorePlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

/**
 * Keeps the children of one parent that are shown at a time: at most mWindowSize real children,
 * starting at child mWindowOffset. A PrevMarker, when present, is always item 0, and a NextMarker
 * is always the last item. markerlessSize counts only the real children between them.
 */
public class WindowedModelComponentChildList
{
	private ArrayList<IModelComponent> mChildren = new ArrayList<IModelComponent> ();
	private int mWindowOffset = 0;
	private IModelComponent mParent;
	private int mWindowSize = 0;
	
	public WindowedModelComponentChildList (IModelComponent parent,
											int windowSize,
											int windowOffset)
		throws CoreException
	{
		mParent = parent;
		mWindowSize = windowSize;
		mWindowOffset = windowOffset;
		
		// A PrevMarker is added only when the window does not start at the first child.
		if (mWindowOffset > 0)
		{
			mChildren.add (new PrevMarker (mParent));
		}
		
		IModelComponentChildProvider childProvider = mParent.getChildProvider ();
		if (childProvider != null)
		{
			// If the child provider can't add all the children, add a NextMarker.
			if (!childProvider.addChildrenToList (this, childProvider, mParent, mWindowSize, false, null))
			{
				mChildren.add (new NextMarker (mParent));
			}
		}
	}
	
	public boolean add (IModelComponent child, boolean dispatchEvent)
		throws CoreException
	{
		// An index of -1 means append at the end.
		return add (child, -1, dispatchEvent);
	}
	
	public void add (IModelComponent[] modelComponents, boolean dispatchEvent)
		throws CoreException
	{
		for (int index = 0; index < modelComponents.length; index++)
		{
			add (modelComponents[index], dispatchEvent);
		}
	}

	/**
	 * Returns true only when the child was put in the list. A child whose definition or
	 * presentation is null is never added. A full window refuses an append, so a provider filling
	 * the list learns that there is no room.
	 */
	public boolean add (IModelComponent child, int addAt, boolean dispatchEvent)
		throws CoreException
	{
		// Add only if the item is of a type that can be represented in the
		// view.
		if (child.getDefinition () == null)
		{
			return false;
		}
		
		if (child.getDefinition ().getPresentation () == null)
		{
			return false;
		}

		// If there is a "next marker" at the end of the list, an append is
		// refused, and an insert removes the last real child to make room.
		if (haveNextMarker ())
		{
			if (addAt == -1)
			{
				return false;
			}
			
			// The last real child is the second to last item in the array list.
			int lastChildIndex = mChildren.size () - 2;
			// The displaced child is reported as a type 4 event so the view drops it. The
			// NextMarker stays last.
			IModelComponent toBeRemoved = mChildren.get (lastChildIndex);
			mChildren.remove (lastChildIndex);

			if (dispatchEvent)
			{
				mParent.dispatchEvent (new Event (mParent,
												  IEvent.REMOVE,
												  toBeRemoved));
			}
		}

		// If the list is full, add a next marker.  For an insert, the last
		// item is removed from the list first.  For an append (addAt is -1),
		// the child is not added.
		if (markerlessSize () >= mWindowSize)
		{
			if (addAt != -1)
			{
				int lastIndex = mChildren.size () - 1;
				IModelComponent lastItem = mChildren.get (lastIndex);
				mChildren.remove (lastIndex);

				if (dispatchEvent)
				{
					mParent.dispatchEvent (new Event (mParent,
														IEvent.REMOVE,
														lastItem));
				}
			}

			// Add the next marker.
			NextMarker nextMarker = new NextMarker (mParent);
			mChildren.add (nextMarker);

			if (dispatchEvent)
			{
				mParent.dispatchEvent (new Event (mParent,
												  IEvent.ADD,
												  nextMarker,
												  null));
			}

			if (addAt == -1)
			{
				// We have been asked only to make sure all children fit.
				// Just return.
				return false;
			}
		}
			
		((ModelComponent)child).setParent (mParent);
		if (addAt != -1)
		{
			mChildren.add (addAt, child);
		}
		else
		{
			mChildren.add (child);
		}
			
		if (dispatchEvent)
		{
			IModelComponent before = (addAt == -1 || addAt + 1 >= mChildren.size ()) ? null : mChildren.get (addAt + 1);
			mParent.dispatchEvent (new Event (mParent,
										  	  IEvent.ADD,
										  	  child,
										  	  before));
		}
			
		return true;
	}

	/**
	 * A null before means append. A before that is not in the list makes this return false without
	 * adding anything.
	 */
	public boolean add (IModelComponent child, IModelComponent before, boolean dispatchEvent)
		throws CoreException
	{
		if (before == null)
		{
			return add (child, -1, dispatchEvent);
		}
		else
		{
			if (mChildren.contains (before))
			{
				return add (child, mChildren.indexOf (before), dispatchEvent);
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Swaps the child with the item after it and dispatches no event. Throws if the child is
	 * absent or already last.
	 */
	public void demote (IModelComponent child)
		throws CoreException
	{
		int currentIndex = mChildren.indexOf (child);
		if (currentIndex == -1)
		{
			throw CorePlugin.createCoreException ("Internal: child not found to demote");
		}
		
		// Don't allow demote if we are at the last element.
		if (currentIndex == mChildren.size () - 1)
		{
			throw CorePlugin.createCoreException ("Internal: can't demote child, it is already at the end of the list");
		}
		
		IModelComponent temp = mChildren.get (currentIndex + 1);
		mChildren.set (currentIndex + 1, child);
		mChildren.set (currentIndex, temp);
	}
	
	public IModelComponent[] getChildren ()
	{
		IModelComponent[] array = new IModelComponent[mChildren.size ()];
		mChildren.toArray (array);
		return array;
	}
	
	public int getListOffset ()
	{
		return mWindowOffset;
	}
	
	// Remove the NextMarker and get some more children.  Replace the NextMarker.
	public void getNextChildren (int maxToGet)
		throws CoreException
	{
		// The reference child is the last real child, so the provider continues from its next
		// sibling. A list holding only markers leaves it null, and the provider then starts from
		// the list offset.
		IModelComponent referenceChild = null;
		
		// If we have non-marker items in the list, the item before the
		// last one is the reference child.  Otherwise, the reference child
		// is null.
		if (mChildren.size () > 1)
		{
			// Guards against a list of just [PrevMarker, NextMarker], where size - 2 would be a
			// marker.
			if (markerlessSize () > 0)
			{
				referenceChild = mChildren.get (mChildren.size () - 2);
			}
		}

		if (mChildren.size () == 1)
		{
			if (!(mChildren.get (0) instanceof NextMarker)
				&&
				!(mChildren.get (0) instanceof PrevMarker))
			{
				referenceChild = mChildren.get (mChildren.size () - 1);
			}
		}
		
		// The offset must be read from markerlessSize before clear, otherwise it would not move.
		// For example, offset 0 with 50 children shown becomes offset 50 with a window of
		// maxToGet.
		if (mParent.getDefinition ().getPresentation ().supportsPrevious ())
		{
			// Remove all children, and set the list offset to be at the end
			// of all children.
			setListOffset (getListOffset () + markerlessSize ());
			mChildren.clear ();
			if (getListOffset () > 0)
			{
				mChildren.add (new PrevMarker (mParent));
			}
			
			setWindowSize (maxToGet);
		}
		else
		{
			// Remove the NextMarker, which is always the last item in the list,
			// and increase the window size.
			mChildren.remove (mChildren.size () - 1);
			setWindowSize (mWindowSize + maxToGet);
		}
		
		IModelComponentChildProvider childProvider = mParent.getChildProvider ();					

		// If the child provider returns false, it means that there are more
		// children to be had, so we add in a NextMarker.
		if (childProvider != null)
		{
			if (!childProvider.addChildrenToList (this, childProvider, mParent, maxToGet, false, referenceChild))
			{
				mChildren.add (new NextMarker (mParent));
			}
		}
				
		// A type 1 event is always dispatched after the reload, whatever dispatchEvent callers use
		// elsewhere.
		mParent.dispatchEvent (new Event (mParent,
								  		  IEvent.CHANGE));
	}
	
	// Remove the PrevMarker and get some previous children, if they exist.
	// Replace the PrevMarker.
	//
	// reference child is always the element after the get prev marker.
	public void getPrevChildren (int maxToGet)
		throws CoreException
	{
		// Item 1 is read as the first real child because item 0 is taken to be the PrevMarker. The
		// provider walks backwards from that child's previous sibling.
		setWindowSize (maxToGet);
		
		IModelComponent referenceChild = null;
		
		// If we have items in the list, and the first item is not a markers, 
		// it is the reference child.  Otherwise, the reference child is null.
		if (mChildren.size () > 1)
		{
			if (!(mChildren.get (1) instanceof NextMarker))
			{
				referenceChild = mChildren.get (1);
			}
		}
		
		// Remove all children, and set the list offset.
		mChildren.clear ();
		
		IModelComponentChildProvider childProvider = mParent.getChildProvider ();					
		if (childProvider != null)
		{
			// If the child provider returns false, it means that there are more
			// children to be had, so we add in a PrevMarker.
			if (!childProvider.addChildrenToList (this, childProvider, mParent, mWindowSize, true, referenceChild))
			{
				// The provider inserts each child at index 0, so the PrevMarker goes in only after
				// filling. A NextMarker is appended only when a provider exists.
				mChildren.add (0, new PrevMarker (mParent));
			}
				
			// Add the next marker.
			mChildren.add (new NextMarker (mParent));
		}
		
		// setListOffset clamps at 0. Offset 30 with maxToGet 50 becomes 0, not -20.
		setListOffset (getListOffset () - maxToGet);
		
		mParent.dispatchEvent (new Event (mParent,
								  		  IEvent.CHANGE));
	}

	public int getWindowSize ()
	{
		return mWindowSize;
	}
	
	public boolean hasChildren ()
	{
		return !mChildren.isEmpty ();
	}
	
	public Iterator<IModelComponent> iterator ()
	{
		return mChildren.iterator ();
	}
	
	/**
	 * Both markers are excluded. The window size is compared against this count, never against
	 * size().
	 */
	public int markerlessSize ()
	{
		int size = mChildren.size ();
		
		if (havePrevMarker ())
		{
			size--;
		}
		if (haveNextMarker ())
		{
			size--;
		}
			
		return size;
	}
	
	/**
	 * Swaps the child with the item before it and dispatches no event. Throws if the child is
	 * absent or at index 0.
	 */
	public void promote (IModelComponent child)
		throws CoreException
	{
		int currentIndex = mChildren.indexOf (child);
		if (currentIndex == -1)
		{
			throw CorePlugin.createCoreException ("Internal: child not found to promote");
		}
		
		// Don't allow promote if we are at the first element.
		if (currentIndex < 1)
		{
			throw CorePlugin.createCoreException ("Internal: can't promote child, it is already at the beginning of the list");
		}
		
		IModelComponent temp = mChildren.get (currentIndex - 1);
		mChildren.set (currentIndex - 1, child);
		mChildren.set (currentIndex, temp);
	}
		
	public int size ()
	{
		return mChildren.size ();
	}
	
	protected void clear ()
	{
		mChildren.clear ();
	}
	
	/**
	 * Returns the live list. Changes made through it bypass the marker handling.
	 */
	protected ArrayList<IModelComponent> getArrayList ()
	{
		return mChildren;
	}
	
	/**
	 * Removing an absent child does nothing. When a NextMarker ends the list, one more child is
	 * fetched after the last real child so the window stays full.
	 */
	protected void remove (IModelComponent child, boolean dispatchEvent)
		throws CoreException
	{
		if (mChildren.contains (child))
		{
			mChildren.remove (child);
				
			if (dispatchEvent)
			{
				mParent.dispatchEvent (new Event (mParent,
												  IEvent.REMOVE,
												  child));
			}
			if (haveNextMarker ())
			{
				// Remove the old "next" marker.
				int size = mChildren.size ();
				NextMarker nextMarker = (NextMarker)mChildren.get (size - 1);
				// The last real child is read while the marker is still at size - 1.
				IModelComponent lastChild = mChildren.get (size - 2);
				mChildren.remove (nextMarker);
				if (dispatchEvent)
				{
					mParent.dispatchEvent (new Event (mParent,
													  IEvent.REMOVE,
													  nextMarker));
				}

				// Add the one child that is needed to keep the list the full size.
				IModelComponentChildProvider childProvider =  mParent.getChildProvider ();					
				if (childProvider != null)
				{
					// If the child provider returns false, it means that there are more
					// children to be had, so we add in a NextMarker.
					boolean needsNextMarker = !childProvider.addChildrenToList (this, mParent.getDefaultChildProvider (), mParent, 1, false, lastChild);
					
					// If the list grew, we need to dispatch an event about adding the new child.
					if (mChildren.size () == size)
					{
						if (dispatchEvent)
						{
							IModelComponent addedChild = mChildren.get (size - 1);
							mParent.dispatchEvent (new Event (mParent,
															  IEvent.ADD,
															  addedChild,
															  null));
						}
					}
					
					// Add the next marker.
					if (needsNextMarker)
					{
						mChildren.add (nextMarker);
							
						if (dispatchEvent)
						{
							mParent.dispatchEvent (new Event (mParent,
															  IEvent.ADD,
															  nextMarker,
															  null));
						}
					}
				}
			}
		}
	}
	
	private boolean haveNextMarker ()
	{
		int size = mChildren.size ();
		return size > 0 && mChildren.get (size - 1) instanceof NextMarker;
	}
	
	private boolean havePrevMarker ()
	{
		return !mChildren.isEmpty () && mChildren.get (0) instanceof PrevMarker;
	}
	
	private void setListOffset (int listOffset)
	{
		// Negative offsets are stored as 0.
		mWindowOffset = listOffset > 0 ? listOffset : 0;
	}
	
	private void setWindowSize (int windowSize)
	{
		mWindowSize = windowSize;
	}
}
