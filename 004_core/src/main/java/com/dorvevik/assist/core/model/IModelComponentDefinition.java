package com.dorvevik.assist.core.model;

/**
 * A definition of a model component created by an extension point.
 * 
 */
public interface IModelComponentDefinition {
	/**
	 * Returns the IModelComponentChildProvider for this ModelComponent
	 * 
	 * 
	 * @return IModelComponentChildProvider
	 */
	IModelComponentChildProvider getChildProvider();

	/**
	 * Returns the IModelComponentFilter for this ModelComponent
	 * 
	 * 
	 * @return IModelComponentFilter
	 */
	IModelComponentFilter getFilter();

	/**
	 * Returns the IModelComponentPresentation for this ModelComponent
	 * 
	 * 
	 * @return IModelComponentPresentation
	 */
	IModelComponentPresentation getPresentation();

	/**
	 * Returns the IModelComponentCompare for this ModelComponent
	 * 
	 * 
	 * @return IModelComponentCompare
	 */
	IModelComponentCompare getCompare();
}
