/*
 * Keeps a static list of tree refreshers created from the modelTreeRefresher extension point and
 * passes each tree viewer on to all of them. addTreeViewer fills the list lazily on its first call
 * and then hands the viewer to every refresher. removeTreeViewer does the same removal but never
 * loads. The list and the loaded flag are shared static state.
 */
package com.dorvevik.assist.core.extensionPoints;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.views.IModelTreeRefresher;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Loads the modelTreeRefresher extension point, responsible for initializing
 * all registered IModelTreeRefresher implementations.
 */
public class ModelTreeRefresherExtensionPoint
{
   private static final String PP_MODEL_TREE_REFRESHER = "modelTreeRefresher";
   private static final String TAG_REFRESHER = "refresher";

   private static final String ATTR_REFRESHER_CLASS = "refresherClass";

   /**
    * Raw list of IModelTreeRefresher instances; it is filled by processRefresher and read by
    * addTreeViewer and removeTreeViewer.
    */
   private static ArrayList smRefreshers = new ArrayList();
   /**
    * Guards the lazy load in addTreeViewer.
    */
   private static boolean smRefreshersLoaded = false;
   
   public static void addTreeViewer(TreeViewer viewer)
   {
      if (!smRefreshersLoaded)
         load();
      Iterator itr = smRefreshers.iterator();
      while (itr.hasNext())
      {
         IModelTreeRefresher refresher = (IModelTreeRefresher)itr.next();
         refresher.addTreeViewer(viewer);
      }
   }

   public static void load()
   {
      IExtensionPoint point =
            Platform.getExtensionRegistry().getExtensionPoint("com.dorvevik.assist.core", PP_MODEL_TREE_REFRESHER);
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
               if (config.getName().equals(TAG_REFRESHER))
               {
                  processRefresher(config);
               }
            }
         }
      }
      // Set even when the point is absent, so a missing point does not cause a retry on every
      // addTreeViewer call.
      smRefreshersLoaded = true;
   }
   
   /**
    * Does not trigger a load; before any load the list is empty and the call has no effect.
    */
   public static void removeTreeViewer(TreeViewer viewer)
   {
      Iterator itr = smRefreshers.iterator();
      while (itr.hasNext())
      {
         IModelTreeRefresher refresher = (IModelTreeRefresher)itr.next();
         refresher.removeTreeViewer(viewer);
      }
   }

   private static void processRefresher(IConfigurationElement presentation)
   {
      IModelTreeRefresher newRefresher = null;
      try 
      {
         // A refresher whose class cannot be created is left out and the error is logged.
         newRefresher = (IModelTreeRefresher)presentation.createExecutableExtension(ATTR_REFRESHER_CLASS);
      } catch (CoreException ce) {
         CorePlugin.getDefault().getLog().log(ce.getStatus());
      }
      // Only refreshers that were created successfully enter the list.
      if (newRefresher != null)
      {
         smRefreshers.add(newRefresher);
      }
   }

}
