package com.dorvevik.assist.core.actions;

/**
 * A sub-class of {@link PrevActionDelegate} responsible for
 * scrolling to the previous 100 {@link IModelComponent} children
 * of selected {@link IModelComponent}s in the Assist.
 * 
 */
public class Prev100ActionDelegate
	extends PrevActionDelegate
{
	
	/**
	 * Default Constructor
	 */
	public Prev100ActionDelegate()
	{
		// Each run asks the parent for the previous 100 children.
		super(100);
	}
}
