/*
 * Hides a class when any of its attributes cannot be read, so a class stays visible only if every
 * check passes and no read fails.
 */
package com.dorvevik.assist.schema.modelExtensions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentFilter;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.SchemaPlugin;

import org.eclipse.core.runtime.CoreException;

/**
 * Filter deleted classes, inline VArray and ooString_ classes, and internal classes
 * (unless the preference to show those is set)
 *
 */
public class ClassFilter implements IModelComponentFilter
{

	@Override
	public boolean childPassesFilter(IModelComponent theParent, IModelComponent theChild)
	{
		IDomComponent clazz=(IDomComponent) theChild;
		try
		{
			// Only the exact value "true" hides the class; any other value passes this check.
			if (clazz.getAttribute("markedDeleted").equals("true"))
				return false;
			
			// The preference is read on each call, so a change applies the next time children are
			// filtered.
			if (!SchemaPlugin.getDefault().getPreferenceStore().getBoolean("showInternal"))
			{
				if (clazz.getAttribute("isInternal").equals("true"))
					return false;
			}
			String name = clazz.getAttribute("name");
			if (name.equals("ooInlineVArray")||name.equals("ooShortInlineVArray"))
			   return false;
			if (name.startsWith("ooString_"))
				   return false;
		}
		catch (CoreException e)
		{
			// A failed read hides the class instead of showing it.
			return false;	
		}
		return true;

	}

}
