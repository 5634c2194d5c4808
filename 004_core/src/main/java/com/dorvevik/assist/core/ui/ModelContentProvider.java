/*
 * Feeds tree and table viewers with model components and keeps them in step with model events. A
 * GetChildren runnable, run on the active workbench window, reads the children and applies the
 * parent's presentation, which may show the first child's children or every child's children in
 * place of its own. Subclasses may also filter the children and drop duplicate names. inputChanged
 * registers the provider as a listener on the input, and handleEvent turns each event into a
 * viewer add, insert, remove, update or refresh. Because of the flattening, getRefreshTarget
 * climbs past flattening parents to reach the element the viewer actually shows.
 */
package com.dorvevik.assist.core.ui;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;

/**
 * Viewer content provider for viewing Model components in a TableViewer or TreeViewer.
 */
public class ModelContentProvider implements ITreeContentProvider, IStructuredContentProvider, IEventListener
{
	/**
	 * Set by inputChanged; handleEvent and the error dialogs rely on it.
	 */
	private StructuredViewer	mViewer;
	/**
	 * handleEvent drops events whose source is this exact object.
	 */
	private IModelComponent		mIgnoreEventsComponent;
	
	/**
	 * Shared empty result and the starting value of every GetChildren, so a failed read yields no
	 * children.
	 */
	private static Object []  		smNoChildren = new Object[0];
	
	public void dispose() { };
		
	/**
	 * Determines the children of the given Object.  The children are read in a
	 * runnable run by the active workbench window.
	 * 
	 * @see PlatformUI
	 * @see IRunnableWithProgress
	 */
	public Object[] getChildren(Object parentElement)
	{		
		GetChildren children = new GetChildren(parentElement);
		
		// fork false runs the read in the calling UI thread, and cancelable false gives no cancel,
		// so the call returns only after the read has ended.
		try
		{
			// children is filled by the GetChildren class.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(false, false, children);
		}
		catch (InvocationTargetException e)
		{
			// Ignored; whatever was read so far is returned.
		} 
		catch (InterruptedException e)
		{ 
		}
		
		return children.getChildren();
	}

	public Object [] getElements(Object parent)
	{
		// Table roots get the same flattening and filtering as tree nodes.
		return getChildren(parent);
	}
	
	public Object getParent(Object element)
	{
		IModelComponent						asModelComponent = (IModelComponent)element;
		 return asModelComponent.getParent();
	}

