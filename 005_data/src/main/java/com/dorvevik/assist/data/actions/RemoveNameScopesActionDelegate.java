/*
 * Supplies the name-scope wording that RemoveActionDelegate shows when removing the selected
 * scopes; each getter returns the text under a RemoveNameScopesActionDelegate key, and the
 * superclass performs the removal.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;

/**
 * Removes the selected namescope(s).
 */
public class RemoveNameScopesActionDelegate extends RemoveActionDelegate
{
	/*
	 * @see RemoveActionDelegate#getOperatingText()
	 */
	public String getOperatingText()
	{
		// The keys differ only in suffix: operating, operation, type and warning.
		return MessageUtil.getString("RemoveNameScopesActionDelegate.operating");
	}

	/*
	 * @see RemoveActionDelegate#getOperationText()
	 */
	public String getOperationText()
	{
		return MessageUtil.getString("RemoveNameScopesActionDelegate.operation");
	}

	/*
	 * @see RemoveActionDelegate#getTypeText()
	 */
	public String getTypeText()
	{
		return MessageUtil.getString("RemoveNameScopesActionDelegate.type");
	}

	/*
	 * @see RemoveActionDelegate#getWarningText()
	 */
	public String getWarningText()
	{
		return MessageUtil.getString("RemoveNameScopesActionDelegate.warning");
	}
}
