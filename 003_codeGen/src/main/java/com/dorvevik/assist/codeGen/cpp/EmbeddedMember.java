/*
 * Produces the C++ type for a member that embeds another shape by value, built from the shape's
 * namespace and name attributes and wrapped in ooVArrayT when the member is a variable array.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class EmbeddedMember extends Member
{
    @Override
	public String getEmbeddedClassName(IDomComponent member, boolean ignoreInternals) throws CoreException
    {
        // Returns null only when the caller asks to skip internals and embeddedIsInternal is
        // exactly "true"; otherwise the name is qualified against an empty current namespace.
        if (ignoreInternals && member.getAttribute("embeddedIsInternal").
        	equals("true")) {
            return null;
        }
        return NameSpaceUtil.getCppQualifiedName(
        	member.getAttribute("embeddedShapeNamespace"), 
        	member.getAttribute("embeddedShapeName"), ""); 
    }
    
    protected String getMemberType(IDomComponent member, String currentNamespace) throws CoreException
    {
        String ns = member.getAttribute("embeddedShapeNamespace");
        String clazz = member.getAttribute("embeddedShapeName");
        // Unlike getEmbeddedClassName, this qualifies the name relative to the caller's current
        // namespace.
        String name = NameSpaceUtil.getCppQualifiedName(ns, clazz, currentNamespace);
    
        if (isVariableArray(member)) {
            return "ooVArrayT<" + name + ">";
        }
        return name;
    }
    
    @Override
	public boolean embeddedIsInternal(IDomComponent member) throws CoreException
    {
        return member.getAttribute("embeddedIsInternal").equals("true");
    }    
}
