package com.dorvevik.assist.core.extensionPoints;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponentFilter;
import com.dorvevik.assist.core.model.ModelComponentDefinitionRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the modelComponentFilter extension point.
 */
public class ModelComponentFilterExtensionPoint
{
   private static final String PP_MODEL_COMPONENT_FILTER = "modelComponentFilter";
   private static final String TAG_FILTER = "filter";

   private static final String ATTR_COMPONENT_TYPE_NAME = "componentTypeName";
   private static final String ATTR_FILTER_CLASS = "filterClass";

   /**
    * Reads every element of this extension point declared by com.dorvevik.assist.core. Each element
    * registers one filter under its componentTypeName. Elements with other tag names are ignored.
    */
   public static void load()
   {
      IExtensionPoint point =
            Platform.getExtensionRegistry().getExtensionPoint("com.dorvevik.assist.core", PP_MODEL_COMPONENT_FILTER);
      if (point != null)
      {
         IExtension[] extensions = point.getExtensions();
         for (int i = 0; i < extensions.length; i++)
         {
            IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
            for (int j = 0; j < configElements.length; j++)
            {
               IConfigurationElement config = configElements[j];
               if (config.getName().equals(TAG_FILTER))
               {
                  processFilter(config);
               }
            }
         }
      }
   }

   private static void processFilter(IConfigurationElement element)
   {
      String componentType = element.getAttribute(ATTR_COMPONENT_TYPE_NAME);
      IModelComponentFilter newFilter = null;
      try
      {
         // A class that cannot be created is left out and the error is logged, as for presentations.
         newFilter = (IModelComponentFilter)element.createExecutableExtension(ATTR_FILTER_CLASS);
      } catch (CoreException ce) {
         CorePlugin.getDefault().getLog().log(ce.getStatus());
      }
      if (newFilter != null)
      {
         ModelComponentDefinitionRegistry.setFilter(componentType, newFilter);
      }
   }

}
