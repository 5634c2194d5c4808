/*
 * Deletes the selected APs together with the Db entries tied to them. selectionChanged widens the
 * selection before passing it to RemoveActionDelegate. For each AP, it adds every DbImage whose
 * apSystemName matches, or the whole Db when that image is the Db's only child. ApRemovePerformer
 * drops Db and DbImage entries from their lists in willRemove and returns true only for Aps.
 * performRemove then removes each Ap with a RemoveChildCommand on its controlling parent.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.RemoveChildCommand;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class DeleteApsActionDelegate
	extends RemoveActionDelegate 
{
	/**
	 * All four texts come from MessageUtil under this class's keys.
	 */
	public String getOperatingText()
	{
		return MessageUtil.getString("DeleteApsActionDelegate.operating"); //$NON-NLS-1$
	}
	
	public String getOperationText()
	{
		return MessageUtil.getString("DeleteApsActionDelegate.operation"); //$NON-NLS-1$
	}

	public String getTypeText()
	{
		return MessageUtil.getString("DeleteApsActionDelegate.type"); //$NON-NLS-1$
	}

	public String getWarningText()
	{
		return MessageUtil.getString("DeleteApsActionDelegate.warning"); //$NON-NLS-1$
	}
	
	public void selectionChanged(IAction action, ISelection selection)
	{
		IStructuredSelection selectedAPs = (IStructuredSelection)selection;
		ArrayList allToBeDeletedItems = new ArrayList();
		try
		{
			for(Iterator itr = selectedAPs.iterator(); itr.hasNext();)
			{
				// Every selected item must be a DomComponent, or the cast fails.
				DomComponent ap = (DomComponent) itr.next();
				allToBeDeletedItems.add(ap);
				
				String apName = ap.getAttribute("systemName");
				// The AP's grandparent serves as the catalog, and the catalog's child 1 holds the
				// Dbs.
				IModelComponent catalog = ap.getParent().getParent();
				IModelComponent[] dbs = catalog.getChildren(true)[1].getChildren(true);
				
				for(int dbIndex = 0; dbIndex < dbs.length; dbIndex++)
				{
					IModelComponent db = dbs[dbIndex];
					IModelComponent[] dbImages = db.getChildren(true);
					
					for(int dbImageIndex = 0; dbImageIndex < dbImages.length; dbImageIndex++)
					{
						DomComponent dbImage = (DomComponent)dbImages[dbImageIndex];
						
						if(dbImage.getAttribute("apSystemName").equals(apName))
						{
							// Example: deleting AP1 removes only the AP1 image from a Db that has
							// images for AP1 and AP2. A Db whose single image belongs to AP1 is
							// added whole.
							if(dbImages.length == 1)
							{
								allToBeDeletedItems.add(db);
							} else
							{
								allToBeDeletedItems.add(dbImage);
							}
						}
					}
				}
			}
			

		} catch (CoreException e)
		{
			// On a read failure the superclass is given an empty selection so nothing stale
			// remains selected.
			super.selectionChanged(action, StructuredSelection.EMPTY);
			return;
		}
		
		super.selectionChanged(action, new StructuredSelection(allToBeDeletedItems.toArray()));
	}
	
	protected IRemovePerformer getRemovePerformer()
	{
		return new ApRemovePerformer();
	}
	
	public class ApRemovePerformer
		implements IRemovePerformer
	{

		public ApRemovePerformer()
		{
			super();
		}
		
		public void performRemove(IModelComponent child)
			throws CoreException
		{
			// Only Ap nodes are removed here, because Db and DbImage entries were already dropped
			// in willRemove.
			if(child.toString().equals("Ap")) //$NON-NLS-1$
			{
				IModelComponent parent = child.getControllingParent();

				CommandProcessor.execute( new RemoveChildCommand( (IDomComponent) parent, (IDomComponent) child));
			}
				
		}

		public boolean willRemove(IModelComponent child)
			throws CoreException
		{
			// Db and DbImage entries go with their Ap in the FD. Here they are dropped from their
			// parent's list, a Db with its DbData, and reported as false.
			if(child.toString().equals("Db")) //$NON-NLS-1$
			{
				// nodeOnly mode also removes the Db's DbData entry.
				new DbRemovePerformer( true ).performRemove( child );
			}
			else if(child.toString().equals("DbImage")) //$NON-NLS-1$
			{
				((DomComponent) child.getParent()).removeChildFromList( child, true );
			}
			
			return child.toString().equals("Ap");  //$NON-NLS-1$
		}

	}

}
