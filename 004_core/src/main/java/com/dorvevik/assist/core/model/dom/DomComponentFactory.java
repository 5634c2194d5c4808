/*
 * Turns DOM elements into model components and finds or builds the component for an oid. create
 * picks a provider registered under the element's node name at the domComponentProvider extension
 * point, and falls back to a plain DomComponent when none is registered. That registry is loaded
 * into a static map on first use. getNodeForOid descends from the current project through the
 * database and container levels. At each level, createObjectForOid first scans the parent's
 * children for a matching oid; only if none matches does it fetch the element from the parent's
 * document, build it with create and attach it to the parent.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApi;
import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DomComponentFactory 
{
	private static final String PP_DOM_COMPONENT_PROVIDER = "domComponentProvider";
	private static final String TAG_DOM_COMPONENT_PROVIDER = "provider";
	private static final String ATTR_COMPONENT_TYPE_NAME = "componentTypeName";
	private static final String ATTR_PROVIDER_CLASS = "providerClass";
	
	/**
	 * Null until the first create call triggers load; afterwards it maps componentTypeName values
	 * to provider instances.
	 */
	private static HashMap<String, IDomComponentProvider> smProviders;
	
	public static IDomComponent create(ooDomElement element, FdProject fdProject) throws CoreException
	{
		if (element == null)
			return null;
		
		if (smProviders == null) {
			load();
		}
		
		IDomComponentProvider provider;
		try {
			// The key is the element's node name, so a provider is used only when its
			// componentTypeName equals that node name exactly.
			provider = smProviders.get(element.getNodeName());
		} catch (ooAssistApiException e) {
			throw CorePlugin.createCoreException(e);
		}
		if (provider != null) {
			return provider.createDomComponent(element, fdProject);
		}
		else {
			return new DomComponent(element, fdProject);
		}
	}
	
	public static IDomComponent getNodeForOid(String oid) 
			throws CoreException
	{
		if (oid == null) {
			return null;
		}
		
		String[] oidComponents = oid.split("-");
		
		// Example: oid "3-5-7-9" gives database id "3-0-0-0" and container id "3-5-0-0", and each
		// is resolved in turn before the full oid; an oid with no dash returns null.
		if (oidComponents.length > 1) 
		{
			String dbID = oidComponents[0] + "-0-0-0";
			String contID = oidComponents[0] + "-" + oidComponents[1] + "-0-0";
			IModelComponent project = ConnectionManager.getCurrentProject();
			// Without a current project there is no tree to search.
			if (project == null) {
				return null;
			}
			IModelComponent fd = project.getChildren(true)[0];
			IDomComponent data = (IDomComponent) fd.getChildren(true)[2];
			IDomComponent db = createObjectForOid(data, dbID);
			IDomComponent cont = createObjectForOid(db, contID);
			return createObjectForOid(cont, oid);
		}
		
		return null;
	}


	private static ooDomElement getElementForOid(ooDomDocument document, String oid) throws CoreException {
		try {
			return (ooDomElement) ooAssistApi.getNodeForOid(document, oid);
		} catch (ooAssistApiException e) {
			throw CorePlugin.createCoreException(e);
		}
	}


	private static IDomComponent createObjectForOid(IDomComponent parent, String oid) throws CoreException {
		String oidStart = oid + "-";
		String[] oidComponents = oid.split("-");
		// Database and container ids match on their first two parts only: "3-5-0-0" matches any
		// child oid starting with "3-5-" (not "3-50-"); any other oid matches only itself. Needs at
		// least three parts.
		if (oidComponents[2].equals("0"))
		{
			oidStart = oidComponents[0] + "-" + oidComponents[1] + "-";
		}
		if (parent == null) {
			return null;
		}
		IModelComponent[] children = parent.getChildren(false);
		for (int index = 0; index < children.length; index++) {
			IModelComponent modelComponent = children[index];
			if (modelComponent instanceof IDomComponent) {
				IDomComponent child = (IDomComponent) modelComponent;
				// Appending a dash to the child's oid lets an exact match use the same prefix
				// test: "3-5-7-9-" starts with "3-5-7-9-", while "3-5-7-90-" does not.
				if ((child.getAttribute("oid") + "-").startsWith(oidStart)) {
					return child;
				}
			}
		}
		// No existing child matched, so the element is fetched by oid from the parent's document
		// and the new component is attached through addAddHockChild; if create returns null, so
		// does this method.
		IDomComponent child = create(getElementForOid(parent.getDocument(), oid), parent.getFdProject());
		if (child != null) {
			parent.addAddHockChild(child);
			return child;
		}
		return null;
	}
	
    /**
     * Loads the DOM component providers registered at the
     * domComponentProvider extension point, keyed by component type name.
     */
    private static void load() {
		smProviders = new HashMap<String, IDomComponentProvider>();

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
				"com.dorvevik.assist.core", PP_DOM_COMPONENT_PROVIDER);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension currentExtension = extensions[i];
				IConfigurationElement[] configElements = currentExtension.getConfigurationElements();
				for (int j = 0; j < configElements.length; j++) {
					IConfigurationElement config = configElements[j];
					if (config.getName().equals(TAG_DOM_COMPONENT_PROVIDER)) {
						processDomComponentProvider(config);
					}
				}
			}
		}
    }

    private static void processDomComponentProvider(IConfigurationElement provider) {
        String componentType = provider.getAttribute(ATTR_COMPONENT_TYPE_NAME);
        IDomComponentProvider newProvider = null;
        try {
             // A provider whose class cannot be instantiated is logged and left out, so elements
             // of that type fall back to DomComponent.
             newProvider = (IDomComponentProvider) provider.createExecutableExtension(ATTR_PROVIDER_CLASS);
        } catch (CoreException e) {
        	CorePlugin.getDefault().getLog().log(e.getStatus());
        }
        if (newProvider != null) {
        	// A second provider for the same componentTypeName replaces the first in the map.
        	smProviders.put(componentType, newProvider);
        }
	}

}
