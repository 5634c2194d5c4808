/*
 * Builds the type label for a basic-typed member from its type and arraySize attributes.
 */
package com.dorvevik.assist.schema.presentation.member;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class BasicPresentation extends MemberPresentation
{
    public BasicPresentation()
    {
    }

    public String getTypeName(IDomComponent aMember) throws CoreException
    {
        // Only the exact string "true" selects the variable-array form. Any other value falls
        // through to the plain form.
        if (aMember.getAttribute("isVariableArray").equals("true"))
        {
            return MemberTypeNameUtil.getVArrayOfBasicTypeName
                (aMember.getAttribute("type"), aMember.getAttribute("arraySize"));
        }
        else
            return MemberTypeNameUtil.getBasicTypeName
                (aMember.getAttribute("type"), aMember.getAttribute("arraySize"));
    }
}
