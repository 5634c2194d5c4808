package com.dorvevik.assist.data.modelExtensions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.api.ooDomNode;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.WindowedModelComponentChildList;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Allows for dynamic population for the Container data nodes
 */
public class ContainerDataChildProvider implements IModelComponentChildProvider
{

	/**
	 * This method creates the actual ooAssist objects and adds them to the list
	 * Since we cannot predict the number of items we need to add to the list at the beginning,
	 * we add items one at a time.
	 * Within this method, we determine how to move on in the loop (by just getting the next child within the
	 * corresponding ContainerObject tag, or, after the "NamedObjects" node, moving back up to the
	 * enclosing ContainerData node)
	 */
	@Override
	public boolean addChildrenToList(WindowedModelComponentChildList childList, IModelComponentChildProvider defaultProvider,
		IModelComponent parent, int maxToAdd, boolean previous, IModelComponent referenceChild) throws CoreException
	{
		try
		{
			// Connects before the parent's DOM is read.
			parent.ensureConnected(false);
			DomComponent domParent = (DomComponent) parent;
			int numberAdded = 0;
			ooDomNode child;
			// figure out which object node in the list that we need to begin adding children
			// This is done by moving to the first, next, or previous sibling
			if (referenceChild != null)
			{
				child = ((IDomComponent) referenceChild).getDomElement();

				if (previous)
				{
					ooDomNode prev = child.getPreviousSibling();
					if (prev != null && prev.getNodeName().equals("ContainerObject"))
					{
						prev = prev.getFirstChild();
					}
					// Backward listing starts at the sibling just before the reference child,
					// or at the first child of that sibling when it is a ContainerObject.
					child = prev;
				}
				else
				{
					// Skip the PDOs
					if (child.getNodeName().equals("NamedObjects"))
					{
						ooDomNode containerObject = child.getParentNode();
						ooDomNode containerData = containerObject.getParentNode();

						// NamedObjects closes the first ContainerObject's run of children, and
						// listing resumes at the second child of the enclosing ContainerData.
						child = containerData.getFirstChild().getNextSibling();
					}
					else
						child = child.getNextSibling();
				}
			}
			else if (childList.getListOffset() > 0)
			{
				// With an offset but no reference child, the walk starts at the child at that
				// offset directly under the parent element.
				child = domParent.getDomElement().getChild(childList.getListOffset());
			}
			else
			{
				ooDomNode containerObject = domParent.getDomElement().getFirstChild();
				child = containerObject.getFirstChild();
			}

			// loop through and start adding children
			while (child != null)
			{
				if (child instanceof ooDomElement)
				{
					// Hitting the limit while an element is still pending returns false, meaning
					// more children remain. The true at the end means the walk ran out of nodes.
					if (numberAdded >= maxToAdd)
					{
						return false;
					}
					ooDomElement childElement = (ooDomElement) child;

					IDomComponent newChild = DomComponentFactory.create(childElement, domParent.getFdProject());

					if (previous)
					{
						// Prepending at 0 keeps the list in document order while walking
						// backwards. Only successful adds count toward maxToAdd.
						if (childList.add(newChild, 0, false))
						{
							numberAdded++;
						}
					
						// Going backwards, reaching NamedObjects ends the traversal
						if (child.getNodeName().equals("NamedObjects"))
						{
							child = null;
							continue;
						}
						else
						{
							child = child.getPreviousSibling();
							// A ContainerObject is not listed itself, and the walk continues from
							// its first child.
							if (child != null && child.getNodeName().equals("ContainerObject"))
							{
								child = child.getFirstChild();
							}
							continue;
						}
					}
					else
					{
						if (childList.add(newChild, false))
						{
							numberAdded++;
						}
						if (child.getNodeName().equals("NamedObjects"))
						{
							ooDomNode containerObject = child.getParentNode();
							ooDomNode containerData = containerObject.getParentNode();

							child = containerData.getFirstChild().getNextSibling();
						}
						else
							child = child.getNextSibling();
					}
				}
				else
				{
					// skip non-element nodes
					child = previous ? child.getPreviousSibling() : child.getNextSibling();
				}
			}

			return true;
		}
		catch (ooAssistApiException e)
		{
			throw CorePlugin.createCoreException(e);
		}
	}

}
