/*
 * Wraps a DOM component as a model node whose refresh does nothing, so refreshing this node never
 * refreshes the wrapped component.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.dom.DomComponentWrapper;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class ApModelComponent extends DomComponentWrapper 
{
	public ApModelComponent(IDomComponent domComponent) 
	{
		super(domComponent);
	}
	
	@Override
	public void refresh(boolean in_deep) throws CoreException 
	{
	}
}
