package com.dorvevik.assist.codeGen;

import java.util.HashSet;

/**
 * This utility is used to construct namespace names.
 */
public class NameSpaceUtil {
	/** Set of internal collection class names.
	 */
	private static HashSet<String> smCollections = null;		// Collection types.
	
	/**
	 * These package prefixes are used only for default-namespace classes in getJavaQualifiedName;
	 * the trailing dot lets the class name be appended directly.
	 */
	static final String JavaCollectionPath = "com.dorvevik.db.util.";
	static final String JavaInternalStoragePath = "com.dorvevik.db.internal.storage.";
	
	/**
	 * This method returns true if the class name passed in is a known collection.
	 * 
	 * @param className - Name of the class.
	 * @return - is the class name a known builtin collection class name
	 */
	private static boolean isCollection(String className) {
		// Lazily initialize the set of collection names.
		if (smCollections==null){
			// The set is built on first use; matching is exact and case-sensitive, so "oomap" is
			// not a collection.
			smCollections = new HashSet<String>();
			smCollections.add("ooMap");
			smCollections.add("ooHashMap");
			smCollections.add("ooHashSet");
			smCollections.add("ooTreeMap");
			smCollections.add("ooTreeList");
			smCollections.add("ooTreeSet");
			smCollections.add("ooHashMapX");
			smCollections.add("ooHashSetX");
			smCollections.add("ooTreeMapX");
			smCollections.add("ooTreeListX");
			smCollections.add("ooTreeSetX");
			smCollections.add("ooTreeBasedCollection");
			smCollections.add("ooHashBasedCollection");
			smCollections.add("ooCompare");
		}
		// This set differs from CppClass's include set: it also holds ooMap and the two
		// ...BasedCollection names.
		return smCollections.contains(className);
	}

	/**
	 * Replace all occurrences of a character in a string with another string.
	 * 
	 * @param source source string in which to do replacement
	 * @param character character to replace
	 * @param replaceBy The string which replaces the original character.
	 * @return With all the occurrences of <i>character</i> replaced with
	 *  <i>replaceBy</i>
	 */
	public static String replaceAll(String source, char character,String replaceBy) {
        // The replacement is literal, not a regex as in String.replaceAll, so replaceAll("a.b",
        // '.', "::") gives "a::b".
        StringBuffer buf = new StringBuffer();

        // An empty source returns an empty string; every matching character is replaced, not just
        // the first.
        for (int count = 0; count < source.length(); count++)
        {
            // check if each char is a match
            if (source.charAt(count) == character)
            {
                // yes -> replace it in the Buffer
                buf.append(replaceBy);
            }
            else
            {
                // no -> write back char 
                buf.append(source.charAt(count));
            }
        } // end of for ()
        
        return buf.toString();
	} // end of replaceAll

	/**
	 * This method returns an array with the names of the namespaces or
	 * null if the namespace is default or none.
	 * 
	 * @param nameSpaceName - name of namespace
	 * @return - array of namespace names or null if default/none
	 */
	public static String[] getCppNameSpaceNames(String nameSpaceName) {
		// Check for empty or default namespaces.
		if (nameSpaceName.equals("Default") || nameSpaceName.equals("")) {
			// Return null for these.
			return null;
		} else {
			// Return array of strings.
			return nameSpaceName.split("\\.");
		}
	}
	
	/**
	 * This method returns the name of the namespaces in Cpp Style
	 * 
	 * @param nameSpaceName - name of namespace
	 * @return - namespace name with "::" separators, or an empty string if default/none
	 */
	public static String getCppNameSpaceName(String nameSpaceName) {
		// Check for empty or default namespaces.
		if (nameSpaceName.equals("Default") || nameSpaceName.equals("")) {
			// Return an empty string for these.
			return "";
		} else {
			// The dot is escaped because String.replaceAll takes a regex; "com.x.y" becomes
			// "com::x::y".
			return nameSpaceName.replaceAll("\\.", "::");
		}
	}
	
	/** This method generates a namespace qualified name for the given namespace
	 *  and class name.
	 * 
	 * @param nameSpaceName - name of namespace
	 * @param className     - name of class
	 * @param currentNamespace - current namespace
	 * @return - qualified name
	 */
	public static String getCppQualifiedName(String nameSpaceName, String className, String currentNamespace) {
		// Check for default namespace:
		if (nameSpaceName.equals("Default") ||
			nameSpaceName.equals("")) {
			// Check current namespace for default.
			if (currentNamespace != null && !currentNamespace.equals("")) {
				// We are in a namespace and want the default, so that is where the base is.
				return "::" + className;
			} else {
				// Neither in namespace, so just the class name.
				return className;
			}
		} else {
			// Check for empty current namespace.
			if (currentNamespace != null && !currentNamespace.equals("")) {
				// Must be identical then?
				if (nameSpaceName.equals(currentNamespace)) {
					// Yes, remove it.
					return className;
				} else {
					// Nested inside the current namespace?
					if (nameSpaceName.startsWith(currentNamespace + ".")) {
						// Yes, remove model namespace; we are in that namespace,
						// so already imported to this namespace.
						nameSpaceName = nameSpaceName.substring(currentNamespace.length() + 1);
						
						// We are already in the correct namespace.
						return getCppNameSpaceName(nameSpaceName) + "::" + className;
					} else {
						// Not the same namespace, include the leading "::" so the
						// qualifier refer to the global namespace.
						return "::" + getCppNameSpaceName(nameSpaceName) + "::" + className;
					}
				}
			} else {
				// No current namespace so we are still in the global namespace;
				// so include full namespace name.
				return getCppNameSpaceName(nameSpaceName) + "::" + className;
			}
		}
	}
	
	/** This method generates a namespace qualified name for the given namespace
	 *  and class name.
	 * 
	 * @param nameSpaceName - name of namespace
	 * @param className     - name of class
	 * @return - qualified name
	 */
	public static String getJavaQualifiedName(String nameSpaceName, String className) {
		// Check for default namespace:
		if (nameSpaceName.equals("Default") ||
			nameSpaceName.equals("")) {
			// Only default-namespace classes are mapped, so "ooTreeMap" becomes
			// "com.dorvevik.db.util.ooTreeMap"; a namespaced class never gets these packages.
			if (isCollection(className)) {
				return JavaCollectionPath + className;
			}
			// Map ootf runtime classes to the internal.storage package
			else if (className.equals("ooContObj") || className.equals("ooGCContObj")) {
				// These two runtime class names resolve under the internal storage package rather
				// than the collection package.
				return JavaInternalStoragePath + className;
			}
			// Any other default-namespace class stays unqualified.
			return className;
		} else {
			// Namespaces already use dots, so "com.x" and "Foo" give "com.x.Foo".
			return nameSpaceName + "." + className;
		}
	}
}
