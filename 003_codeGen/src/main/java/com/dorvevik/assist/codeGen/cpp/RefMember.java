/*
 * Produces the C++ type for a member that points at another shape, choosing ooShortRef or ooRef by
 * the isShort attribute and wrapping it in ooVArrayT for variable arrays. Because needsRef is
 * always true, the base accessors pass and return these references with &.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class RefMember extends Member
{
    /**
     * Returns null when internals are skipped and the target is internal; otherwise the name
     * qualified against an empty namespace, or the bare shape name when qualified is false.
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
    
    protected String getMemberType(IDomComponent member, String currentNamespace) throws CoreException
    {        
        String ns = member.getAttribute("referencedShapeNamespace");
        String clazz = member.getAttribute("referencedShapeName");
        String referenced = NameSpaceUtil.getCppQualifiedName(ns, clazz, currentNamespace);

        String ref;
        // Only isShort exactly "true" selects ooShortRef; every other value falls through to
        // ooRef.
        if (member.getAttribute("isShort").equals("true")) {
            ref = "ooShortRef(" + referenced + ")";
        } else {
            ref = "ooRef(" + referenced + ")";
        }

        if (isVariableArray(member)) {
            return "ooVArrayT<" + ref + ">";
        }
        return ref;
    }
    
    /**
     * For a single reference the getter becomes "const ooRef(X)& getX() const"; for a variable
     * array const is dropped so "ooVArrayT<ooRef(X)>& getX()" can be modified, and no setter is
     * written.
     */
    @Override
    protected boolean needsConst(IDomComponent member) throws CoreException
    {
        return !isVariableArray(member);
    }
        
    @Override
    protected boolean needsRef(IDomComponent member) throws CoreException
    {
        return true;
    }   
}
