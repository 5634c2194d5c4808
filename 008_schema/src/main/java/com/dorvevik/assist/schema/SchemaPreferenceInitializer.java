package com.dorvevik.assist.schema;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Sets the default values of the schema preferences; declared in plugin.xml under
 * org.eclipse.core.runtime.preferences, which took over from the plugin's own
 * initializeDefaultPreferences call.
 */
public class SchemaPreferenceInitializer extends AbstractPreferenceInitializer
{
   public void initializeDefaultPreferences()
   {
      // Loading this class starts the schema bundle, so its plugin instance exists here.
      SchemaPlugin plugin = SchemaPlugin.getDefault();
      plugin.initializeDefaultPreferences(plugin.getPreferenceStore());
   }
}
