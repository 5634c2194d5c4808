/*
 * Reads the presentation contributions declared against the core plug-in and turns each into a
 * presentation object stored in ModelComponentDefinitionRegistry under its componentTypeName. load
 * walks every extension and every element of the point. domComponentPresentation elements go to a
 * builder that reads label attributes and boolean flags straight from the XML, and
 * customPresentation elements go to a path that instantiates a contributed class. Both paths
 * resolve an optional image through getImageDescriptor, relative to the contributing bundle, and
 * both end in setPresentation keyed by the type name.
 */
package com.dorvevik.assist.core.extensionPoints;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.ModelComponentDefinitionRegistry;
import com.dorvevik.assist.core.model.dom.DomComponentPresentation;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Loads the modelComponentPresentation extension point.
 */
public class ModelComponentPresentationExtensionPoint
{
   /**
    * Extension point id, looked up under the core plug-in's namespace in load.
    */
   private static final String PP_MODEL_COMPONENT_PRESENTATION = "modelComponentPresentation";
   /**
    * Element names that load compares exactly and case-sensitively; an element with any other name
    * under the point is skipped.
    */
   private static final String TAG_DOM_COMPONENT_PRESENTATION = "domComponentPresentation";
   private static final String TAG_CUSTOM_PRESENTATION = "customPresentation";

   /**
    * componentTypeName is the registry key for both element kinds; the attributes below it are
    * only read by processDomComponentPresentation, apart from image and presentationClass.
    */
   private static final String ATTR_COMPONENT_TYPE_NAME = "componentTypeName";
   private static final String ATTR_PRESENTATION_CLASS = "presentationClass";
   private static final String ATTR_IMAGE = "image";
   private static final String ATTR_LABEL_ATTRIBUTE_1 = "labelAttribute1";
   private static final String ATTR_LABEL_ATTRIBUTE_2 = "labelAttribute2";
   private static final String ATTR_FIXED_TYPE_NAME = "fixedTypeName";
   /**
    * Boolean flags given as strings; they are parsed in processDomComponentPresentation, where
    * absence and any text other than the exact string "true" have set meanings.
    */
   private static final String ATTR_SORTABLE = "isSortable";
   private static final String ATTR_EXPAND_IN_OUTLINE = "expandInOutline";
   private static final String ATTR_SUPPORTS_PREVIOUS = "supportsPrevious";
   private static final String ATTR_SHOW_ALL_CHILDREN = "showAllChildren";

   /**
    * Reads every element of this extension point declared by com.dorvevik.assist.core. Each element
    * registers one presentation under its componentTypeName. Elements with other tag names are
    * ignored.
    */
   public static void load()
   {
      // A null point means the extension point is not declared, and then nothing is registered at
      // all.
      IExtensionPoint point =
            Platform.getExtensionRegistry().getExtensionPoint("com.dorvevik.assist.core", PP_MODEL_COMPONENT_PRESENTATION);
      if (point != null)
      {
         IExtension[] extensions = point.getExtensions();
         for (int i = 0; i < extensions.length; i++)
         {
            IExtension currentExtension = extensions[i];
            IConfigurationElement[] configElements = currentExtension.getConfigurationElements();
            for (int j = 0; j < configElements.length; j++)
            {
               IConfigurationElement config = configElements[j];
               if (config.getName().equals(TAG_DOM_COMPONENT_PRESENTATION))
               {
                  processDomComponentPresentation(config);
               }
               else if (config.getName().equals(TAG_CUSTOM_PRESENTATION))
               {
                  processCustomPresentation(config);
               }
            }
         }
      }
   }
   
