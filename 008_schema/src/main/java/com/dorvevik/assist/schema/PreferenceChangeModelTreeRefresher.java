/*
 * Refreshes the model tree viewers whenever one of the three schema display preferences changes.
 * The listener is added to the schema plugin's preference store when the refresher is built and
 * removed in finalize, so the plugin instance must exist before construction.
 */
package com.dorvevik.assist.schema;

import com.dorvevik.assist.core.views.ModelTreeRefresher;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class PreferenceChangeModelTreeRefresher extends ModelTreeRefresher
{
	
	private IPropertyChangeListener mPreferenceChangeListener = new IPropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			// Changes to any other preference key are ignored, so unrelated settings trigger no
			// refresh.
			if (event.getProperty().equals(SchemaPlugin.SHOW_SHAPES_PREFERENCE)
			|| event.getProperty().equals(SchemaPlugin.SHOW_MODULES_PREFERENCE)
			|| event.getProperty().equals(SchemaPlugin.SHOW_INTERNAL_PREFERENCE))
			{
				refreshViewers();
			}
		}
	};
	
	public PreferenceChangeModelTreeRefresher()
	{
		super();
		SchemaPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		SchemaPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
		super.finalize();
	}
}
