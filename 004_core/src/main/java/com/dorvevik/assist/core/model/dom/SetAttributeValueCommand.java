/*
 * A command that writes one attribute value to a component's DOM element, records it on the
 * component and, by default, sends a VALUE_CHANGE event. The short constructor sends the event,
 * needs an update transaction and does not ignore the offline state; the long one sets each of
 * these.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;

import org.eclipse.core.runtime.CoreException;

public final class SetAttributeValueCommand extends Command{
	
	private static String NAME = "Set Attribute Value";

	private String mAttributeName;
	private DomComponent mDomComponent;
	private boolean mDispatchEvent;
	private boolean mIgnoreOffline;
	private boolean mNeedsTransaction;
	private String mNewValue;
	
	public SetAttributeValueCommand(IDomComponent domComponent, String attributeName, String newValue){
		mDomComponent = (DomComponent)domComponent;
		mAttributeName = attributeName;
		mNewValue = newValue;
		mDispatchEvent = true;
		mNeedsTransaction = true;
		mIgnoreOffline = false;
	}
	
	public SetAttributeValueCommand(IDomComponent domComponent, String attributeName, String newValue, boolean dispatchEvent, boolean needsTransaction, boolean ignoreOffline){
		mDomComponent = (DomComponent)domComponent;
		mAttributeName = attributeName;
		mNewValue = newValue;
		mDispatchEvent = dispatchEvent;
		mNeedsTransaction = needsTransaction;
		mIgnoreOffline = ignoreOffline;
	}

	@Override
	public boolean doLog(){
		// Only components attached to a parent are logged.
		return (mDomComponent.getParent() != null);
	}
			
	public void execute()
		throws CoreException{
		// Checks that the component is not deleted and that it is connected before any write; a
		// component with no element is skipped with no event.
		mDomComponent.checkDeleted();	
		mDomComponent.ensureConnected(false);
		
		if (mDomComponent.getDomElement() != null){					
			try{			
				// The DOM write comes first, so addSetAttribute records only a value the API
				// accepted.
				mDomComponent.getDomElement().setAttribute(mAttributeName, mNewValue);
				mDomComponent.addSetAttribute(mAttributeName, mNewValue);							
			} catch (ooAssistApiException e){
				throw CorePlugin.createCoreException(e);
			}
			
			if (mDispatchEvent){
				new Event(mDomComponent, IEvent.VALUE_CHANGE).dispatch();
			}
		}
	}
	
	public String getName(){
		return NAME;
	}
	
	@Override
	public boolean ignoreOffline(){
		return mIgnoreOffline;
	}
	
	@Override
	public boolean needsUpdateTransaction(){
		return mNeedsTransaction;
	}
	
}
