/*
 * Handles time members. Only single-element members of type javaTime have a Java type, and for
 * these getMemberType returns java.sql.Time, with "[]" appended for variable arrays.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * This class is used for generating java.sql.Time members.
 * 
 */
public class TimeMember extends Member
{
  public boolean hasJavaType(IDomComponent member) throws CoreException
  {
    if(!super.hasJavaType(member))
    {
      return false;
    }

    String dateTimeType = member.getAttribute("type");
    if(dateTimeType.equals("javaTime"))
    {
      return true;
    }

    return false;
  }

  protected String getMemberType(IDomComponent member)
    throws CoreException
  {
    String timeType = member.getAttribute("type");
    if(timeType.equals("javaTime"))
    {
      String returnType = "java.sql.Time";
      if(isVariableArray(member))
      {
        return returnType + "[]";
      }
      else
      {
        return returnType;
      }
    }
    
    // For any other type, a comment text is returned instead of a type name; hasJavaType is false
    // for those members.
    return "// UnsupportedTimeType: " + timeType;
  }
}
