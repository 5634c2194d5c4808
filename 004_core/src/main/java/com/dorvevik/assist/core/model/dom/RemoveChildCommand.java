/*
 * Command that detaches a child DomComponent from its parent. The child's element is removed from
 * the parent's DOM element, and the child is then dropped from the parent's child list, optionally
 * dispatching an event.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;

import org.eclipse.core.runtime.CoreException;

public final class RemoveChildCommand extends Command
{
	
	private static String NAME = "Remove Child";
	
	private DomComponent mParent;
	
	private DomComponent mChild;
	
	private boolean mDispatchEvent;
	
	private boolean mNeedsTransaction;
	
	/**
	 * Arguments are cast to DomComponent; this form dispatches an event and requests an update
	 * transaction.
	 */
	public RemoveChildCommand(IDomComponent parent, IDomComponent child) {
		mParent = (DomComponent) parent;
		mChild = (DomComponent) child;
		mDispatchEvent = true;
		mNeedsTransaction = true;
	}
	
	public RemoveChildCommand(IDomComponent parent, IDomComponent child, 
			boolean dispatchEvent, boolean needsTransaction) {
		mParent = (DomComponent) parent;
		mChild = (DomComponent) child;
		mDispatchEvent = dispatchEvent;
		mNeedsTransaction = needsTransaction;
	}

	public String getName() {
		return NAME;
	}

	public void execute() throws CoreException 
	{
		mParent.checkDeleted();
		mParent.ensureConnected(false);
		ooDomElement element = mChild.getDomElement();
		try
		{
			mParent.getDomElement().removeChild(element);
		}
		catch (ooAssistApiException e)
		{
			throw CorePlugin.createCoreException(e);
		}
		// Reached only after the DOM removal succeeded, so an API failure leaves the model list
		// unchanged.
		mParent.removeChildFromList(mChild, mDispatchEvent);
	}
	
	@Override
	public boolean needsUpdateTransaction() {
		return mNeedsTransaction;
	}
}