   /**
    * Resolves the image attribute as a path relative to the root entry of the declaring bundle, so
    * a value such as "icons/a.gif" becomes a URL to that file inside the contributing plug-in.
    * Returns null when no image attribute is given, and the missing-image descriptor when the URL
    * cannot be formed.
    */
   private static ImageDescriptor getImageDescriptor(IConfigurationElement presentation)
   {
      String image = presentation.getAttribute(ATTR_IMAGE);
      // if image not defined, return null
      if (image == null)
         return null;
      ImageDescriptor imageDescriptor;
      try
      {
         // The declaring extension's namespace is used as the bundle id, so the image is found in
         // the plug-in that contributed the element rather than in the core plug-in.
         String pluginId = presentation.getDeclaringExtension().getNamespace();
         Bundle pluginBundle = Platform.getBundle(pluginId);
         URL installURL = pluginBundle.getEntry("/");
         URL url = new URL(installURL, image);
         imageDescriptor = ImageDescriptor.createFromURL(url);
      } catch (MalformedURLException e) {
         // Falls back to a non-null placeholder descriptor, so the presentation still has an image
         // to show.
         imageDescriptor = ImageDescriptor.getMissingImageDescriptor();
      }
      return imageDescriptor;
   }
   
   private static void processCustomPresentation(IConfigurationElement presentation)
   {
      String componentType = presentation.getAttribute(ATTR_COMPONENT_TYPE_NAME);
      IModelComponentPresentation newPresentation = null;
      try 
      {
         // If the class cannot be instantiated, the exception is logged and nothing is registered
         // for this component type.
         newPresentation = (IModelComponentPresentation)presentation.createExecutableExtension(ATTR_PRESENTATION_CLASS);
      } catch (CoreException ce) {
         CorePlugin.getDefault().getLog().log(ce.getStatus());
      }
      // Null here means the class could not be created; the element is skipped and the registry is
      // left unchanged for this type.
      if (newPresentation != null)
      {
         ImageDescriptor imageDescriptor = getImageDescriptor(presentation);
         // The image is set before registration, so the presentation is complete by the time it is
         // stored.
         newPresentation.setImageDescriptor(imageDescriptor);
         ModelComponentDefinitionRegistry.setPresentation(componentType, newPresentation);
      }
   }
   
   private static void processDomComponentPresentation(IConfigurationElement presentation)
   {
      String componentType = presentation.getAttribute(ATTR_COMPONENT_TYPE_NAME);
      ImageDescriptor imageDescriptor = getImageDescriptor(presentation);
      String labelAttribute1 = presentation.getAttribute(ATTR_LABEL_ATTRIBUTE_1);
      String labelAttribute2 = presentation.getAttribute(ATTR_LABEL_ATTRIBUTE_2);
      String fixedTypeName = presentation.getAttribute(ATTR_FIXED_TYPE_NAME);
      String isSortableStr = presentation.getAttribute(ATTR_SORTABLE);
      String expandInOutlineStr = presentation.getAttribute(ATTR_EXPAND_IN_OUTLINE);
      String supportsPreviousStr = presentation.getAttribute(ATTR_SUPPORTS_PREVIOUS);
      String showAllChildrenStr = presentation.getAttribute(ATTR_SHOW_ALL_CHILDREN);
      // isSortable defaults to true: an absent attribute gives true, while "false" or "TRUE" give
      // false because equals is case-sensitive. The other three flags default to false and become
      // true only for the exact string "true".
      boolean isSortable = isSortableStr == null || isSortableStr.equals("true");
      boolean expandInOutline = expandInOutlineStr != null && expandInOutlineStr.equals("true");
      boolean supportsPrevious = supportsPreviousStr != null && supportsPreviousStr.equals("true");
      boolean showAllChildren = showAllChildrenStr != null && showAllChildrenStr.equals("true");
      // Label attributes and fixedTypeName are passed through as read, so each is null when the
      // element does not declare it.
      DomComponentPresentation newPresentation = new DomComponentPresentation(componentType, imageDescriptor,
            labelAttribute1, labelAttribute2, fixedTypeName, isSortable, expandInOutline, supportsPrevious, showAllChildren);
      ModelComponentDefinitionRegistry.setPresentation(componentType, newPresentation);
   }

}
