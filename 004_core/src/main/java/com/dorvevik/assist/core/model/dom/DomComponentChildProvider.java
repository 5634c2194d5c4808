package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.api.ooDomNode;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.WindowedModelComponentChildList;

import org.eclipse.core.runtime.CoreException;

/**
 * Walks the DOM siblings of the parent element and wraps each element node as a component in the
 * list. Returns true when the children run out, and false when maxToAdd is reached while another
 * element remains.
 */
public class DomComponentChildProvider
	implements IModelComponentChildProvider
{
	public boolean addChildrenToList (	WindowedModelComponentChildList childList,
										IModelComponentChildProvider defaultProvider,
										IModelComponent parent,
										int maxToAdd,
										boolean previous,
										IModelComponent referenceChild)
		throws CoreException
	{
		parent.ensureConnected (false);
		DomComponent domParent = (DomComponent)parent;
			
		return addChildrenToList (	
								childList,
								parent,
								domParent.getDomElement (),
								maxToAdd,
								previous,
								referenceChild);
	}
		
	public boolean addChildrenToList (	WindowedModelComponentChildList childList,
										IModelComponent parentComponent,
										ooDomElement parentElement,
										int maxToAdd,
										boolean previous,
										IModelComponent referenceChild)
		throws CoreException
	{
		try
		{
			ooDomNode child;
			
			// If there is a reference child, start at its next or previous sibling.
			if (referenceChild != null)
			{
				// The reference child's own element is skipped; the walk starts at its neighbour.
				child = getChildElement (parentElement, referenceChild);
				// In most cases, the getXXXSibling calls will return null
				// when there is no next or previous sibling, but this is
				// not always true.  In one possible case, there will be an
				// ooAssistApiException, which can either be a no connection
				// or it can be an unable to get a next or previous sibling.
				if (previous)
				{
					child = child.getPreviousSibling ();
				}
				else
				{
					child = child.getNextSibling ();
				}
			}
			else
			{
				// If there is a list offset, the child will be at that offset (taken
				// with respect the previous as indicated by <previous>).  Otherwise,
				// just start with the first child.
				if (childList.getListOffset () > 0)
				{
					if (previous)
					{
						// When walking backwards, the walk starts at the child just before the
						// window. For example, offset 50 starts at child 49.
						child = parentElement.getChild (childList.getListOffset () - 1);
					}
					else
					{
						child = parentElement.getChild (childList.getListOffset ());
					}
				}
				else
				{
					child = parentElement.getFirstChild ();
				}
			}
			
			// Start at the child.  Add children to the list until there are no
			// children left or until we have added maxToAdd.
			int numberAdded = 0;
			while (child != null)
			{
				// Non-element nodes, such as text, are skipped and not counted.
				if (child instanceof ooDomElement)
				{
					// This is checked before a component is created, so false means at least one
					// more element exists. A maxToAdd of 0 returns false at the first element.
					if (numberAdded >= maxToAdd)
					{
						// There are more children to be had.
						return false;
					}
					ooDomElement childElement = (ooDomElement)child;
					IDomComponent newChild = createDomComponent ((IDomComponent)parentComponent, childElement);
					
					// Add the child to the list, then move on to the
					// previous or next sibling.
					if (previous)
					{
						// Inserting at index 0 while walking backwards keeps document order.
						// Children the list refuses are not counted, but the walk goes on.
						if (childList.add (newChild, 0, false))
						{
							numberAdded++;
						}

						child = child.getPreviousSibling ();
					}
					else
					{
						if (childList.add (newChild,  false))
						{
							numberAdded++;
						}
						
						try
						{
							child = child.getNextSibling ();
						}
						catch (ooAssistApiException e)
						{
							// There are no more children.
							child = null;
						}
					}
				}
				else
				{
					if (previous)
					{
						child = child.getPreviousSibling ();
					}
					else
					{
						try
						{
							child = child.getNextSibling ();
						}
						catch (ooAssistApiException e)
						{
							// There are no more children.
							child = null;
						}
					}
				}
			}
		}
		catch (ooAssistApiException e)
		{
			// If we failed to getPreviousSibling or getNextSibling, it means we
			// have no more children, so just return.
			return true;
		}
		
		return true;
	}
	
	protected ooDomElement getChildElement (	ooDomElement parentElement,
												IModelComponent referenceChild)
		throws ooAssistApiException
	{
		return ((IDomComponent)referenceChild).getDomElement ();
	}
	
	protected IDomComponent createDomComponent (IDomComponent parent,
						    					ooDomElement childElement)
		throws CoreException
	{
		IDomComponent newChild = null;
		
		// Returns null when parent is null.
		if (parent != null)
		{
			newChild = (IDomComponent)DomComponentFactory.create (
					childElement,
					parent.getFdProject ());
		}
		
		return newChild;
	}
}
