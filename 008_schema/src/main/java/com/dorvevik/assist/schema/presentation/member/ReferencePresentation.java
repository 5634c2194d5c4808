/*
 * Builds the type label for a reference member. It passes the referenced class, arraySize, and
 * whether isShort is exactly "true" to the shared helper.
 */
package com.dorvevik.assist.schema.presentation.member;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class ReferencePresentation extends MemberPresentation
{
    public ReferencePresentation()
    {
    }

    public String getTypeName(IDomComponent aMember) throws CoreException
    {
        // The variable-array form takes the class straight from the referencedClass attribute. The
        // plain form instead rebuilds it from the namespace and name attributes.
        if (aMember.getAttribute("isVariableArray").equals("true"))
        {
            return MemberTypeNameUtil.getVArrayOfRefTypeName
                (aMember.getAttribute("referencedClass"), 
                aMember.getAttribute("arraySize"),
                aMember.getAttribute("isShort").equals("true"));
        }
        else
        {
            String referencedShapeNamespace = aMember
                .getAttribute("referencedShapeNamespace");

            String referencedShapeName = aMember
                .getAttribute("referencedShapeName");

            // Joins the namespace and shape name read above into one qualified name, used in place
            // of referencedClass.
            String referencedClass = NameSpaceUtil.getQualifiedName
                (referencedShapeNamespace, referencedShapeName);

            return MemberTypeNameUtil.getRefTypeName
                (referencedClass,
                aMember.getAttribute("arraySize"),
                aMember.getAttribute("isShort").equals("true"));
        }
    }
}
