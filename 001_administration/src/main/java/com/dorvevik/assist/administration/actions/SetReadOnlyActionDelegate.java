/*
 * Action that sets the isReadOnly attribute to "true" through SetAttributeActionDelegate, with
 * false as its third argument.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.core.actions.SetAttributeActionDelegate;

public class SetReadOnlyActionDelegate
	extends SetAttributeActionDelegate
{
	public SetReadOnlyActionDelegate()
	{
		super( "isReadOnly", "true", false );
	}
}
