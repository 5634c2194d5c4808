package com.dorvevik.assist.core.actions;

/**
 * A sub-class of {@link NextActionDelegate} responsible for
 * scrolling to the next 100 {@link IModelComponent} children
 * of selected {@link IModelComponent}s in the Assist.
 * 
 */
public class Next100ActionDelegate
	extends NextActionDelegate
{
	
	/**
	 * Default Constructor
	 */
	public Next100ActionDelegate()
	{
		// Each run asks the parent for the next 100 children.
		super(100);
	}
}
