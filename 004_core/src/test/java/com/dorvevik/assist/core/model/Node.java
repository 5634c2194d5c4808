package com.dorvevik.assist.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * A model node outside OSGi: the extension registry is an empty standalone one, and "Item" and
 * "Folder" get a presentation (Folder's supportsPrevious is set per test).
 */
class Node extends ModelComponent
{
   static final IModelComponentPresentation FOLDER = org.mockito.Mockito.mock(IModelComponentPresentation.class);

   static
   {
      try
      {
         if (RegistryFactory.getRegistry() == null)
            RegistryFactory.setDefaultRegistryProvider(() -> RegistryFactory.createRegistry(null, Node.class, Node.class));
      }
      catch (CoreException e)
      {
         throw new IllegalStateException(e);
      }
      ModelComponentDefinitionRegistry.getDefinition("Item");
      ModelComponentDefinitionRegistry.setPresentation("Item", org.mockito.Mockito.mock(IModelComponentPresentation.class));
      ModelComponentDefinitionRegistry.setPresentation("Folder", FOLDER);
   }

   /**
    * Children a Folder offers, in order. Like the DOM child provider, the provider continues after
    * the reference child or, without one, at the list's offset, and stops at maxToAdd.
    */
   final List<Node> mSource = new ArrayList<Node>();

   Node(String typeName)
   {
      super(typeName, null);
   }

   public IModelComponentChildProvider getDefaultChildProvider()
   {
      return (list, provider, parent, maxToAdd, previous, reference) ->
      {
         int start = reference == null ? list.getListOffset() : mSource.indexOf(reference) + 1;
         for (int i = start; i < mSource.size(); i++)
         {
            if (i - start >= maxToAdd)
               return false;
            list.add(mSource.get(i), false);
         }
         return true;
      };
   }
}
