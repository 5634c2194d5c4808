package com.dorvevik.assist.core.editors;

import com.dorvevik.assist.core.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Static helpers over the persistent properties of the current connection's project. When that
 * project is null they do nothing or return an empty list or null. CoreExceptions are printed, not
 * thrown.
 */
public class WorkspaceUtil
{
	/**
	 * Handle getting the attribute names that are already set to the workspace.
	 * 
	 * @param selectionID
	 *            Qualifier of the persistent properties to search for
	 * @param uniqueKeys
	 *            Prefix of the property names to search for
	 * @param uniqueKeyword
	 *            Class name following the prefix, or "ooObj" for all attributes
	 * 
	 * @return A list of the attribute names loaded from the worksapce, empty if
	 *         none are available.
	 */
	public static List<String> getAttributesFromWorkspace(String selectionID,
			String uniqueKeys, String uniqueKeyword)
	{
		List<String> predicateNames = new ArrayList<String>();
		
		// Get the persistent properties
		IProject project = ConnectionManager.getCurrentProject().getProject();
		if (project != null)
		{
			try
			{
				Map<QualifiedName, String> properties = project.getPersistentProperties();
				// Worked example with uniqueKeys "attr." and uniqueKeyword "Foo": a property named
				// "attr.Foo:bar" yields "bar". With uniqueKeyword "ooObj" the same property yields
				// "Foo:bar".
				for (Object obj : properties.entrySet())
				{
					if (obj instanceof Map.Entry<?, ?>)
					{
						Map.Entry<?, ?> entry = (Map.Entry<?, ?>) obj;
						// look at the property that has the name we want
						// then copy it into the list
						QualifiedName quaName = (QualifiedName) entry.getKey();
						String quaValue = (String) entry.getValue();
						// Properties holding an empty string are not listed.
						if ((quaValue != null) && (quaValue.length() > 0))
						{
							if (quaName.getQualifier().equals(selectionID))
							{
								if (quaName.getLocalName().startsWith(uniqueKeys))
								{
									// If it's all attributes (no custom types)
									if (uniqueKeyword != null
											&& uniqueKeyword.equalsIgnoreCase("ooObj"))
									{
										// "ooObj" matches in any letter case. The returned name
										// keeps everything after the prefix, including the class
										// name and its colon.
										predicateNames.add(quaName.getLocalName().substring(
												uniqueKeys.length()));
									}
									else if ((uniqueKeyword != null && quaName.getLocalName()
											.substring(uniqueKeys.length()).startsWith(
													uniqueKeyword + ":")))
									{
										predicateNames.add(quaName.getLocalName().substring(
												(uniqueKeys + uniqueKeyword + ":").length()));
									}
								}
							}
						}

					}
				}
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
		return predicateNames;
	}

	/**
	 * Handle getting the attribute value that is already set to the workspace.
	 * 
	 * @param selectionID
	 *            A unique ID to recognize which wizard page the call came from
	 * @param attrValueName
	 *            Unique string of the attribute value to search for
	 * 
	 * @return A string representing the loaded value from the worksapce, if
	 *         unavailable, returns NULL.
	 */
	public static String getAttributeValueFromWorkspace(String selectionID, String attrValueName)
	{
		String value = null;

		// Get the persistent properties
		IProject project = ConnectionManager.getCurrentProject().getProject();
		if (project != null)
		{
			try
			{
				// Eclipse returns null when no such property is set.
				value = project.getPersistentProperty(new QualifiedName(selectionID, attrValueName));
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Saves an attribute value to the local workspace
	 * 
	 * @param selectionID
	 *            A unique ID to recognize which wizard page the call came from
	 * @param attrValueName
	 *            Unique string of the attribute value to save
	 * @param value
	 *            A string value to be stored under the unique string
	 */
	public static void setAttributeValueToWorkspace(String selectionID, String attrValueName,
			String value)
	{
		// Get the persistent properties
		IProject project = ConnectionManager.getCurrentProject().getProject();
		if (project != null)
		{
			try
			{
				// In the Eclipse resources API a null value removes the property.
				project.setPersistentProperty(new QualifiedName(selectionID, attrValueName), value);
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
	}
}
