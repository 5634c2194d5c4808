package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;

/**
 * The action delegate that removes the selected relationship element(s).
 */
public class RemoveRelElementsActionDelegate extends RemoveActionDelegate
{
	// ----------- public methods
	/*
	 * @see RemoveActionDelegate#getOperatingText()
	 */
	public String getOperatingText()
	{
		// Only the message texts are supplied here. Removal itself is left to
		// RemoveActionDelegate.
		return MessageUtil.getString("RemoveRelElementsActionDelegate.operating");
	}

	/*
	 * @see RemoveActionDelegate#getOperationText()
	 */
	public String getOperationText()
	{
		return MessageUtil.getString("RemoveRelElementsActionDelegate.operation");
	}

	/*
	 * @see RemoveActionDelegate#getTypeText()
	 */
	public String getTypeText()
	{
		// Each key is this class name plus a suffix, and it must exist in the message bundle.
		return MessageUtil.getString("RemoveRelElementsActionDelegate.type");
	}

	/*
	 * @see RemoveActionDelegate#getWarningText()
	 */
	public String getWarningText()
	{
		return MessageUtil.getString("RemoveRelElementsActionDelegate.warning");
	}
}
