/*
 * Turns a member's "type" attribute into the C++ type text used in generated code. Four model type
 * names are swapped for their C++ spellings: boolean, char16, char32 and ptr become ooBoolean,
 * ooChar16, ooChar32 and const void*. Any other type passes through unchanged.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

/**
 * This class provides support for basic member types.
 */
public class BasicMember extends Member {
	private static final String BOOLEAN = "boolean";
	private static final String OOBOOLEAN = "ooBoolean";
	private static final String CHAR16 = "char16";
	private static final String OOCHAR16 = "ooChar16";
	private static final String CHAR32 = "char32";
	private static final String OOCHAR32 = "ooChar32";
	private static final String PTR = "ptr";
	private static final String VOIDPTR = "const void*";
	
	private static HashMap<String, String> smCppBasicMap = null;
	
	/**
	 * Returns a map of types to their c++ class names
	 */
	private static HashMap<String, String> cppBasicMap() {
		// The map is built once, on first use, under the class lock; the inner null check stops a
		// thread that waited on the lock from building it a second time.
		if (smCppBasicMap == null) {
			synchronized (BasicMember.class) {
				if (smCppBasicMap == null) {				
					smCppBasicMap = new HashMap<String, String>();
					smCppBasicMap.put(BOOLEAN, OOBOOLEAN);
					smCppBasicMap.put(CHAR16, OOCHAR16);
					smCppBasicMap.put(CHAR32, OOCHAR32);
					smCppBasicMap.put(PTR, VOIDPTR);
				}
			}
		}
		return smCppBasicMap;
	}
	
	@Override
	protected String getMemberType(IDomComponent member, String currentNamespace) throws CoreException {
		String memberType = member.getAttribute("type");
		if (cppBasicMap().containsKey(memberType)) {
			memberType = cppBasicMap().get(memberType);
		}
		// The array wrap is applied after mapping, so a variable-array "boolean" member yields
		// ooVArrayT<ooBoolean>.
		if (isVariableArray(member)) {
			return "ooVArrayT<" + memberType + ">";
		} else {
			return memberType;
		}
	}
}
