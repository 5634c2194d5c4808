package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.runtime.CoreException;

/**
 * Implement this interface in classes that wish to provide the
 * factory with an alternate implementation of an IDomComponent.
 */
public interface IDomComponentProvider
{
	/**
	 * Registered at the domComponentProvider extension point. Its componentTypeName must equal the
	 * element node name for the factory to use it.
	 */
	public IDomComponent createDomComponent(ooDomElement element, FdProject fdProject) throws CoreException;
	
}
