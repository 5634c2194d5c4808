/*
 * Hides namespaces whose top-level name is in a fixed set, unless the showInternal preference is
 * set. The static helpers answer the same question by name or by component, so other code can
 * share one definition of internal.
 */
package com.dorvevik.assist.schema.modelExtensions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentFilter;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.schema.SchemaPlugin;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

/**
 * Filter internal namespaces (unless the preference to show those is set)
 * 
 */
public class NamespaceFilter implements IModelComponentFilter
{
	/**
	 * Lookups use String equality, so matching is case-sensitive.
	 */
	private static final HashSet<String> smInternalNamespaces = new HashSet<String>()
	{
		{
			add("objy");
			add("infinitegraph");
		}
	};

	public static boolean isInternalNamespace(String theName)
	{
		// Only the value NameSpaceUtil.getTopNamespaceName returns is looked up, not the full
		// name.
		return smInternalNamespaces.contains(NameSpaceUtil.getTopNamespaceName(theName));
	}

	public static boolean isInternalNamespace(IModelComponent theNamespace)
	{
		IDomComponent ns = (IDomComponent) theNamespace;
		String name;
		try
		{
			name = ns.getAttribute("name");
		}
		catch (CoreException e)
		{
			// A failed name read counts as not internal, so the namespace stays visible.
			return false;
		}
		return isInternalNamespace(name);
	}

	@Override
	public boolean childPassesFilter(IModelComponent theParent, IModelComponent theChild)
	{
		// When the preference is on, this returns before any attribute is read.
		if (SchemaPlugin.getDefault().getPreferenceStore().getBoolean("showInternal"))
			return true;

		return !isInternalNamespace(theChild);
	}

}
