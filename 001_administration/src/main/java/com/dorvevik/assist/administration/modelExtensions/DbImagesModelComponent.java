package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponentWrapper;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

/**
 * Model component listing the db images of all databases in the catalog.
 */
public class DbImagesModelComponent extends ModelComponent implements IEventListener
	{
	/**
	 * One provider is shared by all instances; it has no fields.
	 */
	private static DbImagesChildProvider smChildrenProvider = new DbImagesChildProvider();
	/**
	 * Events received while refreshing, replayed in arrival order by onPostRefresh.
	 */
	private ArrayList mEvents = new ArrayList();
	
	public DbImagesModelComponent(FdProject in_fdProject) 
		{
		super("DbImages", in_fdProject);
		}
		
	public void handleEvent(IEvent in_event) 
		{
		// Events arriving during a refresh are queued and processed afterwards.
		if (isRefreshing())
			{
			mEvents.add(in_event);
			}
		else
			{
			processEvent(in_event);
			}
		}
	
	@Override
	public boolean hasChildren() 
		{
		return true;
		}

	/**
	 * Only the very same object counts as the same node.
	 */
	@Override
	public boolean isSameNode(IModelComponent in_other) 
		{
		return in_other == this;
		}
	 
	/**
	 * Replays the queued events in arrival order, then empties the queue.
	 */
	@Override
	public void onPostRefresh()
		{
		for (Iterator itr = mEvents.iterator(); itr.hasNext(); )
			{
			IEvent event = (IEvent) itr.next();
			processEvent(event);
			}
			
		mEvents.clear();
		}
	
	@Override
	public void refresh(boolean in_deep) 
		{
		}
	
	@Override
	public IModelComponentChildProvider getDefaultChildProvider() 
		{
		return smChildrenProvider;
		}
	
	/**
	 * Applies one event to the list of db image wrappers. Type 1 from a db reconciles that db's
	 * images, type 3 inserts an added db image, and type 5 removes the images of a deleted db, ap
	 * or db image. A CoreException drops the event.
	 */
	private void processEvent(IEvent in_event)
		{
		// Incorporate changes
		try
			{
			switch (in_event.getType())
			{			
			case IEvent.CHANGE:
				if (in_event.getSource().toString().equals("Db"))
					{
					// Remove any db images whose underlying component has been deleted.
					boolean repeat = false;
					
					// Each pass removes at most one deleted wrapper and then rescans a fresh
					// children array. repeat is false after a removal, so the loop ends only after
					// a pass that finds none.
					do
						{
						repeat = true;
						
						IModelComponent[] dbImageWrappers = getChildren(true);
						
						for (int i = 0; i < dbImageWrappers.length; i++)
							{
							DomComponentWrapper dbImageWrapper = (DomComponentWrapper) dbImageWrappers[i];
							ModelComponent mc = (ModelComponent) dbImageWrapper.getDomComponent();
							if (mc.isDeleted())
								{
								removeChildFromList(dbImageWrapper, true);
								repeat = false;
								break;
								}
							}
						}
					while (!repeat);
					
					// Add the db images of this db that are not yet in the list,
					// after the last db image of the same database.
					IDomComponent db = (IDomComponent) in_event.getSource();
					IModelComponent[] images = db.getChildren(true);
					for (int i = 0; i < images.length; i++)
						{
						IDomComponent dbImage = (IDomComponent) images[i];
						int insertIndex = -1;
						boolean found = false;
						
						// Re-read on each image, because an insert in the previous iteration
						// changes the children.
						IModelComponent[] dbImageWrappers = getChildren(true);
						
						for (int j = 0; j < dbImageWrappers.length; j++)
							{
							DomComponentWrapper dbImageWrapper = (DomComponentWrapper) dbImageWrappers[j];
							
							if (dbImageWrapper.getDomComponent() == dbImage)
								{
								found = true;
								break;
								}
							// Keeps the last wrapper whose image shares this image's parent, so
							// the new wrapper goes just after it.
							if (dbImageWrapper.getDomComponent().getParent() == dbImage.getParent())
								{
								insertIndex = j;
								}
							}
						
						if (!found)
							{
							IModelComponent insertPoint = null;
							
							// For example, with insertIndex 1 in a list of 3, the insert point is
							// the wrapper at 2. With insertIndex 2, or with no sibling, null is
							// passed.
							if (insertIndex != -1 && insertIndex + 1 < dbImageWrappers.length)
								{
								insertPoint = dbImageWrappers[insertIndex + 1];
								}
							
							addChildToWindowedList(new DomComponentWrapper(dbImage), insertPoint, true);	
							}
						}
					}
				break;
				
			case IEvent.ADD:
				if (in_event.getAdded().toString().equals("DbImage"))
					{
					// A db image has been added. Create an entry for it and insert it after the previous db image for the same database.
					IDomComponent dbImage = (IDomComponent) in_event.getAdded();
					int insertIndex = -1;
					
					IModelComponent[] dbImageWrappers = getChildren(true);
					
					for (int i = 0; i < dbImageWrappers.length; i++)
						{
						DomComponentWrapper dbImageWrapper = (DomComponentWrapper) dbImageWrappers[i];
						
						if (dbImageWrapper.getDomComponent().getParent() == dbImage.getParent())
							{
							insertIndex = i;
							}
						}
					
					IModelComponent insertPoint = null;
					
					if (insertIndex != -1 && insertIndex + 1 < dbImageWrappers.length)
						{
						insertPoint = dbImageWrappers[insertIndex + 1];
						}
					
					addChildToWindowedList(new DomComponentWrapper(dbImage), insertPoint, true);	
					}
				break;
				
			case IEvent.DELETE:
				if (in_event.getSource().toString().equals("Db"))
					{
					// A db has been deleted. We need to delete all db images associated with that db.
					
					IDomComponent db = (IDomComponent) in_event.getSource();
					// Every image whose oid attribute equals the deleted db's oid is removed, not
					// just the first.
					String oid = db.getAttribute("oid");
					
					IModelComponent[] dbImageWrappers = getChildren(true);
					
					for (int i = 0; i < dbImageWrappers.length; i++)
						{
						IDomComponent dbImageWrapper = (IDomComponent) dbImageWrappers[i];
						
						if (dbImageWrapper.getAttribute("oid").equals(oid))
							{
							removeChildFromList(dbImageWrapper, true);
							}
						}
					}
				else if (in_event.getSource().toString().equals("Ap"))
					{
					// An ap has been deleted. We need to delete all db images associated with that ap.
					
					IDomComponent ap = (IDomComponent) in_event.getSource();
					// Every image whose apSystemName equals the deleted ap's systemName is
					// removed.
					String apSystemName = ap.getAttribute("systemName");
					
					IModelComponent[] dbImageWrappers = getChildren(true);
					
					for (int i = 0; i < dbImageWrappers.length; i++)
						{
						IDomComponent dbImageWrapper = (IDomComponent) dbImageWrappers[i];
						
						if (dbImageWrapper.getAttribute("apSystemName").equals(apSystemName))
							{
							removeChildFromList(dbImageWrapper, true);
							}
						}
					}
				else if (in_event.getSource().toString().equals("DbImage"))
					{
					// A db image has been deleted. We need to delete it from this list.
					IDomComponent dbImage = (IDomComponent) in_event.getSource();
					
					IModelComponent[] dbImageWrappers = getChildren(true);
					
					for (int i = 0; i < dbImageWrappers.length; i++)
						{
						DomComponentWrapper dbImageWrapper = (DomComponentWrapper) dbImageWrappers[i];
						
						// Matches the wrapped component by identity, so at most one wrapper is
						// removed.
						if (dbImageWrapper.getDomComponent() == dbImage)
							{
							removeChildFromList(dbImageWrapper, true);
							break;
							}
						}
					}
				break;
				
			default:
				break;
			}
			}
		catch (CoreException e)
			{
			e.printStackTrace();
			}
		}
	}