	public void handleEvent(IEvent e)
	{
		if (e.getType() == IEvent.DELETE)
		{
			return;
		}
		else if(e.getSource() == mIgnoreEventsComponent)
			return;
			if( mViewer instanceof AbstractTreeViewer)
			{
				AbstractTreeViewer      treeViewer = ((AbstractTreeViewer)mViewer);
				// A value change only affects labels, so the element is updated without a
				// structural refresh.
				if (e.getType() == IEvent.VALUE_CHANGE)
				{
					treeViewer.update(e.getSource(),null);
				}
				else if (e.getType() == IEvent.PROMOTE)
				{
					// Promote and demote reorder siblings, so the parent's visible target is
					// refreshed without relabelling.
					treeViewer.refresh(getRefreshTarget(e.getSource().getParent()), false);
				}
				else if (e.getType() == IEvent.DEMOTE)
				{
					treeViewer.refresh(getRefreshTarget(e.getSource().getParent()), false);
				}
				else if (e.getType() == IEvent.REMOVE)
				{
					treeViewer.remove(e.getRemoved());
				}
				else if (e.getType() == IEvent.ADD)
				{
					// Added elements that fail passesFilter are not shown, and this check runs
					// whether or not haveFilter is true.
					if (passesFilter(e.getAdded()))
						if (e.getAddedAt() != null)
						{
							// A positioned insert refreshes the whole target, because add takes no
							// position.
							treeViewer.refresh(getRefreshTarget(e.getSource()), false);
						}
						else
						{
							treeViewer.add(getRefreshTarget(e.getSource()), e.getAdded());
						}
				}
				else
				{
					// Any other event type refreshes the target and its labels.
					treeViewer.refresh(getRefreshTarget(e.getSource()), true);
				}
			}
			else if (mViewer instanceof org.eclipse.jface.viewers.TableViewer)
			{
				org.eclipse.jface.viewers.TableViewer tableViewer = (org.eclipse.jface.viewers.TableViewer)mViewer;
				// Structural events count only when their target is the element the table shows.
				if (mViewer.getInput() == getRefreshTarget(e.getSource()))
				{
					if (e.getType() == IEvent.ADD)
					{
						if (e.getAddedAt() != null)
						{
							// The new row goes where the row holding addedAt is; if that element
							// is not in the table, nothing is inserted.
							for (int i = 0; i < tableViewer.getTable().getItemCount(); i++)
							{
								if (tableViewer.getElementAt(i) == e.getAddedAt())
								{
									tableViewer.insert(e.getAdded(), i);
									
									break;
								}
							}
						}
						else
						{
							tableViewer.add(e.getAdded());
						}
					}
					else if (e.getType() == IEvent.REMOVE)
					{
						tableViewer.remove(e.getRemoved());
					}
					else if (e.getType() == IEvent.CHANGE)
					{
						tableViewer.refresh();
					}
				}
				else if (getRefreshTarget(e.getSource().getParent()) == tableViewer.getInput())
				{
					// The source is a shown row: promote and demote reorder rows, so the table
					// refreshes, and anything else only relabels that row.
					if (e.getType() == IEvent.PROMOTE)
					{
						tableViewer.refresh();
					}
					else if (e.getType() == IEvent.DEMOTE)
					{
						tableViewer.refresh();
					}
					else
					{
						tableViewer.update(e.getSource(),null);
					}
				}
			}
			
		if (mViewer instanceof TableViewer)
		{
			TableViewer tableViewer = (TableViewer)mViewer;
			
			if (mViewer.getInput() == getRefreshTarget(e.getSource()))
			{
				if (e.getType() == IEvent.ADD)
				{
					if (e.getAddedAt() != null)
					{
						for (int i = 0; i < tableViewer.getTable().getItemCount(); i++)
						{
							if (tableViewer.getElementAt(i) == e.getAddedAt())
							{
								tableViewer.insert(e.getAdded(), i);
								
								return;
							}
						}
					}
					else
					{
						tableViewer.add(e.getAdded());
					}
				}
				else if (e.getType() == IEvent.REMOVE)
				{
					tableViewer.remove(e.getRemoved());
				}
				else if (e.getType() == IEvent.CHANGE)
				{
					tableViewer.refresh();
				}
			}
			else if (getRefreshTarget(e.getSource().getParent()) == tableViewer.getInput()
					|| e.getSource().getParent() == tableViewer.getInput())
			{
				// Also reached when the source's direct parent is the input, even where
				// getRefreshTarget climbs past it.
				if (e.getType() == IEvent.PROMOTE)
				{
					tableViewer.refresh();
				}
				else if (e.getType() == IEvent.DEMOTE)
				{
					tableViewer.refresh();
				}
				else
				{
					tableViewer.update(e.getSource(),null);
				}
			}
		}
	}

	public boolean hasChildren(Object element)
	{
		try
		{
			IModelComponent		asModelComponent = (IModelComponent) element;
		
			return asModelComponent.hasChildren();
		}
		catch (CoreException e)
		{
			String errorTitle = MessageUtil.getString("ContentProvider.Error.Title");
			String errorMessage = MessageUtil.getString("ContentProvider.Error.Message");
			// On a read error the user sees a dialog, and returning false shows the element with
			// no expander.
			ExceptionHandler.handle(e, mViewer.getControl().getShell(),
								errorTitle,
								errorMessage);
			return false;
		}
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		mViewer = (StructuredViewer)viewer;
	
		// Only ModelComponent instances get the listener, so other IModelComponent inputs get no
		// event updates.
		if (oldInput != null && oldInput instanceof ModelComponent)
		{
			ModelComponent	oldObj = (ModelComponent) oldInput;
			
			oldObj.removeEventListener(this);
		}
		
		if (newInput != null && newInput instanceof ModelComponent)
		{
			ModelComponent		newObj = (ModelComponent) newInput;

			newObj.addEventListener(this);
		}
	}
	
	public void setIgnoreEventsComponent(IModelComponent newVal)
	{
		// A different component, or null, ends the ignoring of the previous one.
		mIgnoreEventsComponent = newVal;
	}
	
	/**
	 * Return true if passed the filter.  This method should be overridden in subclasses
	 * to filter the result.
	 */
	protected boolean passesFilter(IModelComponent child)
	{
		// The default accepts everything; the ADD handling uses it, and getChildren uses it only
		// when haveFilter is true.
		return true;
	}
	
