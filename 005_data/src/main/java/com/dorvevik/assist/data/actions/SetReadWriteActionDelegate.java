package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.SetAttributeActionDelegate;

/**
 * The delegate that sets readwrite.
 */
public class SetReadWriteActionDelegate extends SetAttributeActionDelegate
{
	/**
	 * The constructor.
	 */
	public SetReadWriteActionDelegate()
	{
		// Writes "false" into isReadOnly. SetReadOnlyActionDelegate writes "true".
		super("isReadOnly", "false", false);
	}
}
