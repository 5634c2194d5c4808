/*
 * Deletes the selected DbImages, and removes a Db once its last image is gone. When a selected
 * image sits under a DbImages list, performRemove looks up the matching node among the catalog's
 * Dbs and removes that node instead. It matches the Db by the image's oid, then the image by
 * apSystemName. Removal runs as a RemoveChildCommand on the image's parent. A Db left empty goes
 * through DbRemovePerformer in node-only mode, which also drops its DbData.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.RemoveChildCommand;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

import org.eclipse.core.runtime.CoreException;

public class DeleteDbImagesActionDelegate
	extends RemoveActionDelegate
{
	public String getOperatingText()
	{
		return MessageUtil.getString("DeleteDbImagesActionDelegate.operating"); //$NON-NLS-1$
	}
	
	public String getOperationText()
	{
		return MessageUtil.getString("DeleteDbImagesActionDelegate.operation"); //$NON-NLS-1$
	}

	public String getTypeText()
	{
		return MessageUtil.getString("DeleteDbImagesActionDelegate.type"); //$NON-NLS-1$
	}

	public String getWarningText()
	{
		return MessageUtil.getString("DeleteDbImagesActionDelegate.warning"); //$NON-NLS-1$
	}
	
	protected IRemovePerformer getRemovePerformer()
	{
		return new RemovePerformer();
	}

	private class RemovePerformer
		implements IRemovePerformer
	{
		private RemovePerformer()
		{
			super();
		}
		
		public void performRemove(IModelComponent child)
			throws CoreException
		{
			IDomComponent selectedImage = (IDomComponent)child;
			
			// Only images reached through a DbImages list need to be mapped to their node under a
			// Db.
			if(selectedImage.getParent().toString().equals("DbImages"))  //$NON-NLS-1$
			{
				String ap = selectedImage.getAttribute("apSystemName"); //$NON-NLS-1$
				String oid = selectedImage.getAttribute("oid"); //$NON-NLS-1$
				
				IModelComponent catalog = selectedImage.getParent().getParent();
				
				IModelComponent[] dbs = catalog.getChildren(true)[1].getChildren(true);
				
				for(int dbIndex = 0; dbIndex < dbs.length; dbIndex++)
				{
					IDomComponent dbNode = (IDomComponent)dbs[dbIndex];
					
					// The image's oid identifies the Db it belongs to.
					if(dbNode.getAttribute("oid").equals(oid)) //$NON-NLS-1$
					{
						IModelComponent[] images = dbNode.getChildren(true);
						
						for(int dbImageIndex = 0; dbImageIndex < images.length; dbImageIndex++)
						{
							IDomComponent dbImageNode = (IDomComponent)images[dbImageIndex];
							
							if(dbImageNode.getAttribute("apSystemName").equals(ap)) //$NON-NLS-1$
							{
							    // If no image matches, the selected image is kept, and its own
							    // parent, the DbImages list, becomes db below.
							    selectedImage = dbImageNode;
							    break;
							}
						}
						
						// The search stops at the first Db with that oid, whether or not an image
						// matched.
						break;
					}
				}
			}
			
			IDomComponent db = (IDomComponent) selectedImage.getParent();

			CommandProcessor.execute( new RemoveChildCommand( db, selectedImage) );

			// Example: a Db with two images keeps the other one; a Db that had one image is now
			// empty and is removed as well.
			if(db.getChildren( true ).length == 0)
			{
				IRemovePerformer dbRemovePerformer = new DbRemovePerformer(true);
				dbRemovePerformer.performRemove( db );
			}
		}

		public boolean willRemove(IModelComponent child)
			throws CoreException
		{
			// Every child is accepted for removal.
			return true;
		}
	}
}