	/**
	 * Should be overriden in subclasses where additional filtering might have been added.
	 */
	protected boolean haveFilter()
	{
		// While this returns false, getChildren skips passesFilter and the duplicate-name step.
		return false;
	}
	
	/**
	 * Gets the model component that should be used as the target argument for TreeViewer.refresh(...)
	 * and TableViewer.refresh(...).  If the parent's presentation shows its children's children,
	 * the parent is refreshed instead.
	 */
	private IModelComponent getRefreshTarget(IModelComponent targetObject)
	{
		IModelComponent									parent;
				
		parent = targetObject.getParent();
		
		// Example: if A's parent B shows its children's children and B's parent C does not, a call
		// for A recurses to B and returns B, because A itself is not shown and its children appear
		// under B.
		if (parent != null && parent.getDefinition() != null && parent.getDefinition().getPresentation() != null)
		{
			IModelComponentPresentation presentation = parent.getDefinition().getPresentation();

			if (presentation.useFirstChildsChildren() ||
			    presentation.useAllChildsChildren())
			{
				return getRefreshTarget(parent);
			}
		}
		
		return targetObject;
	}
	
	class GetChildren implements IRunnableWithProgress
	{
		IModelComponent			mParent;
		Object []  					mChildren = smNoChildren;
		
		GetChildren(Object parentElement)
		{
			mParent = (IModelComponent)parentElement;
		}
		
		public Object[] getChildren()
		{
			return mChildren;
		}
		
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		{
			monitor.beginTask("Reading", 1);
						
			try
			{
				// A read error shows a dialog and leaves mChildren at the empty default;
				// monitor.done runs either way.
				mChildren = getChildren(mParent);
			}
			catch (CoreException e)
			{
				String errorTitle = MessageUtil.getString("ContentProvider.Error.Title");
				String errorMessage = MessageUtil.getString("ContentProvider.Error.Message");
				ExceptionHandler.handle(e, mViewer.getControl().getShell(),
									errorTitle,
									errorMessage);
			}
			finally{
			monitor.done();}
		}
		
		private Object[] getChildren(IModelComponent modelComponent) throws CoreException
		{
			Object[]						children;
			
			children = modelComponent.getChildren(true); 
			if (modelComponent.getDefinition() != null && modelComponent.getDefinition().getPresentation() != null)
			{				
				IModelComponentPresentation 	presentation;
			
				presentation = modelComponent.getDefinition().getPresentation();
				
				// The recursion applies the first child's own presentation as well; a parent with
				// no children gives an empty result.
				if (presentation.useFirstChildsChildren())
				{
					if (children.length > 0)
					{
						return getChildren((IModelComponent)children[0]);			
					}
					else
					{
						return smNoChildren;
					}
				}
				else if (presentation.useAllChildsChildren())
				{
					// Gathers every child's children in order, one level deep, without applying
					// those children's presentations; filtering here happens only when haveFilter
					// is true, and the duplicate-name step below is skipped.
					ArrayList					list = new ArrayList();
					
					for (int i = 0; i < children.length; i++)
					{
						IModelComponent listElement = (IModelComponent)children[i];
						
						Object [] childsChildren = listElement.getChildren(true);
						for (int j = 0; j < childsChildren.length; j++)
						{
							if (!haveFilter() ||
								passesFilter ((IModelComponent)childsChildren[j]))
							{
								list.add (childsChildren[j]);
							}
						}
					}
					
					return list.toArray();
				}
			}
			if (haveFilter())
			{
				ArrayList					filteredChildren = new ArrayList();
				ArrayList					filteredChildrenName = new ArrayList();
				
				for (int i = 0; i < children.length; i++)
				{
					// Children that pass are kept, except that a DOM child whose name attribute
					// matches an earlier kept one is dropped; e.g. names x, y, x keep the first
					// two. Children without a name, or not DOM components, are always kept.
					if (passesFilter ((IModelComponent)children[i]))
					{
						if(children[i] instanceof IDomComponent)
						{
							IDomComponent modelComp = (IDomComponent)children[i];
							String pName = modelComp.getAttribute("name");//$NON-NLS-1$
							if((pName==null) || pName.isEmpty() || (!filteredChildrenName.contains(pName)))
							{
								filteredChildren.add (children[i]);
								if((pName!=null) && !pName.isEmpty())
									filteredChildrenName.add(pName);
							}
							
						}
						else
							filteredChildren.add (children[i]);
					}
				}
				
				return filteredChildren.toArray();
			}
			
			// With no filter, the array is returned unchanged.
			return children;
		}
	}
}
