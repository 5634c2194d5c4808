/*
 * Defines how a component's children are added, up to maxLength at a time, to a
 * WindowedModelComponentChildList.
 */
package com.dorvevik.assist.core.model;

import org.eclipse.core.runtime.CoreException;

public interface IModelComponentChildProvider
{
   public boolean addChildrenToList(WindowedModelComponentChildList list,
         IModelComponentChildProvider childProvider, IModelComponent parent, int maxLength,
         boolean after, IModelComponent next) throws CoreException;
}
