package com.dorvevik.assist.codeGen;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

/**
 * This utility is used to return the Camel case member name.
 */
public class MemberNameUtil {
	/** String prefixes that will be removed from the member name to
	 *  create a method name.
	 */
	private static HashSet smPrefixes = new HashSet();
	
	// Initialize prefix set.
	static {
		// A prefix is stripped only when it is a single "m" or "d" followed by an uppercase
		// letter, so "mCount" gives "Count" while "model" and "dx" keep their first letter.
		smPrefixes.add("m");
		smPrefixes.add("d");
	}
	
	/** This method returns the get/set method name for the given member.
	 *  The method name is constructed by capitalizing the member name or
	 *  removing the prefix and capitalizing the remaining member name.
	 *  
	 * @param member - the member to return the method name for.
	 * @return - the method name.
	 * @throws CoreException
	 */
	public static String getCapMemberName(IDomComponent member) throws CoreException {
		// Get the attribute name first.
		String name = member.getAttribute("name");
		
		// See if a special method name has been set for the member.
		if (member.getSetAttribute("methodNaming") != null && member.getSetAttribute("methodNaming").length() > 1) {
			// If so, use it instead of the name.
			name = (String)(member.getSetAttribute("methodNaming"));
		}
		
		// See if this is in the prefix set.
		if (name.length() > 1 && smPrefixes.contains(name.substring(0, 1)) &&
			Character.isUpperCase(name.charAt(1))) {
			// Remove the prefix.
			name = name.substring(1);
		} else {
			// See if the first letter is already uppercase.
			if (Character.isLowerCase(name.charAt(0))) {
				// No, capitalize it.
				Character first = new Character(Character.toUpperCase(name.charAt(0)));
				// Names already starting with an uppercase letter, or with a non-letter, are
				// returned as they are; "count" becomes "Count".
				name = first.toString() + name.substring(1);
			}
		}

		// A methodNaming value of one character is ignored, and the same prefix and capitalization
		// rules apply to an override as to the stored name.
		return name;
	}
}
