/*
 * Writes C++ relationship declarations, their accessor declarations and out-of-line bodies,
 * building every piece of type text directly from the referenced shape's namespace and name.
 * Behaviour splits on isToMany: to-many relationships get an iterator getter plus add, remove and
 * clear operations, while single ones get a getter and a setter. The declaration also carries
 * inverse, copy, delete, lock and version settings read from the member's attributes. Generated
 * bodies call ooUpdate() and then the relationship's own add_, sub_, del_ or set_ functions named
 * after the member.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.MemberNameUtil;
import com.dorvevik.assist.codeGen.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.CoreException;

public class RelationshipMember extends Member
{
    /**
     * Example: inline off, isShort off, name "parts", to-many, bidirectional with single inverse
     * "owner", copyPolicy "p", no propagation, versionPolicy "drop" gives "      ooRef(X) parts[]
     * <-> owner\n         : copy(p);\n".
     */
    @Override
    public void addMemberDeclaration(IDomComponent member,
        String currentNamespace, OutputStreamWriter output)
        throws CoreException, IOException
    {
        // add six spaces in front
        output.write("      ");

        // inlines...
        if (member.getAttribute("isInline").equals("true")) {
            output.write("inline ");
        }
        
        // now add the type of the member - relationships are never arrays,
        // but the member names have [] if they are toMany
        if (member.getAttribute("isShort").equals("true")) {
            output.write("ooShortRef(");
        } else {
            output.write("ooRef(");
        }
        
        output.write(NameSpaceUtil.getCppQualifiedName( 
        		member.getAttribute("referencedShapeNamespace"), 
        		member.getAttribute("referencedShapeName"),
        		currentNamespace) +
            ") " + member.getAttribute("name"));
            
        if (member.getAttribute("isToMany").equals("true")) {
            output.write("[]");
        }
        
        // inverse information?
        if (member.getAttribute("isBidirectional").
        	equals("true")) {
            output.write(" <-> " + member.getAttribute("inverseMemberName"));
            if (member.getAttribute("inverseIsToMany").
            	equals("true")) {
                output.write("[]");
            }
        }
        
        // now the memberInit info
        output.write("\n         : ");
        // copy(...) is always written, so the line after the colon is never empty even when no
        // other option is set.
        output.write("copy(" + member.getAttribute("copyPolicy") + ")");
        if (member.getAttribute("propagateDelete").equals("true")) {
            output.write(", delete(propagate)");
        }
        if (member.getAttribute("propagateLocks").equals("true")) {
            output.write(", lock(propagate)");
        }
        // The version clause is omitted only when versionPolicy is exactly "drop"; any other value
        // is written verbatim inside version(...).
        if (!member.getAttribute("versionPolicy").equals("drop")) {
            output.write(", version(" + member.getAttribute("versionPolicy") + ")");
        }
        
        // now add ending semicolon
        output.write(";\n");
    }
    
    /**
     * Overrides the base entirely, so needsSet, needsConst and needsRef play no part for
     * relationships.
     */
    public void addMethodDeclarations(IDomComponent member,
        String currentNamespace, String visibility, OutputStreamWriter output)
        throws CoreException, IOException
    {
        String getterVisibility = getGetterVisibility(member);
        String setterVisibility = getSetterVisibility(member);
        String memberName = member.getAttribute("name");
        String related = NameSpaceUtil.getCppQualifiedName( 
    		member.getAttribute("referencedShapeNamespace"), 
    		member.getAttribute("referencedShapeName"),
    		currentNamespace);
        if (member.getAttribute("isToMany").equals("true")) {
            if (getterVisibility.equals(visibility)) {
                // add six spaces in front
                output.write("      void get" + 
                	MemberNameUtil.getCapMemberName(member));
                // The to-many getter fills a caller-supplied iterator, and the predicate argument
                // defaults to 0; the inline body forwards both to the relationship member called
                // as a function.
                output.write("(ooItr(" + related + ")& itr, const char* predicate = 0) const\n");
                output.write("      {" + memberName + "(itr, predicate);}\n");
            }
            // addTo, removeFrom and clear are declared only in the "public" section, whatever
            // setterVisibility holds.
            if (visibility.equals("public")) {
                output.write("      void addTo" + 
                	MemberNameUtil.getCapMemberName(member) + "(const ooRef(" + related + ")& obj);\n");
                output.write("      void removeFrom" + 
                	MemberNameUtil.getCapMemberName(member) + "(const ooRef(" + related + ")& obj);\n");
                output.write("      void clear" + 
                	MemberNameUtil.getCapMemberName(member) + "();\n");
            }
        } else {
            if (getterVisibility.equals(visibility)) {
                // add six spaces in front
                output.write("      ooRef(" + related + ") get" + 
                	MemberNameUtil.getCapMemberName(member) + "() const\n");
                // The single getter returns ooRef by value from the relationship member called
                // with no arguments, and is const.
                output.write("      {return " + memberName + "();}\n");
            }
            if (setterVisibility.equals(visibility)) {
                output.write("      void set" + 
                	MemberNameUtil.getCapMemberName(member) + "(const ooRef(" + related + ")& obj);\n");
            }
        }
    }
    
    /**
     * Bodies are written for every relationship without any visibility check, and ooUpdate() is
     * emitted unconditionally rather than depending on the shape's persistentCapable attribute as
     * in the base class.
     */
    public void addMethodImplementations(IDomComponent member,
        String className, String currentNamespace, OutputStreamWriter output)
        throws CoreException, IOException
    {
        String memberName = member.getAttribute("name");
        String related = NameSpaceUtil.getCppQualifiedName( 
    		member.getAttribute("referencedShapeNamespace"), 
    		member.getAttribute("referencedShapeName"),
    		currentNamespace);
        if (member.getAttribute("isToMany").equals("true")) {
            output.write("void\n");
            output.write(className + "::addTo" + 
            	MemberNameUtil.getCapMemberName(member) + "(const ooRef(" + related + ")& obj)\n");
            output.write("{\n");
            output.write("   ooUpdate();\n");
            // add_, sub_ and del_ plus the member name are the names this code calls for adding,
            // removing and clearing entries of a to-many relationship.
            output.write("   add_" + memberName + "(obj);\n");
            output.write("}\n");
            output.write("void\n");
            output.write(className + "::removeFrom" + 
            	MemberNameUtil.getCapMemberName(member) + "(const ooRef(" + related + ")& obj)\n");
            output.write("{\n");
            output.write("   ooUpdate();\n");
            output.write("   sub_" + memberName + "(obj);\n");
            output.write("}\n");
            output.write("void\n");
            output.write(className + "::clear" + 
            	MemberNameUtil.getCapMemberName(member) + "()\n");
            output.write("{\n");
            output.write("   ooUpdate();\n");
            output.write("   del_" + memberName + "();\n");
            output.write("}\n");
        } else {
            output.write("void\n");
            output.write(className + "::set" + 
            	MemberNameUtil.getCapMemberName(member) + "(const ooRef(" + related + ")& obj)\n");
            output.write("{\n");
            output.write("   ooUpdate();\n");
            output.write("   set_" + memberName + "(obj);\n");
            output.write("}\n");
        }
    }
    
    /**
     * Same rules as RefMember: null for skipped internal targets, otherwise the qualified or bare
     * shape name.
     */
    @Override
    public String getReferencedClassName(IDomComponent member, boolean qualified, boolean ignoreInternals) throws CoreException
    {
        if (ignoreInternals && member.getAttribute("referencedIsInternal").
        	equals("true")) {
            return null;
        }
        if (qualified) {
        	return NameSpaceUtil.getCppQualifiedName(
        	    member.getAttribute("referencedShapeNamespace"), 
        		member.getAttribute("referencedShapeName"), "");  
        }
        return member.getAttribute("referencedShapeName");
    }
    
    /**
     * Returns null; the declaration, accessor and implementation writers above all build the type
     * text themselves.
     */
    @Override
    protected String getMemberType(IDomComponent member, String currentNamespace) throws CoreException
    {
        return null;
    }   
}
