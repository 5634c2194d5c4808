/*
 * Builds the type label for an embedded member from its embeddedShapeName and arraySize
 * attributes.
 */
package com.dorvevik.assist.schema.presentation.member;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class EmbeddedPresentation extends MemberPresentation
{
    public EmbeddedPresentation()
    {
    }

    public String getTypeName(IDomComponent aMember) throws CoreException
    {
        // A value of exactly "true" picks the variable-array label. Any other value picks the
        // plain embedded label, with the same two arguments.
        if (aMember.getAttribute("isVariableArray").equals("true"))
        {
            return MemberTypeNameUtil.getVArrayOfEmbeddedTypeName
                (aMember.getAttribute("embeddedShapeName"), 
                 aMember.getAttribute("arraySize"));
        }
        else
            return MemberTypeNameUtil.getEmbeddedTypeName
                (aMember.getAttribute("embeddedShapeName"), 
                 aMember.getAttribute("arraySize"));
    }
}
