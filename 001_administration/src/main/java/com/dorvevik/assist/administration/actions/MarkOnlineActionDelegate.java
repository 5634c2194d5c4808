/*
 * Action that sets the isOnline attribute to "true" through SetAttributeActionDelegate, with true
 * as its third argument.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.core.actions.SetAttributeActionDelegate;

public class MarkOnlineActionDelegate
	extends SetAttributeActionDelegate
{
	public MarkOnlineActionDelegate()
	{
		super( "isOnline", "true", true );
	}
}
