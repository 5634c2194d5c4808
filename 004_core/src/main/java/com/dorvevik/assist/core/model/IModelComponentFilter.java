package com.dorvevik.assist.core.model;

/**
 * An interface allowing a plugin develper to "filter" the Model Component view
 * on a per-component type basis.
 * 
 */
public interface IModelComponentFilter {
	/**
	 * Defines the filter behavior for the type identified by the IModelComponent
	 * parameter. Each child of that type will result in a parameter call,
	 * indicating whether the child should be filtered from the model component
	 * view. Returns true if and only if the second parameter should be shown in
	 * the tree.
	 * 
	 * 
	 * @param parent -
	 *            parent
	 * @param child -
	 *            child
	 * @return boolean - true if and only if the second parameter should be shown in
	 *         the tree
	 */
	boolean childPassesFilter(IModelComponent parent, IModelComponent child);
}
