/*
 * Acts as the schema plugin's singleton: it loads an optional resource bundle for strings and
 * hands out icons through the shared image registry. It also owns the preference store, which it
 * registers with the core plugin and which holds three show/hide display flags. The static helpers
 * read the instance stored by the constructor, so they assume the plugin has already been created.
 */
package com.dorvevik.assist.schema;

import com.dorvevik.assist.core.CorePlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SchemaPlugin extends AbstractUIPlugin
{
	public static final String        PLUGIN_ID               = "com.dorvevik.assist.schema";
	public static final String        SHOW_MODULES_PREFERENCE = "showModules";
	/**
	 * These defaults reach the store only through initializeDefaultPreferences, and each starts as
	 * false, so modules, shapes and internal classes are hidden until the user turns them on.
	 */
	public static boolean			  SHOW_MODULES_DEFAULT = false;
	public static final String		  SHOW_SHAPES_PREFERENCE  = "showShapes";
	public static boolean			  SHOW_SHAPES_DEFAULT = false;
	public static final String        SHOW_INTERNAL_PREFERENCE = "showInternal"; // also known as system defined
	public static boolean			  SHOW_INTERNAL_DEFAULT = false;
	
	private static SchemaPlugin       smInstance;
	private ResourceBundle            mResourceBundle;
    
	/**
	 * Create a new plugin
	 */
	
	public SchemaPlugin()
	{
		super();
		
		// The instance is stored before anything else because getDefault and every static helper
		// below read it.
		smInstance = this;
		
		try
		{
			mResourceBundle = ResourceBundle
			.getBundle("com.dorvevik.assist.schema.SchemaPluginResources");
		}
		catch (MissingResourceException x)
		{
			// A null bundle is the marker getResourceString checks to fall back to returning the
			// key itself.
			mResourceBundle = null;
		}
		
		// Registers this plugin's store with the core plugin under the plugin id.
		CorePlugin.getDefault().registerPreferenceStore(PLUGIN_ID, getPreferenceStore());
	}
    
	/**
	 * Returns the singleton instance of this plugin.
	 */
	
	public static SchemaPlugin getDefault()
	{
		return smInstance;
	}
    
	/**
	 * Convenience method for the Image Registry
	 * @param imageDescriptor       An image descriptor.
	 */
	
	public static Image getImage(ImageDescriptor imageDescriptor)
	{
		if (imageDescriptor == null)
		{
			return null;
		}
		
		// Images are cached under the descriptor's string form. The first call creates the image
		// and stores it, and later calls with an equal descriptor string reuse the cached image.
		Image image = smInstance.getImageRegistry().get(imageDescriptor.toString());
		
		if (image == null)
		{
			image = imageDescriptor.createImage();
			
			smInstance.getImageRegistry().put(imageDescriptor.toString(), image);
		}
		
		return image;
	}
    
	/**
	 * Convenience method for the Image Registry
	 * @param name      The name of an image resource.
	 */
	
	public static Image getImage(String name)
	{
		return getImage(getImageDescriptor(name));
	}
    
	/**
	 * Convenience method for the Image Registry
	 * @param name      The name of an image.
	 */
	
	public static ImageDescriptor getImageDescriptor(String name)
	{
		if (name == null)
		{
			return null;
		}
		
		// Names are resolved against the bundle root, so a name such as "x.gif" becomes the entry
		// "/icons/x.gif".
		String iconPath = "icons/";
		
		try
		{
			URL installURL = getDefault().getBundle().getEntry("/");
			URL url = new URL(installURL, iconPath + name);
			
			return ImageDescriptor.createFromURL(url);
		}
		catch (MalformedURLException e)
		{
			// A malformed URL yields the placeholder image descriptor rather than null, so callers
			// still get something to draw.
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}
	
	public static String getResourceString(String key)
	{
		// the bundle is null when it could not be loaded
		if (smInstance.mResourceBundle == null)
		{
			return key;
		}
		
		try
		{
			return smInstance.mResourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// An unknown key is returned unchanged, the same fallback used when no bundle was
			// loaded.
			return key;
		}
	}
	
	public static IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}
	
	public void log(String msg)
	{
		log(msg, null);
	}
	
	public void log(String msg, Exception e)
	{
		// Every message is logged at INFO severity, even when an exception is attached.
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, IStatus.OK, msg, e));
	}
	
	public boolean showInternals()
	{
		// Returns the stored value or, if the user never set one, the default from
		// initializeDefaultPreferences.
		return getPreferenceStore().getBoolean(SHOW_INTERNAL_PREFERENCE);
	}

	public boolean showModules()
	{
		return getPreferenceStore().getBoolean(SHOW_MODULES_PREFERENCE);
	}
	
	public boolean showShapes()
	{
		return getPreferenceStore().getBoolean(SHOW_SHAPES_PREFERENCE);
	}
	
	protected void initializeDefaultPreferences(IPreferenceStore store)
	{
		store.setDefault(SHOW_MODULES_PREFERENCE, SHOW_MODULES_DEFAULT);
		store.setDefault(SHOW_SHAPES_PREFERENCE,  SHOW_SHAPES_DEFAULT);
		store.setDefault(SHOW_INTERNAL_PREFERENCE,  SHOW_INTERNAL_DEFAULT);
	}
}
