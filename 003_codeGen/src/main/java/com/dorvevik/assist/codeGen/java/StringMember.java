/*
 * Maps every string member to Java String. A member counts as having a Java type only when it is
 * single-element, not a variable array, and of type vString, utf8String or utf16String.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class StringMember extends Member
{
  public boolean hasJavaType(IDomComponent member) throws CoreException
  {
    if(!super.hasJavaType(member))
    {
      return false;
    }

    // We don't do arrays for string.
    if(isVariableArray(member))
    {
      return false;
    }

    // Any other type value yields false.
    String stringType = member.getAttribute("type");
    if (stringType.equals("vString"))
    	return true;
    if (stringType.equals("utf8String"))
    	return true;
    if (stringType.equals("utf16String"))
    	return true;
    return false;
  	
  }

  protected String getMemberType(IDomComponent member) throws CoreException
  {
    // All string types map to String.
    return "String";
  }
}
