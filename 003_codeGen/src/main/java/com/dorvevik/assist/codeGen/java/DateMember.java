/*
 * Accepts only javaDate members for Java generation, after the base check passes, and maps them to
 * java.sql.Date, or java.sql.Date[] for variable arrays. Any other type yields an "//
 * UnsupportedTimeType: ..." marker instead of a type name.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class DateMember extends Member
{
   @Override
   public boolean hasJavaType(IDomComponent pMemberNode) throws CoreException
   {
      if (!super.hasJavaType(pMemberNode)) return false;
      
      String dateTimeType = pMemberNode.getAttribute("type");
      if (dateTimeType.equals("javaDate")) return true;
      return false;
   }

   @Override
   protected String getMemberType(IDomComponent pMemberType) throws CoreException
   {
      String dateType = pMemberType.getAttribute("type");
      String returnType;
      if (dateType.equals("javaDate"))
         returnType = "java.sql.Date";
      else
         return "// UnsupportedTimeType: " + dateType;
      
      if (isVariableArray(pMemberType))
         return returnType + "[]";
      else
         return returnType;
   }
}
