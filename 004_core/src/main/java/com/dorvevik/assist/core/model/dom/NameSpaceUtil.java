/*
 * Converts namespace and class names from the underscore form stored on DOM components to a dotted
 * or C++ double-colon display form. CorePlugin's cppMode chooses the separator when no flag is
 * given. Other helpers split an underscore name into class and package parts or take the first
 * segment of a dotted package.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.core.CorePlugin;

import org.eclipse.core.runtime.CoreException;

public class NameSpaceUtil {

	public static String getNameSpaceName(IDomComponent nameSpace) 
	{
		return getNameSpaceName(nameSpace, CorePlugin.getDefault().cppMode());
	}
	
	public static String getNameSpaceName(IDomComponent nameSpace, boolean forCpp)
	{
		try
		{
			String name = nameSpace.getAttribute("name");
			if (forCpp) {
				// Example: "Retail_Sales" becomes "Retail::Sales" here and "Retail.Sales" below; a
				// failed attribute read yields an empty string.
				name = name.replaceAll("_", "::");
			} else {
				name = name.replace('_', '.');
			}
			return name;
		}
		catch(CoreException e)
		{
			return "";
		}
	}
	
	public static String getQualifiedName(IDomComponent shapeOrClass) 
	{
		IDomComponent nameSpace = (IDomComponent) shapeOrClass.getParent();
		// Walks up the parents until it reaches one whose toString is "NameSpace"; a CoreException
		// while reading the names returns "Error".
		while (!nameSpace.toString().equals("NameSpace")) {
			nameSpace = (IDomComponent) nameSpace.getParent();
		}
		try
		{
			return getQualifiedName(nameSpace.getAttribute("name"), shapeOrClass.getAttribute("name"));
		} catch (CoreException e) {			
		}
		return "Error";
	}
	
	public static String getQualifiedName(String nameSpaceName, String className) 
	{
		// Both "Default" and the empty string mean no namespace, so the bare class name is
		// returned.
		if ((nameSpaceName.equals("Default")) || (nameSpaceName.equals(""))) {
			return className;
		}
		else {
			if (CorePlugin.getDefault().cppMode()) {
				nameSpaceName = nameSpaceName.replaceAll("_", "::");
				return nameSpaceName + "::" + className;
			} else {
				nameSpaceName = nameSpaceName.replace('_', '.');
				return nameSpaceName + "." + className;
			}
		}
	}
	
	/**
	 * Extracts the classname from either a full classname (i.e. _name_space_class_name) or
	 * extracts the last name in the name space (i.e. _name_space_namespace_name) 
	 * i.e. RetailWarehouse_Product.
	 */
	public static String extractClassName(String className) 
	{
		int lastUnderscorePos = className.lastIndexOf("_");
		if (lastUnderscorePos != -1)
			return className.substring(lastUnderscorePos + 1);
		return className;
	}
	
	/**
	 * Extracts the packagename from a classname (i.e. RetailWarehouse_Product)
	 */
	public static String extractPackageName(String className) 
	{
		String packageName = null;
		int lastUnderscorePos = className.lastIndexOf("_");
		// Example: "A_B_C" gives package "A.B" (and class "C" above); a name with no underscore
		// has no package and returns null.
		if (lastUnderscorePos != -1) {
			packageName = className.substring(0, lastUnderscorePos);
			packageName = packageName.replaceAll("_", ".");
		}

		return packageName;
	}

	/**
	 * Extracts the top namespace from a packagename
	 * (i.e. RetailWarehouse.InternalSales.FoodServices -> RetailWarehouse)
	 */
	public static String getTopNamespaceName(String packageName)
	{
		int firstDotPos = packageName.indexOf(".");
		if (firstDotPos != -1)
			return packageName.substring(0, firstDotPos);
		return packageName;
	}
}
