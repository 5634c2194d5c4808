package com.dorvevik.assist.core.extensionPoints;

import com.dorvevik.assist.core.model.ModelComponentDefinitionRegistry;
import com.dorvevik.assist.core.model.dom.DomComponentCompare;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the domComponentCompare extension point.
 */
public class DomComponentCompareExtensionPoint
{
   private static final String PP_DOM_COMPONENT_COMPARE = "domComponentCompare";
   private static final String TAG_DOM_COMPONENT_COMPARE = "domComponentCompare";

   private static final String ATTR_COMPONENT_TYPE_NAME = "componentTypeName";
   private static final String ATTR_ID_ATTRIBUTE_1 = "idAttribute1";
   private static final String ATTR_ID_ATTRIBUTE_2 = "idAttribute2";

   /**
    * Reads every element of this extension point declared by com.dorvevik.assist.core. Each element
    * registers one comparison under its componentTypeName. Elements with other tag names are ignored.
    */
   public static void load()
   {
      IExtensionPoint point =
            Platform.getExtensionRegistry().getExtensionPoint("com.dorvevik.assist.core", PP_DOM_COMPONENT_COMPARE);
      if (point != null)
      {
         IExtension[] extensions = point.getExtensions();
         for (int i = 0; i < extensions.length; i++)
         {
            IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
            for (int j = 0; j < configElements.length; j++)
            {
               IConfigurationElement config = configElements[j];
               if (config.getName().equals(TAG_DOM_COMPONENT_COMPARE))
               {
                  processDomComponentCompare(config);
               }
            }
         }
      }
   }

   /**
    * Registers a DomComponentCompare on the element's id attributes; idAttribute2 may be absent,
    * and then only idAttribute1 identifies a component.
    */
   private static void processDomComponentCompare(IConfigurationElement element)
   {
      String componentType = element.getAttribute(ATTR_COMPONENT_TYPE_NAME);
      ModelComponentDefinitionRegistry.setCompare(componentType, new DomComponentCompare(
            element.getAttribute(ATTR_ID_ATTRIBUTE_1), element.getAttribute(ATTR_ID_ATTRIBUTE_2)));
   }

}
