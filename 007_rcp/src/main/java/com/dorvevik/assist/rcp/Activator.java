package com.dorvevik.assist.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in class of the application bundle. The actions take their toolbar and menu images
 * from its icons folder.
 */
public class Activator extends AbstractUIPlugin
{
   public static final String PLUGIN_ID = "com.dorvevik.assist.rcp";

   /**
    * Returns the image of this bundle at the plug-in relative path, e.g. "/icons/Fd.gif", or null
    * when there is none.
    */
   public static ImageDescriptor getImageDescriptor(String path)
   {
      return imageDescriptorFromPlugin(PLUGIN_ID, path);
   }
}
