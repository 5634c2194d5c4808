/*
 * A command that replaces the text of a component's DOM element, held as that element's first
 * child, and by default sends a VALUE_CHANGE event. The short constructor sends the event and
 * needs an update transaction; the long one sets both. Unlike SetAttributeValueCommand it does not
 * override ignoreOffline or doLog.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomNode;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public final class SetTextValueCommand extends Command{
	
	private static String NAME = "Set Text Value";

	private DomComponent mDomComponent;
	private String mNewValue;
	private boolean mDispatchEvent;
	private boolean mNeedsTransaction;
	
	public SetTextValueCommand(IDomComponent domComponent, String newValue){
		mDomComponent = (DomComponent)domComponent;
		mNewValue = newValue;
		mDispatchEvent = true; 
		mNeedsTransaction = true;
	}
	
	public SetTextValueCommand(IDomComponent domComponent, String newValue, boolean dispatchEvent, boolean needsTransaction){
		mDomComponent = (DomComponent)domComponent;
		mNewValue = newValue;
		mDispatchEvent = dispatchEvent; 
		mNeedsTransaction = needsTransaction;
	}
	
	public String getName(){
		return NAME;
	}
		
	public void execute()
		throws CoreException{
		mDomComponent.checkDeleted();
		mDomComponent.ensureConnected(false);
					
		ooDomNode firstChild;
		Status status;
		
		try{
			// A component without an element, such as one left from before a reconnect, is
			// skipped, as SetAttributeValueCommand does.
			if (mDomComponent.getDomElement() == null){
				return;
			}
			firstChild = mDomComponent.getDomElement().getFirstChild();
		} catch (ooAssistApiException e){
			throw CorePlugin.createCoreException(e);
		}
		
		// node type 3 is a text node
		if (firstChild != null && firstChild.getNodeType() == 3){
			try{				
				firstChild.setNodeValue(mNewValue);	
			} catch (ooAssistApiException e){
				throw CorePlugin.createCoreException(e);
			}
		} else{
			status = new Status(Status.ERROR, "com.dorvevik.assist.core", 0, "Cannot set text; element does not have text content.", null);
			throw new CoreException(status);
		}		
				
		// The event is sent only after a successful write, so a failing command sends nothing.
		if (mDispatchEvent){
			new Event(mDomComponent, IEvent.VALUE_CHANGE).dispatch();
		}
	}
	
	@Override
	public boolean needsUpdateTransaction(){
		return mNeedsTransaction;
	}
	
}
