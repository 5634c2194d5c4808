/*
 * Action that sets the isReadOnly attribute to "false" through SetAttributeActionDelegate, passing
 * false as its third argument.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.core.actions.SetAttributeActionDelegate;

public class SetReadWriteActionDelegate
	extends SetAttributeActionDelegate
{
	public SetReadWriteActionDelegate()
	{
		super( "isReadOnly", "false", false );  //$NON-NLS-1$ //$NON-NLS-2$
	}
}
