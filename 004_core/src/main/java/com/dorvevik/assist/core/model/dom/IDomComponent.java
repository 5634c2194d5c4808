/*
 * Model-tree contract for a component backed by a DOM element, adding attribute access, the
 * element, its document and two attribute maps to IModelComponent.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.model.IModelComponent;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

/**
 * The IDomComponent is used to represent a DOM element in the model tree.
 */
public interface IDomComponent extends IModelComponent
{

	public String getAttribute(String name) throws CoreException;
	
	public void addSetAttribute(String key, String value);
	
	public String getReadAttribute(String name);
	
	public String getSetAttribute(String name);
	
	public ooDomDocument getDocument() throws CoreException;
	
	public ooDomElement getDomElement();
	
	public String getNodeName();
	
	/**
	 * DomComponentCompare reads this map as the snapshot of earlier attribute values and treats a
	 * null map as no match and no change.
	 */
	public HashMap<String, String> getReadAttributesMap();
	
	public HashMap<String, String> getSetAttributesMap();
	
	public String getText() throws CoreException;
	
	public boolean haveApiState();
	
	public String isTrue(String name) throws CoreException;
	
	public void setElement(ooDomElement newElement);
	
}
