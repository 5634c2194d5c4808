/*
 * Command that appends a child element to a parent's DOM element and then shows it in the parent's
 * child list. execute first rejects a deleted parent and connects it. It turns any
 * ooAssistApiException from the DOM step into a CoreException. Only after the DOM append succeeds
 * does it add the child to the windowed list. The two flags fixed at construction decide whether
 * that add dispatches events and what needsUpdateTransaction reports.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;

import org.eclipse.core.runtime.CoreException;

public final class AppendChildCommand
	extends Command
{
	private static String NAME = "Append Child";
	
	private DomComponent mChild;
	private DomComponent mParent;
	private boolean mDispatchEvent;
	private boolean mNeedsTransaction;

	/**
	 * Defaults: events are dispatched and an update transaction is required; both arguments must
	 * be DomComponent instances or the casts fail here.
	 */
	public AppendChildCommand (	IDomComponent parent,
								IDomComponent child)
	{
		mParent = (DomComponent)parent;
		mChild = (DomComponent)child;
		mDispatchEvent = true;
		mNeedsTransaction = true;
	}
									    
	public AppendChildCommand (	IDomComponent parent,
					    		IDomComponent child,
					    		boolean dispatchEvent,
					    		boolean needsTransaction)
	{
		mParent = (DomComponent)parent;
		mChild = (DomComponent)child;
		mDispatchEvent = dispatchEvent;
		mNeedsTransaction = needsTransaction;
	}
		
	public String getName ()
	{
		return NAME;
	}
	
	public void execute ()
		throws CoreException
	{
		mParent.checkDeleted ();
		
		mParent.ensureConnected (false);
		
		try
		{
			// Make sure the parent's children are made.
			mParent.getChildren (true);
			
			// Insert the node into the DOM.
			mParent.getDomElement ().appendChild (mChild.getDomElement ());
		}
		catch (ooAssistApiException e)
		{
			// A DOM failure stops execute here, so the child is never added to the view's list.
			throw CorePlugin.createCoreException (e);
		}
		// Add the child in the view.
		mParent.addChildToWindowedList (mChild, null, mDispatchEvent);
	}

	@Override
	public boolean needsUpdateTransaction ()
	{
		return mNeedsTransaction;
	}
}
