/*
 * Sets the isReadOnly attribute of the selection to "true" through SetAttributeActionDelegate,
 * with the constructor supplying name and value.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.SetAttributeActionDelegate;

/**
 * Sets readonly.
 */
public class SetReadOnlyActionDelegate extends SetAttributeActionDelegate
{
	/**
	 * The constructor.
	 */
	public SetReadOnlyActionDelegate()
	{
		super("isReadOnly", "true", false);
	}
}
