package com.dorvevik.assist.core.model;

import com.dorvevik.assist.core.extensionPoints.DomComponentCompareExtensionPoint;
import com.dorvevik.assist.core.extensionPoints.ModelComponentChildProviderExtensionPoint;
import com.dorvevik.assist.core.extensionPoints.ModelComponentFilterExtensionPoint;
import com.dorvevik.assist.core.extensionPoints.ModelComponentPresentationExtensionPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a component type name to one shared definition, built from extension points on first use.
 */
public class ModelComponentDefinitionRegistry {
	/**
	 * Created only by getDefinition; the setters go through getCreateDefinition, which does not
	 * create it.
	 */
	private static Map<String, ModelComponentDefinition> mRegistry;

	/**
	 * Registers a IModelComponentChildProvider with a particular normal
	 * (non-available-child-changes-only) ModelComponent
	 * 
	 * 
	 * @param componentType string
	 * @param childrenProvider IModelComponentChildProvider
	 */
	public static void setChildrenProvider(String componentType, IModelComponentChildProvider childrenProvider) {
		getCreateDefinition(componentType).setChildrenProvider(childrenProvider);
	}

	/**
	 * Returns the registered IModelComponentDefinition for the specified
	 * ModelComponent
	 * 
	 * 
	 * @param componentType string - associated with ModelComponent
	 * @return IModelComponentDefinition - for the specified ModelComponent
	 */
	public static IModelComponentDefinition getDefinition(String componentType) {
		if (mRegistry == null) {
			// The map is assigned before the loads run, so any setter called during a load finds a
			// map instead of null.
			mRegistry = new HashMap<String, ModelComponentDefinition>();
			ModelComponentPresentationExtensionPoint.load();
			ModelComponentChildProviderExtensionPoint.load();
			DomComponentCompareExtensionPoint.load();
			ModelComponentFilterExtensionPoint.load();
		}
		// Null for a type with nothing registered; a ModelComponent of that type then has no
		// definition.
		return (IModelComponentDefinition) mRegistry.get(componentType);
	}

	/**
	 * Registers a IModelComponentFilter with a particular
	 * filter-children-only ModelComponent
	 * 
	 * 
	 * @param componentType string
	 * @param newFilter IModelComponentFilter
	 */
	public static void setFilter(String componentType, IModelComponentFilter newFilter) {
		getCreateDefinition(componentType).setFilter(newFilter);
	}

	/**
	 * Registers a IModelComponentPresentation with a particular
	 * presentation-attributes-only ModelComponent
	 * 
	 * 
	 * @param componentType string
	 * @param presentation IModelComponentPresentation
	 */
	public static void setPresentation(String componentType, IModelComponentPresentation presentation) {
		getCreateDefinition(componentType).setPresentation(presentation);
	}

	/**
	 * Registers a IModelComponentCompare with a particular
	 * compare-only-children ModelComponent
	 * 
	 * 
	 * @param componentType string
	 * @param compare IModelComponentCompare
	 */
	public static void setCompare(String componentType, IModelComponentCompare compare) {
		getCreateDefinition(componentType).setCompare(compare);
	}

	// ===
	// private
	// ===

	/**
	 * Returns the registered ModelComponentDefinition with the specified String
	 * definition, creating it if necessary
	 * 
	 * 
	 * @param componentType string
	 * @return ModelComponentDefinition
	 */
	private static ModelComponentDefinition getCreateDefinition(String componentType) {
		// One definition per type; each setter replaces only its own part and leaves the other
		// parts in place.
		ModelComponentDefinition definition = (ModelComponentDefinition) mRegistry.get(componentType);
		if (definition == null) {
			definition = new ModelComponentDefinition();
			mRegistry.put(componentType, definition);
		}
		return definition;
	}
}
