/*
 * Base for generators that turn one member node of the DOM model into Java source text written to
 * a writer. getMember returns a shared generator instance for a member-type name. The caller then
 * asks that instance for the field declaration, getter and setter, any static declaration and the
 * imports it needs. Subclasses supply the Java type text through getMemberType, and may drop the
 * setter or narrow which members have a Java type.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.codeGen.MemberNameUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;

public abstract class Member
{
  /**
   * Fills the table on the first call, then returns the shared instance for the name, or null for
   * a name not in the table. StringMember and Utf8StringMember both map to StringMember
   * generators.
   */
  public static Member getMember(String memberType)
  {
    if(smMembers == null)
    {
      smMembers = new HashMap<String, Member>();
      smMembers.put("BasicMember", new BasicMember());
      smMembers.put("RefMember", new RefMember());
      smMembers.put("StringMember", new StringMember());
      smMembers.put("Utf8StringMember", new StringMember());
      smMembers.put("JArrayMember", new JArrayMember());
      smMembers.put("RelationshipMember", new RelationshipMember());
      smMembers.put("DateTimeMember", new DateTimeMember());
      smMembers.put("DateMember", new DateMember());
      smMembers.put("TimeMember", new TimeMember());
    }

    return smMembers.get(memberType);
  }

  public String getReferencedClassName(IDomComponent member) throws CoreException
  {
    return null;
  }

  public String getReferencedClassNameSpace(IDomComponent member) throws CoreException
  {
    return null;
  }

  public void addMemberDeclaration(IDomComponent member, OutputStreamWriter output) 
    throws CoreException, IOException
  {
    output.write("  " + member.getAttribute("visibility") + " " + getMemberType(member) + " " + 
      member.getAttribute("name") + ";\n");
  }

  public void addMethods(IDomComponent member, OutputStreamWriter output) 
    throws CoreException, IOException
  {
    StringBuffer sb = new StringBuffer();

    // Add getter.
    sb.append("  ");
    // A null or empty getterVisibility falls back to public, and setterVisibility below follows
    // the same rule.
    String visibility = member.getSetAttribute("getterVisibility");
    if(visibility != null && visibility.length() > 0)
    {
      sb.append(visibility);
    }
    else
    {
      sb.append("public");
    }
    sb.append(" " + getMemberType(member) + " get" + MemberNameUtil.getCapMemberName(member) + "()\n");
    sb.append("  {\n");
    // Generated getters call fetch() before reading the field and generated setters call
    // markModified() before writing it, so the target class must supply both methods.
    sb.append("    fetch();\n");
    sb.append("    return " + member.getAttribute("name") + ";\n");
    sb.append("  }\n");

    // Add setter.
    if(needsSet())
    {
      sb.append("  ");
      visibility = member.getSetAttribute("setterVisibility");
      if(visibility != null && visibility.length() > 0)
      {
        sb.append(visibility);
      }
      else
      {
        sb.append("public");
      }
      sb.append(" void set" + MemberNameUtil.getCapMemberName(member) + "(" + 
        getMemberType(member) + " value)\n");
      sb.append("  {\n");
      sb.append("    markModified();\n");
      sb.append("    this." + member.getAttribute("name") + " = value;\n");
      sb.append("  }\n");
    }

    output.write(sb.toString());
  }

  public void addObjyImports(IDomComponent member, TreeSet<String> objyImports)
    throws CoreException
  {
  }

  public void addStaticDeclaration(IDomComponent member, OutputStreamWriter output) 
    throws CoreException, IOException
  {
  }

  protected abstract String getMemberType(IDomComponent member) throws CoreException;

  protected boolean needsSet()
  {
    return true;
  }

  protected boolean isVariableArray(IDomComponent member) throws CoreException
  {
    return member.getAttribute("isVariableArray").equals("true");
  }

  public boolean hasJavaType(IDomComponent member) throws CoreException
  {
    // Only members whose arraySize is exactly "1" qualify; StringMember and TimeMember add further
    // checks on top of this.
    return member.getAttribute("arraySize").equals("1");
  }

  static private HashMap<String, Member> smMembers;
}
