/*
 * Command that attaches a child DomComponent to a parent. The child's element is appended to the
 * parent's DOM element, and the child is then placed in the parent's windowed list before the
 * given sibling.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;

import org.eclipse.core.runtime.CoreException;

public final class InsertChildCommand extends Command 
{
	private static String NAME = "Insert Child";
	
	private DomComponent mParent;
	
	private DomComponent mChild;
	
	private DomComponent mBefore;
	
	private boolean mDispatchEvent;
	
	private boolean mNeedsTransaction;
	
	/**
	 * Casts all three arguments to DomComponent, so callers must pass that class; this form
	 * dispatches an event and requests an update transaction.
	 */
	public InsertChildCommand(IDomComponent parent, IDomComponent child, IDomComponent before) {
		mParent = (DomComponent) parent;
		mChild = (DomComponent) child;
		mBefore = (DomComponent) before;
		mDispatchEvent = true;
		mNeedsTransaction = true;
	}
	
	public InsertChildCommand(IDomComponent parent, IDomComponent child, IDomComponent before, boolean dispatchEvent, boolean needsTransaction) {
		mParent = (DomComponent) parent;
		mChild = (DomComponent) child;
		mBefore = (DomComponent) before;
		mDispatchEvent = dispatchEvent;
		mNeedsTransaction = needsTransaction;
	}

	public String getName() {
		return NAME;
	}

	public void execute() throws CoreException {
		mParent.checkDeleted();
		mParent.ensureConnected(false);
		try
		{
			// Load the existing children before appending the new one
			mParent.getChildren(true);
			// The DOM element is always appended at the end; mBefore only positions the child in
			// the windowed list.
			mParent.getDomElement().appendChild(mChild.getDomElement());
		}
		catch (ooAssistApiException e)
		{
			throw CorePlugin.createCoreException(e);
		}
		mParent.addChildToWindowedList(mChild, mBefore, mDispatchEvent);
	}
	
	@Override
	public boolean needsUpdateTransaction() {
		return mNeedsTransaction;
	}
}
