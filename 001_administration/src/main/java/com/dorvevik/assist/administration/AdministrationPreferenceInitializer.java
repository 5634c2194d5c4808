/*
 * Forwards the runtime's request for default preferences to the plugin singleton, handing it the
 * plugin's own store so the defaults land where the plugin later reads them.
 */
package com.dorvevik.assist.administration;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Sets the administration preference defaults through AdministrationPlugin.initializeDefaultPreferences.
 */
public class AdministrationPreferenceInitializer extends AbstractPreferenceInitializer
{
   public void initializeDefaultPreferences()
   {
      AdministrationPlugin plugin = AdministrationPlugin.getDefault();
      plugin.initializeDefaultPreferences(plugin.getPreferenceStore());
   }
}
