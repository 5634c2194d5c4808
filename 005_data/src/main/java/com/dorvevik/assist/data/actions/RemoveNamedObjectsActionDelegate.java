/*
 * Supplies the named-object wording that RemoveActionDelegate shows when removing the selected
 * named objects; each getter returns the text under a RemoveNamedObjectsActionDelegate key, and
 * the removal itself is done by the superclass.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;

/**
 * The action delegate that removes the selected named objects(s).
 */
public class RemoveNamedObjectsActionDelegate extends RemoveActionDelegate
{
	/*
	 * @see RemoveActionDelegate#getOperatingText()
	 */
	public String getOperatingText()
	{
		// The keys differ only in suffix: operating, operation, type and warning.
		return MessageUtil.getString("RemoveNamedObjectsActionDelegate.operating");
	}

	/*
	 * @see RemoveActionDelegate#getOperationText()
	 */
	public String getOperationText()
	{
		return MessageUtil.getString("RemoveNamedObjectsActionDelegate.operation");
	}

	/*
	 * @see RemoveActionDelegate#getTypeText()
	 */
	public String getTypeText()
	{
		return MessageUtil.getString("RemoveNamedObjectsActionDelegate.type");
	}

	/*
	 * @see RemoveActionDelegate#getWarningText()
	 */
	public String getWarningText()
	{
		return MessageUtil.getString("RemoveNamedObjectsActionDelegate.warning");
	}
}
