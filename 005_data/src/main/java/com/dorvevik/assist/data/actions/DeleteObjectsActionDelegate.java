/*
 * Supplies the object wording that RemoveActionDelegate shows when removing the selected objects;
 * each getter returns the text under a DeleteObjectsActionDelegate key, and the removal is done by
 * the superclass.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;

/**
 * The action that removes the selected object(s).
 */
public class DeleteObjectsActionDelegate extends RemoveActionDelegate
{
	/*
	 * @see RemoveActionDelegate#getOperatingText()
	 */
	public String getOperatingText()
	{
		// The keys differ only in suffix: operating, operation, type and warning.
		return MessageUtil.getString("DeleteObjectsActionDelegate.operating");
	}

	/*
	 * @see RemoveActionDelegate#getOperationText()
	 */
	public String getOperationText()
	{
		return MessageUtil.getString("DeleteObjectsActionDelegate.operation");
	}

	/*
	 * @see RemoveActionDelegate#getTypeText()
	 */
	public String getTypeText()
	{
		return MessageUtil.getString("DeleteObjectsActionDelegate.type");
	}

	/*
	 * @see RemoveActionDelegate#getWarningText()
	 */
	public String getWarningText()
	{
		return MessageUtil.getString("DeleteObjectsActionDelegate.warning");
	}
}
