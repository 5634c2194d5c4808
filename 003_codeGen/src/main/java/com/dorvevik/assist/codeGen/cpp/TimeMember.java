/*
 * Generates C++ accessor declarations for time-typed members, passing and returning values by
 * copy. A single member gets a const getter and a setter prototype, each only in the visibility
 * section that matches its own visibility attribute; other arraySize values use the base Member
 * output. getMemberType maps the type attribute to a C++ type, and needsDateTime reports true.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.MemberNameUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.CoreException;

public class TimeMember extends Member
{
   public void addMethodDeclarations(IDomComponent pMemberNode,
                                                            String shapeNamning,
                                                            String pVisibility,
                                                            OutputStreamWriter pFileOutputStream)
               throws CoreException, IOException
   {
	   if (!pMemberNode.getAttribute("arraySize").equals("1"))
	   {
	      super.addMethodDeclarations(pMemberNode,
	                                  shapeNamning,
	                                  pVisibility,
	                                  pFileOutputStream);
	      return;
	   }
	   
	   String getterVisibility = getGetterVisibility(pMemberNode);
	   String setterVisibility = getSetterVisibility(pMemberNode);
	    
	   if (getterVisibility.equals(pVisibility))
	   {
	      String memberName = pMemberNode.getAttribute("name");
	      // The getter returns the member by value, unlike the pointer and reference getters
	      // written for strings.
	      pFileOutputStream.write("      " +
	                              getMemberType(pMemberNode, null) + " " +
	                              "get" + MemberNameUtil.getCapMemberName(pMemberNode) + 
	                              "() const\n");
	      pFileOutputStream.write("      {return " + memberName +
	                              ";}\n");
	   }
	    
	   // The setter takes its argument by copy, with the same type that the getter returns.
	   if (setterVisibility.equals(pVisibility))
	   {
	      pFileOutputStream.write("      void " +
	                              "set" + MemberNameUtil.getCapMemberName(pMemberNode) + "("
	                              + getMemberType(pMemberNode, null) + " " + "value);\n");
	   }
   }   
    
   /**
    * Variable arrays wrap the element type, e.g. sqlTime becomes "ooVArrayT<ooSQLtime>". An
    * unsupported type returns its comment marker early, so the marker is never wrapped.
    */
   protected String getMemberType(IDomComponent pMemberNode,
                                  String shapeNamespace)
           throws CoreException
   {
      String timeType = pMemberNode.getAttribute("type"),
             returnType;
      if (timeType.equals("standardTime"))
         returnType = "ooTime";
      else if (timeType.equals("odmgTime"))
         returnType = "d_Time";
      else if (timeType.equals("sqlTime"))
         returnType = "ooSQLtime";
      else if (timeType.equals("nullableSqlTime"))
         returnType = "ooSQLnull_time";
      else if (timeType.equals("javaTime"))
         returnType = "ooRef(oojTime)";
      else return "// UnsupportedTimeType: " + timeType;
      
      // Wrap the type in an ooVArrayT if it is a variable array
      if (isVariableArray(pMemberNode))
         return "ooVArrayT<" + returnType + ">";
      else return returnType;
   }
    
   /**
    * Returns true for every time member, whatever its type attribute.
    */
   public boolean needsDateTime()
   {
      return true;
   }
}
