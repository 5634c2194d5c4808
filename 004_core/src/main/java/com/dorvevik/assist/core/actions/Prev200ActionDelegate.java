package com.dorvevik.assist.core.actions;

/**
 * A sub-class of {@link PrevActionDelegate} responsible for
 * scrolling to the previous 200 {@link IModelComponent} children
 * of selected {@link IModelComponent}s in the Assist.
 * 
 */
public class Prev200ActionDelegate
	extends PrevActionDelegate
{
	
	/**
	 * Default Constructor
	 */
	public Prev200ActionDelegate()
	{
		// Each run asks the parent for the previous 200 children.
		super(200);
	}
}
