/*
 * Generates code for relationship members. The field type is ToManyRelationship or
 * ToOneRelationship, and only a getter is produced. A static factory method describes the
 * relationship's cardinality, destination class, inverse, copy and version policies, propagation
 * flags and storage mode. addObjyImports collects the Relationship base type plus the matching
 * to-one or to-many class and cardinality class, so that the field and the factory compile.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.codeGen.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;

public class RelationshipMember extends Member
{
  public String getReferencedClassName(IDomComponent member) throws CoreException
  {
    return member.getAttribute("referencedShapeName");
  }

  public String getReferencedClassNameSpace(IDomComponent member) throws CoreException
  {
    return member.getAttribute("referencedShapeNamespace");
  }

  public void addObjyImports(IDomComponent member, TreeSet<String> objyImports)
    throws CoreException
  {
    // Two flags choose the imports: isToMany picks ToMany or ToOne, then inverseIsToMany picks the
    // pair name. For example, isToMany true with inverseIsToMany false gives OneToMany.
    objyImports.add("com.dorvevik.db.app.Relationship");

    if(member.getAttribute("isToMany").equals("true"))
    {
      objyImports.add("com.dorvevik.db.app.ToManyRelationship");

      if(member.getAttribute("inverseIsToMany").equals("true"))
      {
        objyImports.add("com.dorvevik.db.app.ManyToMany");
      }
      else
      {
        objyImports.add("com.dorvevik.db.app.OneToMany");
      }
    }
    else
    {
      objyImports.add("com.dorvevik.db.app.ToOneRelationship");

      if(member.getAttribute("inverseIsToMany").equals("true"))
      {
        objyImports.add("com.dorvevik.db.app.ManyToOne");
      }
      else
      {
        objyImports.add("com.dorvevik.db.app.OneToOne");
      }
    }
  }

  public void addStaticDeclaration(IDomComponent member, OutputStreamWriter output) 
    throws CoreException, IOException
  {
    // Add static relationship method.
    String type;
    // Uses the same four-way choice as addObjyImports, so the class named here matches the import
    // added there.
    if(member.getAttribute("isToMany").equals("true"))
    {
      if(member.getAttribute("inverseIsToMany").equals("true"))
      {
        type = "ManyToMany";
      }
      else
      {
        type = "OneToMany";
      }
    }
    else
    {
      if(member.getAttribute("inverseIsToMany").equals("true"))
      {
        type = "ManyToOne";
      }
      else
      {
        type = "OneToOne";
      }
    }

    // For a member named "owner" with a to-one inverse, this writes "public static OneToOne
    // owner_Relationship()", which returns a new instance built from eight positional arguments in
    // the order below.
    output.write("  public static " + type + " " + member.getAttribute("name") + "_Relationship()\n");
    output.write("  {\n");
    output.write("    return new " + type + "( \n");
    output.write("      \"" + member.getAttribute("name") + "\", // Relationship field\n");
    String qualifiedType = NameSpaceUtil.getJavaQualifiedName(
      getReferencedClassNameSpace(member), getReferencedClassName(member));
    output.write("      \"" + qualifiedType + "\", // Destination class\n");

    String inverseMemberName = member.getAttribute("inverseMemberName");
    // The placeholder "<UNKNOWN>" becomes a literal null argument instead of a quoted name.
    if(inverseMemberName.equals("<UNKNOWN>"))
    {
      output.write("      null, // Inverse relationship\n");
    }
    else
    {
      output.write("      \"" + inverseMemberName + "\", // Inverse relationship\n");
    }

    String copyPolicy;
    // Any copyPolicy other than "drop" or "copy", including an empty one, falls back to COPY_MOVE;
    // versionPolicy below maps the same way.
    if(member.getAttribute("copyPolicy").equals("drop"))
    {
      copyPolicy = "Relationship.COPY_DELETE";
    }
    else if(member.getAttribute("copyPolicy").equals("copy"))
    {
      copyPolicy = "Relationship.COPY_COPY";
    }
    else
    {
      copyPolicy = "Relationship.COPY_MOVE";
    }
    output.write("      " + copyPolicy + ", // Copying behavior\n");

    String versionPolicy;
    if(member.getAttribute("versionPolicy").equals("drop"))
    {
      versionPolicy = "Relationship.VERSION_DELETE";
    }
    else if(member.getAttribute("versionPolicy").equals("copy"))
    {
      versionPolicy = "Relationship.VERSION_COPY";
    }
    else
    {
      versionPolicy = "Relationship.VERSION_MOVE";
    }
    output.write("      " + versionPolicy + ", // Copying behavior\n");

    // These two attribute values are inserted unquoted, as raw Java expressions, unlike the quoted
    // names above.
    output.write("      " + member.getAttribute("propagateDelete") + ", // Delete propagation\n");
    output.write("      " + member.getAttribute("propagateLocks") + ", // Lock propagation\n");

    String inline;
    // isShort matters only when isInline is true; a relationship that is not inline is always
    // INLINE_NONE.
    if(member.getAttribute("isInline").equals("true"))
    {
      if(member.getAttribute("isShort").equals("true"))
      {
        inline = "Relationship.INLINE_SHORT";
      }
      else
      {
        inline = "Relationship.INLINE_LONG";
      }
    }
    else
    {
      inline = "Relationship.INLINE_NONE";
    }
    output.write("      " + inline + "); //Storage mode\n");
    output.write("  }\n");
  }

  protected String getMemberType(IDomComponent member) throws CoreException
  {
    return member.getAttribute("isToMany").equals("true") ? "ToManyRelationship" : "ToOneRelationship";
  }

  /**
   * Turning off the setter means addMethods emits only the getter for relationship fields.
   */
  protected boolean needsSet()
  {
    return false;
  }
}
