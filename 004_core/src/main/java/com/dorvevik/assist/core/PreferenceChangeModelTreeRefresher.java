/*
 * Refreshes the model tree viewers when the type-naming language or the internal-database
 * visibility preference changes. It registers a listener on the core plugin's preference store
 * when constructed and removes it in finalize.
 */
package com.dorvevik.assist.core;

import com.dorvevik.assist.core.views.ModelTreeRefresher;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class PreferenceChangeModelTreeRefresher extends ModelTreeRefresher
{

    /**
     * One listener per instance, kept in a field so the same object can be removed from the store
     * later.
     */
    private IPropertyChangeListener mPreferenceChangeListener = new IPropertyChangeListener()
    {

        public void propertyChange(PropertyChangeEvent event)
        {

            // Other property changes, including showModules, do not trigger a refresh.
            if (event.getProperty().equals(CorePlugin.LANGUAGE_PREFERENCE))
            {
                     refreshViewers();
            }
            if (event.getProperty().equals(CorePlugin.SHOW_INTERNAL_DBS_PREFERENCE))
            {
                     refreshViewers();
            }
        }
    };

    public PreferenceChangeModelTreeRefresher()
    {
        super();
        // Requires the plugin to have started, since getDefault() is used at construction.
        CorePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
    }
    
    protected void finalize() throws Throwable
    {
        // Removal runs only when the garbage collector finalizes this object, and it needs the
        // plugin to still be running.
        CorePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener );
        super.finalize();
    }

}
