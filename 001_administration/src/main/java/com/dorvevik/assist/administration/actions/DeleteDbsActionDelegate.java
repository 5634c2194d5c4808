/*
 * Delete action for Dbs. It supplies the confirmation texts from MessageUtil and a
 * DbRemovePerformer in full mode, so each Db's DbData entry is dropped and the Db is then removed
 * through DomComponentRemovePerformer.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

public class DeleteDbsActionDelegate
	extends RemoveActionDelegate 
{
	public String getOperatingText()
	{
		return MessageUtil.getString("DeleteDbsActionDelegate.operating"); //$NON-NLS-1$
	}
	
	public String getOperationText()
	{
		return MessageUtil.getString("DeleteDbsActionDelegate.operation"); //$NON-NLS-1$
	}

	public String getTypeText()
	{
		return MessageUtil.getString("DeleteDbsActionDelegate.type"); //$NON-NLS-1$
	}

	public String getWarningText()
	{
		return MessageUtil.getString("DeleteDbsActionDelegate.warning"); //$NON-NLS-1$
	}
	
	protected IRemovePerformer getRemovePerformer()
	{
		// false selects removal through the DOM instead of dropping only the list node.
		return new DbRemovePerformer( false );
	}
	
}
