/*
 * Decides, for two DOM model components, whether an updated one is the same item as an existing
 * one and whether its attributes have changed. Both checks treat the existing component's
 * read-attributes map as a snapshot of earlier values. They compare that snapshot with live values
 * fetched from the updated component through getAttribute. Up to two identifying attribute names,
 * fixed at construction, drive the identity test, and a null name is skipped.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentCompare;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

public class DomComponentCompare implements IModelComponentCompare {

	private String mIdAttribute1;
	private String mIdAttribute2;
	
	/**
	 * Either id attribute may be null; passing null for both makes any pair whose existing side
	 * has a read-attributes map count as the same item.
	 */
	public DomComponentCompare(String idAttribute1, String idAttribute2)
	{
		mIdAttribute1 = idAttribute1;
		mIdAttribute2 = idAttribute2;
	}
	
	@Override
	public boolean areTheSameItem(IModelComponent existing, IModelComponent updated)
			throws CoreException 
	{
		IDomComponent existingDomComponent = (IDomComponent) existing;
		IDomComponent updatedDomComponent = (IDomComponent) updated;
		// With no snapshot of read attributes there is nothing to match, so the pair is not
		// treated as the same item.
		HashMap<String,String> readAttributes = existingDomComponent.getReadAttributesMap();
		if (readAttributes == null) {
			return false;
		}
		
		if (!testIdAttribute(updatedDomComponent, mIdAttribute1, readAttributes)) {
			return false;
		}
		if (!testIdAttribute(updatedDomComponent, mIdAttribute2, readAttributes)) {
			return false;
		}		
		return true;
	}

	private boolean testIdAttribute(IDomComponent updatedDomComponent,
			String idAttribute, HashMap<String, String> readAttributes)
			throws CoreException 
	{
		if (idAttribute == null) {
			return true;
		}
		// An id attribute missing from the snapshot fails the match: with id "name" and a snapshot
		// holding only oid, the result is false.
		String oldValue = readAttributes.get(idAttribute);
		if (oldValue == null) {
			return false;
		}
		String currentValue = updatedDomComponent.getAttribute(idAttribute);
		if (currentValue.equals(oldValue)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean itemHasChanged(IModelComponent existing,
			IModelComponent updated) throws CoreException {
		IDomComponent existingDomComponent = (IDomComponent) existing;
		IDomComponent updatedDomComponent = (IDomComponent) updated;
		HashMap<String,String> readAttributes = existingDomComponent.getReadAttributesMap();
		if (readAttributes == null) {
			return false;
		}
		
		boolean retValue = false;
		Iterator<String> attributeNameItr = readAttributes.keySet().iterator();
		// Stops at the first attribute whose live value differs; attributes present only on the
		// updated component are not examined.
		while (attributeNameItr.hasNext() && !retValue) {
			String attributeName = attributeNameItr.next();
			String existingValue = readAttributes.get(attributeName);
			String updatedValue;
			try
			{
				updatedValue = updatedDomComponent.getAttribute(attributeName);
				if (!existingValue.equals(updatedValue)) {
					retValue = true;
				}
			}
			catch(CoreException e) 
			{
				// the attribute could not be read from the updatedDomComponent,
				// therefore the component is treated as changed
				retValue = true;
			}
		}
		
		return retValue;
	}

	public String getIdAttribute1() {
		return mIdAttribute1;
	}

	public String getIdAttribute2() {
		return mIdAttribute2;
	}
	
}
