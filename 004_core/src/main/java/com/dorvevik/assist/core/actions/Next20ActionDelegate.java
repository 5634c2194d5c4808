package com.dorvevik.assist.core.actions;

/**
 * A sub-class of {@link NextActionDelegate} responsible for
 * scrolling to the next 20 {@link IModelComponent} children
 * of selected {@link IModelComponent}s in the Assist.
 * 
 */
public class Next20ActionDelegate
	extends NextActionDelegate
{
	
	/**
	 * Default Constructor
	 */
	public Next20ActionDelegate()
	{
		// Each run asks the parent for the next 20 children.
		super(20);
	}
}
