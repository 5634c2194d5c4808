/*
 * Removes selected databases by giving RemoveActionDelegate database wording and its own remove
 * performer. For each child, RemovePerformer reads the child's oid, searches a list reached by
 * fixed child positions from the child's grandparent, removes the database with that oid through
 * DomComponentRemovePerformer, and then drops the child from its parent's list.
 */
package com.dorvevik.assist.data.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponentRemovePerformer;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

import org.eclipse.core.runtime.CoreException;

/**
 * The action that removes the selected database(s).
 */
public class DeleteDbsActionDelegate extends RemoveActionDelegate
{
	/*
	 * @see RemoveActionDelegate#getOperatingText()
	 */
	public String getOperatingText()
	{
		return MessageUtil.getString("DeleteDbsActionDelegate.operating");
	}

	/*
	 * @see RemoveActionDelegate#getOperationText()
	 */
	public String getOperationText()
	{
		return MessageUtil.getString("DeleteDbsActionDelegate.operation");
	}

	/*
	 * @see RemoveActionDelegate#getTypeText()
	 */
	public String getTypeText()
	{
		return MessageUtil.getString("DeleteDbsActionDelegate.type");
	}

	/*
	 * @see RemoveActionDelegate#getWarningText()
	 */
	public String getWarningText()
	{
		return MessageUtil.getString("DeleteDbsActionDelegate.warning");
	}

	/*
	 * @see RemoveActionDelegate#getRemovePerformer()
	 */
	protected IRemovePerformer getRemovePerformer()
	{
		return new RemovePerformer();
	}

	/**
	 * The remove performer class for databases
	 */
	private class RemovePerformer implements IRemovePerformer
	{
		/*
		 * @see IRemovePerformer#willRemove(IModelComponent)
		 */
		public boolean willRemove(IModelComponent child) throws CoreException
		{
			// Every child is accepted for removal.
			return true;
		}

		/*
		 * @see IRemovePerformer#performRemove(IModelComponent)
		 */
		public void performRemove(IModelComponent child) throws CoreException
		{
			IDomComponent dbData = (IDomComponent) child;
			String dbDataOid = dbData.getAttribute("oid");
			ModelComponent data = (ModelComponent) dbData.getParent();
			IModelComponent fd = data.getParent();
			// The list is reached by position: the grandparent's second child, that node's second
			// child, then its children; if the tree order changes, the search looks in the wrong
			// list or fails on an index.
			IModelComponent[] dbs = fd.getChildren(true)[1].getChildren(true)[1].getChildren(true);
			for (int index = 0; index < dbs.length; index++) {
				IDomComponent db = (IDomComponent) dbs[index];
				String dbOid = db.getAttribute("oid");
				// Matching is by oid and the first match ends the search; with no match neither
				// the database nor the data entry is removed.
				if (dbOid.equals(dbDataOid)) {
					// remove the matching database, then drop the data entry from the list
					IRemovePerformer removePerformer = new DomComponentRemovePerformer();
					removePerformer.performRemove(db);
					// The data entry is dropped only after the database removal returns, so a
					// failure there leaves the entry in place.
					data.removeChildFromList(dbData, true);
					break;
				}
			}
		}
	}
}
