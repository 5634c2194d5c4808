/*
 * Accepts javaDate and javaTimestamp members for Java generation, after the base check passes, and
 * maps them to java.sql.Date and java.sql.Timestamp. Variable arrays get "[]" appended, e.g. a
 * variable array of javaTimestamp becomes "java.sql.Timestamp[]". Other types return an
 * unsupported marker before the array check.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class DateTimeMember extends Member
{
   @Override
   public boolean hasJavaType(IDomComponent pMemberNode) throws CoreException
   {
      if (!super.hasJavaType(pMemberNode)) return false;
      
      String dateTimeType = pMemberNode.getAttribute("type");
      if (dateTimeType.equals("javaDate") || dateTimeType.equals("javaTimestamp"))
         return true;
      return false;
   }

   @Override
   protected String getMemberType(IDomComponent pMemberType) throws CoreException
   {
      String returnType,
             dateTimeType = pMemberType.getAttribute("type");
      if (dateTimeType.equals("javaDate"))
         returnType = "java.sql.Date";
      else if (dateTimeType.equals("javaTimestamp"))
         returnType = "java.sql.Timestamp";
      else return "// UnsupportedDateTimeType: " + dateTimeType;

     if (isVariableArray(pMemberType))
         return returnType + "[]";
      else
         return returnType;
   }
}
