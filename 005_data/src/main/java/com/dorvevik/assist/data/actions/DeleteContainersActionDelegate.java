/*
 * Supplies the container wording that RemoveActionDelegate uses when removing the selected
 * containers; each getter looks up a DeleteContainersActionDelegate key in MessageUtil, and the
 * removal itself is left to the superclass.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;

/**
 * The action that removes the selected container(s).
 */
public class DeleteContainersActionDelegate extends RemoveActionDelegate
{
	/*
	 * @see RemoveActionDelegate#getOperatingText()
	 */
	public String getOperatingText()
	{
		// The four keys differ only in suffix: operating, operation, type and warning.
		return MessageUtil.getString("DeleteContainersActionDelegate.operating");
	}

	/*
	 * @see RemoveActionDelegate#getOperationText()
	 */
	public String getOperationText()
	{
		return MessageUtil.getString("DeleteContainersActionDelegate.operation");
	}

	/*
	 * @see RemoveActionDelegate#getTypeText()
	 */
	public String getTypeText()
	{
		return MessageUtil.getString("DeleteContainersActionDelegate.type");
	}

	/*
	 * @see RemoveActionDelegate#getWarningText()
	 */
	public String getWarningText()
	{
		return MessageUtil.getString("DeleteContainersActionDelegate.warning");
	}
}
