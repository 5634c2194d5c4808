package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;

/**
 * The action delegate that removes the selected variable array element(s).
 */
public class RemoveVArrayElementsActionDelegate extends RemoveActionDelegate
{
	// ----------- public methods
	/*
	* @see RemoveActionDelegate#getOperatingText()
	*/
	public String getOperatingText()
	{
		// Only the message texts are supplied here. Removal itself is left to
		// RemoveActionDelegate.
		return MessageUtil.getString("RemoveVArrayElementsActionDelegate.operating");
	}

	/*
	 * @see RemoveActionDelegate#getOperationText()
	 */
	public String getOperationText()
	{
		return MessageUtil.getString("RemoveVArrayElementsActionDelegate.operation");
	}

	/*
	 * @see RemoveActionDelegate#getTypeText()
	 */
	public String getTypeText()
	{
		// Each key is this class name plus a suffix, and it must exist in the message bundle.
		return MessageUtil.getString("RemoveVArrayElementsActionDelegate.type");
	}

	/*
	 * @see RemoveActionDelegate#getWarningText()
	 */
	public String getWarningText()
	{
		return MessageUtil.getString("RemoveVArrayElementsActionDelegate.warning");
	}
}
