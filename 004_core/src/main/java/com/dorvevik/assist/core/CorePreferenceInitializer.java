/*
 * Fills the plug-in's preference store with its defaults by asking the started core plug-in
 * singleton to initialize them.
 */
package com.dorvevik.assist.core;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Sets the core preference defaults through CorePlugin.initializeDefaultPreferences.
 */
public class CorePreferenceInitializer extends AbstractPreferenceInitializer
{
   public void initializeDefaultPreferences()
   {
      CorePlugin plugin = CorePlugin.getDefault();
      plugin.initializeDefaultPreferences(plugin.getPreferenceStore());
   }
}
