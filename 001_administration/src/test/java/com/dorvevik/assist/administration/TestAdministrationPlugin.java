package com.dorvevik.assist.administration;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The administration plugin outside OSGi: an in-memory preference store instead of the bundle's.
 * Creating it makes it AdministrationPlugin.getDefault().
 */
public class TestAdministrationPlugin extends AdministrationPlugin
{
   private final PreferenceStore mStore = new PreferenceStore();

   public TestAdministrationPlugin(boolean showAPs)
   {
      mStore.setValue(SHOW_APS_PREFERENCE, showAPs);
   }

   public IPreferenceStore getPreferenceStore()
   {
      return mStore;
   }
}
