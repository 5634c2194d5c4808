package com.dorvevik.assist.core.actions;

/**
 * A sub-class of {@link NextActionDelegate} responsible for
 * scrolling to the next 200 {@link IModelComponent} children
 * of selected {@link IModelComponent}s in the Assist.
 * 
 */
public class Next200ActionDelegate
	extends NextActionDelegate
{
	
	/**
	 * Default Constructor
	 */
	public Next200ActionDelegate()
	{
		// Each run asks the parent for the next 200 children.
		super(200);
	}
}
