/*
 * Presents an existing IDomComponent as a separate model node. Every DOM query and attribute
 * update is forwarded to the wrapped component, while the ModelComponent base gives the wrapper
 * its own name and listeners. The wrapper subscribes to the wrapped component's events on
 * construction and republishes them as its own, so views holding the wrapper see changes made
 * through the original.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.ModelComponent;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

/**
 * This class provides a wrapper around an IDomComponent and forwards
 * the IDomComponent calls to the wrapped component.
 */
public class DomComponentWrapper extends ModelComponent implements IDomComponent, IEventListener
{
	private IDomComponent mDomComponent;
	
	public DomComponentWrapper(IDomComponent domComponent)
	{
		// The wrapper's name is taken from the wrapped component's toString, and both share the
		// same project.
		super(domComponent.toString(), domComponent.getFdProject());
		mDomComponent = domComponent;
		// Registering here is what lets handleEvent relay changes; the listener is removed again
		// only in finalize.
		mDomComponent.addEventListener(this);
	}

	public void addSetAttribute(String name, String value) {
		mDomComponent.addSetAttribute(name, value);
	}

	public String getReadAttribute(String name) {
		return mDomComponent.getReadAttribute(name);
	}

	public String getSetAttribute(String name) {
		return mDomComponent.getSetAttribute(name);
	}

	public String getAttribute(String name) throws CoreException {
		return mDomComponent.getAttribute(name);
	}

	@Override
	public IModelComponent getControllingParent() {
		return mDomComponent.getControllingParent();
	}

	public ooDomDocument getDocument() throws CoreException {
		return mDomComponent.getDocument();
	}

	public IDomComponent getDomComponent() {
		return mDomComponent;
	}

	public ooDomElement getDomElement() {
		return mDomComponent.getDomElement();
	}

	public String getNodeName() {
		return mDomComponent.getNodeName();
	}

	public HashMap<String, String> getReadAttributesMap() {
		return mDomComponent.getReadAttributesMap();
	}

	public HashMap<String, String> getSetAttributesMap() {
		return mDomComponent.getSetAttributesMap();
	}

	public String getText() throws CoreException {
		return mDomComponent.getText();
	}

	/**
	 * Events of type 1 and 2 from the wrapped IDomComponent are re-dispatched
	 * with this wrapper as their source; type 1 also refreshes this wrapper first.
	 */
	public void handleEvent(IEvent event)
	{
		switch(event.getType()) {
		case IEvent.CHANGE:
		{
			try {
				// A failed refresh is ignored, and the CHANGE event is still dispatched.
				this.refresh(true);
			} catch (CoreException e) {
			}
			this.dispatchEvent(new Event(this, IEvent.CHANGE));
			break;
		}
		case IEvent.VALUE_CHANGE:
		{
			this.dispatchEvent(new Event(this, IEvent.VALUE_CHANGE));
			break;
		}
		}
	}

	public boolean haveApiState() {
		return mDomComponent.haveApiState();
	}

	@Override
	public boolean isSameNode(IModelComponent thisNode) {
		// Two wrappers match when their wrapped components are the same node; a wrapper never
		// matches an unwrapped component, even the one it wraps.
		if (thisNode instanceof DomComponentWrapper) {
			DomComponentWrapper otherWrapper = (DomComponentWrapper) thisNode;
			return mDomComponent.isSameNode(otherWrapper.getDomComponent());
		}
		
		return false;
	}

	public String isTrue(String name) throws CoreException {
		return mDomComponent.isTrue(name);
	}

	public void setElement(ooDomElement element) {
		mDomComponent.setElement(element);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mDomComponent.removeEventListener(this);
	}

	public IModelComponentChildProvider getDefaultChildProvider() {
		// No default child provider is offered for a wrapper.
		return null;
	}

}
