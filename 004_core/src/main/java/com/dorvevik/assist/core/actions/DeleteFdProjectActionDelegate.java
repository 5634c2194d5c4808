/*
 * Supplies the project-specific texts and remove performer that the inherited
 * RemoveActionDelegate.run hands to a RemoveWizard. Each text getter looks up its own MessageUtil
 * key, and getRemovePerformer swaps the default DOM performer for a project one.
 */
package com.dorvevik.assist.core.actions;

import com.dorvevik.assist.core.model.project.FdProjectRemovePerformer;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

/**
 * A sub-class of {@link RemoveActionDelegate} responsible for
 * removing selected {@link FdProject}s from the Assist.
 * 
 */
public class DeleteFdProjectActionDelegate
	extends RemoveActionDelegate
{
	
	/**
	 * @see com.dorvevik.assist.core.actions.RemoveActionDelegate#getOperatingText()
	 */
	public String getOperatingText()
	{
		return MessageUtil.getString("DeleteFdProjectsActionDelegate.operating");
	}
	
	/**
	 * @see com.dorvevik.assist.core.actions.RemoveActionDelegate#getOperationText()
	 */
	public String getOperationText()
	{
		return MessageUtil.getString("DeleteFdProjectsActionDelegate.operation");
	}
	
	/**
	 * @see com.dorvevik.assist.core.actions.RemoveActionDelegate#getTypeText()
	 */
	public String getTypeText()
	{
		return MessageUtil.getString("DeleteFdProjectsActionDelegate.type");
	}
	
	/**
	 * @see com.dorvevik.assist.core.actions.RemoveActionDelegate#getWarningText()
	 */
	public String getWarningText()
	{
		return MessageUtil.getString("DeleteFdProjectsActionDelegate.warning");
	}
	
	/**
	 * @see com.dorvevik.assist.core.actions.RemoveActionDelegate#getRemovePerformer()
	 */
	protected IRemovePerformer getRemovePerformer()
	{
		// Overrides the default DomComponentRemovePerformer. run calls this once per wizard, so
		// each wizard gets a new performer instance.
		return new FdProjectRemovePerformer();
	}
}
