/*
 * Tree refresher that listens to the administration preference store and refreshes its viewers
 * when the showAPs value changes. The listener is added in the constructor and removed in
 * finalize.
 */
package com.dorvevik.assist.administration;

import com.dorvevik.assist.core.views.ModelTreeRefresher;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class PreferenceChangeModelTreeRefresher
	extends ModelTreeRefresher
{
	private IPropertyChangeListener mPreferenceChangeListener = new IPropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			// Changes to any other preference key are ignored.
			if( event.getProperty().equals( AdministrationPlugin.SHOW_APS_PREFERENCE ) )
			{
				refreshViewers();
			}
		}
	};
	
	public PreferenceChangeModelTreeRefresher()
	{
		 AdministrationPlugin.getDefault().getPreferenceStore().
		 	addPropertyChangeListener( mPreferenceChangeListener );
	}
	
	protected void finalize()
		throws Throwable
	{
		 // Detaches the same listener instance that the constructor attached.
		 AdministrationPlugin.getDefault().getPreferenceStore().
	 	    removePropertyChangeListener( mPreferenceChangeListener );
		super.finalize();
	}
	
}
