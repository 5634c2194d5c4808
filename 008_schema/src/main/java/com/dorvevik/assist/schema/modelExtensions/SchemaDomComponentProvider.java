/*
 * Supplies the core DOM layer with schema components through IDomComponentProvider, wrapping each
 * element together with the project it belongs to.
 */
package com.dorvevik.assist.schema.modelExtensions;

import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponentProvider;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.runtime.CoreException;

public class SchemaDomComponentProvider implements IDomComponentProvider{

	/**
	 * Builds a new SchemaDomComponent on every call; nothing is cached or reused.
	 */
	public IDomComponent createDomComponent(ooDomElement ele, FdProject parent) throws CoreException {
		return new SchemaDomComponent(ele, parent);
	}

}
