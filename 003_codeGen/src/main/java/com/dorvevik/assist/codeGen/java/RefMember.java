package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class RefMember extends Member
{
  public String getReferencedClassName(IDomComponent member) throws CoreException
  {
    return getMemberType(member);
  }

  /**
   * oojDate and oojTime shapes become Date and Time. getReferencedClassNameSpace maps the same two
   * names to java.util and java.sql, so the two methods must change together.
   */
  protected String getMemberType(IDomComponent member) throws CoreException
  {
    String type = member.getAttribute("referencedShapeName");
    if(type.equals("oojDate"))
    {
      type = "Date";
    }
    else if(type.equals("oojTime"))
    {
      type = "Time";
    }

    // For example, a variable array of oojDate gives "Date[]".
    if(isVariableArray(member))
    {
      return type + "[]";
    }
    else
    {
      return type;
    }
  }

  public String getReferencedClassNameSpace(IDomComponent member) throws CoreException
  {
    String type = member.getAttribute("referencedShapeName");
    if(type.equals("oojDate"))
    {
      return "java.util";
    }
    else if(type.equals("oojTime"))
    {
      return "java.sql";
    }
    else
    {
      return member.getAttribute("referencedShapeNamespace");
    }
  }
}
