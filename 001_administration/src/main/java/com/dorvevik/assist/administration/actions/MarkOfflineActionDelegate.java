/*
 * Action that sets the isOnline attribute to "false" through SetAttributeActionDelegate, with true
 * as its third argument.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.core.actions.SetAttributeActionDelegate;

public class MarkOfflineActionDelegate
	extends SetAttributeActionDelegate
{
	public MarkOfflineActionDelegate()
	{
		super( "isOnline", "false", true );
	}
}
