/*
 * Eclipse UI plugin activator for the administration bundle. The constructor stores the one
 * instance in a static field that getDefault returns, and it loads a resource bundle for
 * getResourceString. On start, the plugin registers its preference store with the core plugin
 * under PLUGIN_ID. showAPs reads a flag from that store, and initializeDefaultPreferences gives
 * the flag a default of false.
 */
package com.dorvevik.assist.administration;

import com.dorvevik.assist.core.CorePlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class AdministrationPlugin
	extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.dorvevik.assist.administration";
	public static final String SHOW_APS_PREFERENCE = "showAPs";
	public static boolean SHOW_APS_DEFAULT = false;

	private static AdministrationPlugin smInstance;
	
	private ResourceBundle mResourceBundle;
	
	public AdministrationPlugin()
	{
		// getDefault and getResourceString read this field, so they only work once the platform
		// has constructed the plugin.
		smInstance = this;
		try
		{
			mResourceBundle = ResourceBundle.getBundle("com.dorvevik.assist.administration.AdministrationPluginResources");
		} catch (MissingResourceException x)
		{
			mResourceBundle = null;
		}
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// The store is shared only after super.start has run, keyed by this bundle's id.
		CorePlugin.getDefault().registerPreferenceStore(PLUGIN_ID, this.getPreferenceStore());
	}

	public static AdministrationPlugin getDefault()
	{
		return smInstance;
	}

	public static String getResourceString(String key)
	{
		try
		{
			return smInstance.mResourceBundle.getString(key);
		} catch (MissingResourceException e)
		{
			// An unknown key comes back unchanged, so "foo" yields "foo" instead of an exception.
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
		// The entry is logged at INFO severity even when an exception is passed.
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, IStatus.OK, msg, e));
	}
	
	public boolean showAPs()
	{
		return getPreferenceStore().getBoolean(SHOW_APS_PREFERENCE);
	}
	
	protected void initializeDefaultPreferences(IPreferenceStore store)
	{
		store.setDefault(SHOW_APS_PREFERENCE, SHOW_APS_DEFAULT);
	}
}
