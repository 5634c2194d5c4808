package com.dorvevik.assist.core.actions;

/**
 * A sub-class of {@link PrevActionDelegate} responsible for
 * scrolling to the previous 20 {@link IModelComponent} children
 * of selected {@link IModelComponent}s in the Assist.
 * 
 */
public class Prev20ActionDelegate
	extends PrevActionDelegate
{
	
	/**
	 * Default Constructor
	 */
	public Prev20ActionDelegate()
	{
		// Each run asks the parent for the previous 20 children.
		super(20);
	}
}
