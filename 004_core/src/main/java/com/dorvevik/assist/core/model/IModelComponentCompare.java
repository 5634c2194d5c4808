package com.dorvevik.assist.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * An extension point supplement that can determine if the two model components
 * represent the "same" node (i.e. a Class named "Foo" or a Process with a given
 * process identifier) and if the second node represents an updated version of
 * the first.
 * 
 */
public interface IModelComponentCompare {
	/**
	 * Returns true if and only if the two nodes are the same.
	 * 
	 * 
	 * @param modelComponent1 -
	 *            first Model Component
	 * @param modelComponent2 -
	 *            second Model Component
	 * @return boolean - true if and only if the two nodes are the same
	 * @throws CoreException may be thrown by implementing types
	 */
	boolean areTheSameItem(IModelComponent modelComponent1, IModelComponent modelComponent2) throws CoreException;

	/**
	 * Returns true if and only if the second node is a revised version of the
	 * first node
	 * 
	 * Existing is the original item.
	 * Updated is the updated version.
	 * 
	 * 
	 * @param existing -
	 *            original version
	 * @param updated -
	 *            updated version
	 * @return boolean - true if and only if the second node is a revised version of
	 *         the first node
	 * @throws CoreException - may throw CoreException
	 */
	boolean itemHasChanged(IModelComponent existing, IModelComponent updated) throws CoreException;
}
