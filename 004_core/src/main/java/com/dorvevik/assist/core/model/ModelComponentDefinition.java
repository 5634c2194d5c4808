package com.dorvevik.assist.core.model;

/**
 * A definition of a model component created by an extension point.
 * 
 */
class ModelComponentDefinition implements IModelComponentDefinition {
	/**
	 * Every part starts null and stays null unless set. ModelComponent then falls back to the
	 * default child provider, a window of 20, and type-name-only matching with no change
	 * detection.
	 */
	private IModelComponentChildProvider mChildrenProvider;

	private IModelComponentFilter mFilter;

	private IModelComponentPresentation mPresentation;

	private IModelComponentCompare mCompare;

	/**
	 * Constructs an empty IModelComponentDefinition
	 */
	public ModelComponentDefinition() {
	}

	/**
	 * Sets the ModelComponent's childrenProvider
	 * 
	 * 
	 * @param childrenProvider - IModelComponentChildProvider to be set
	 */
	public void setChildrenProvider(IModelComponentChildProvider childrenProvider) {
		mChildrenProvider = childrenProvider;
	}

	/**
	 * Returns the IModelComponentChildProvider for this ModelComponent
	 * 
	 * 
	 * @return IModelComponentChildProvider - associated with this ModelComponent
	 */
	public IModelComponentChildProvider getChildProvider() {
		return mChildrenProvider;
	}

	/**
	 * Sets the ModelComponent's IModelComponentFilter
	 * 
	 * 
	 * @param filter - IModelComponentFilter to be set
	 */
	public void setFilter(IModelComponentFilter filter) {
		mFilter = filter;
	}

	/**
	 * Returns the IModelComponentFilter for this ModelComponent
	 * 
	 * 
	 * @return IModelComponentFilter
	 */
	public IModelComponentFilter getFilter() {
		return mFilter;
	}

	/**
	 * Sets the ModelComponent's IModelComponentPresentation
	 * 
	 * 
	 * @param presentation - IModelComponentPresentation to be set
	 */
	public void setPresentation(IModelComponentPresentation presentation) {
		mPresentation = presentation;
	}

	/**
	 * Returns the IModelComponentPresentation for this ModelComponent
	 * 
	 * 
	 * @return IModelComponentPresentation
	 */
	public IModelComponentPresentation getPresentation() {
		return mPresentation;
	}

	/**
	 * Sets the ModelComponent's IModelComponentCompare
	 * 
	 * 
	 * @param compare - IModelComponentCompare to be set
	 */
	public void setCompare(IModelComponentCompare compare) {
		mCompare = compare;
	}

	/**
	 * Returns the IModelComponentCompare for this ModelComponent
	 * 
	 * 
	 * @return IModelComponentCompare
	 */
	public IModelComponentCompare getCompare() {
		return mCompare;
	}
}
