/*
 * Reads the modelComponentChildProvider extension point of com.dorvevik.assist.core. load walks
 * every extension's configuration elements and passes each childProvider element to
 * processChildProvider. That method creates the element's providerClass and, only when creation
 * succeeds, registers the instance with ModelComponentDefinitionRegistry under the element's
 * componentTypeName.
 */
package com.dorvevik.assist.core.extensionPoints;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.ModelComponentDefinitionRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the modelComponentChildProvider extension point.
 */
public class ModelComponentChildProviderExtensionPoint
{
   private static final String PP_MODEL_COMPONENT_CHILD_PROVIDER = "modelComponentChildProvider";
   private static final String TAG_CHILD_PROVIDER = "childProvider";

   private static final String ATTR_COMPONENT_TYPE_NAME = "componentTypeName";
   private static final String ATTR_PROVIDER_CLASS = "providerClass";

   /**
    * Reads every element of this extension point declared by com.dorvevik.assist.core. Each element
    * registers one children provider under its componentTypeName. Elements with other tag names are ignored.
    */
   public static void load()
   {
      IExtensionPoint point =
            Platform.getExtensionRegistry().getExtensionPoint("com.dorvevik.assist.core", PP_MODEL_COMPONENT_CHILD_PROVIDER);
      // The point is null when no such extension point is declared, and then nothing is
      // registered.
      if (point != null)
      {
         IExtension[] extensions = point.getExtensions();
         for (int i = 0; i < extensions.length; i++)
         {
            IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
            for (int j = 0; j < configElements.length; j++)
            {
               IConfigurationElement config = configElements[j];
               // Elements are matched by tag name, so other tags under the same point are passed
               // over.
               if (config.getName().equals(TAG_CHILD_PROVIDER))
               {
                  processChildProvider(config);
               }
            }
         }
      }
   }

   private static void processChildProvider(IConfigurationElement element)
   {
      // The value is used as given; a missing attribute arrives as null and is handed on to the
      // registry.
      String componentType = element.getAttribute(ATTR_COMPONENT_TYPE_NAME);
      IModelComponentChildProvider newProvider = null;
      try
      {
         // A class that cannot be created is left out, as for presentations.
         newProvider = (IModelComponentChildProvider)element.createExecutableExtension(ATTR_PROVIDER_CLASS);
      } catch (CoreException ce) {
         // The log is reached through the plug-in singleton, so this path needs the core plug-in
         // to be active. newProvider stays null, and that element is skipped.
         CorePlugin.getDefault().getLog().log(ce.getStatus());
      }
      if (newProvider != null)
      {
         ModelComponentDefinitionRegistry.setChildrenProvider(componentType, newProvider);
      }
   }

}
