/*
 * Removes a Db from the model together with its matching DbData entry. performRemove climbs three
 * parents from the Db to the federation and takes its third child as the DbData list. It drops the
 * first entry whose oid equals the Db's. It then removes the Db itself, either from its parent's
 * list only or through DomComponentRemovePerformer, as chosen in the constructor.
 */
package com.dorvevik.assist.administration.actions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponentRemovePerformer;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

import org.eclipse.core.runtime.CoreException;

/**
 * Remove performer for Dbs
 */
public class DbRemovePerformer
	implements IRemovePerformer
{
	/**
	 * true drops only the model node from its parent's list; false removes it through
	 * DomComponentRemovePerformer.
	 */
	private boolean mNodeOnly;
	
	public DbRemovePerformer( boolean nodeOnly )
	{
		mNodeOnly = nodeOnly;
	}
	
	public void performRemove(IModelComponent child)
		throws CoreException
	{
		// get oid of current Db
		IDomComponent db = (IDomComponent) child;
		String dbOid = db.getAttribute( "oid" );  //$NON-NLS-1$
		// get handle to dbDatas
		IModelComponent federation = db.getParent().getParent().getParent();
		// Index 2 relies on a fixed child order under the federation node.
		ModelComponent data = (ModelComponent) federation.getChildren( true )[2];
		// remove proper DbData from dbDatas
		IModelComponent[] dbDatas = data.getChildren( true );
		for( int index = 0; index < dbDatas.length; index++ )
		{
			IDomComponent dbData = (IDomComponent) dbDatas[index];
			String dbDataOid = dbData.getAttribute( "oid" );  //$NON-NLS-1$
			if( dbOid.equals( dbDataOid ) )
			{
				data.removeChildFromList( dbData, true );
				// Only the first matching DbData is removed. If none matches, the loop ends and
				// the Db is still removed below.
				break;
			}
		}
		// remove this Db, either the node only or through the DOM
		if( mNodeOnly )
		{
			ModelComponent parent = (ModelComponent) child.getParent();
			parent.removeChildFromList( child, true );
		} else
		{
			IRemovePerformer removePerformer = new DomComponentRemovePerformer();
			removePerformer.performRemove( child );
		}
	}

	public boolean willRemove(IModelComponent child)
		throws CoreException
	{
		// Every child is accepted for removal.
		return true;
	}

}
