/*
 * Supplies the children of a class node by walking the class's DOM element from its last child
 * back to its first and adding each element, wrapped as a model component, to the given list. The
 * list therefore holds the shapes in reverse document order. The parent must be a DomComponent,
 * and DOM API failures reach the caller as CoreException.
 */
package com.dorvevik.assist.schema.modelExtensions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.WindowedModelComponentChildList;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;

import org.eclipse.core.runtime.CoreException;

/**
 * A Class contains Shapes.
 * This provider adds the shapes in reverse order, starting with the last child.
 */
public class ClassChildProvider implements IModelComponentChildProvider
{
	@Override
	public boolean addChildrenToList(WindowedModelComponentChildList theList, IModelComponentChildProvider theDefaultProvider, IModelComponent theParent,
			int theMaxToAdd, boolean theAscOrder, IModelComponent theReferenceChild) throws CoreException
	{
		// Connects the parent before its DOM element is read below.
		theParent.ensureConnected(false);
		try
		{
			ooDomElement clazz = ((DomComponent) theParent).getDomElement();
			// A class with no children leaves the list unchanged, and the method still returns
			// true.
			ooDomElement shape = (ooDomElement) clazz.getLastChild();
			while (shape != null)
			{
				theList.add(DomComponentFactory.create(shape, theParent.getFdProject()), false);

				shape = (ooDomElement) shape.getPreviousSibling();
			}
		}
		catch (ooAssistApiException e)
		{
			// Wraps the DOM API exception so callers deal only with CoreException.
			throw CorePlugin.createCoreException(e);
		}
		return true;
	}
}
