/*
 * Labels a date member by passing the whole member and a fixed 1 to the shared type-name helper.
 * Everything else is inherited.
 */
package com.dorvevik.assist.schema.presentation.member;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class DateMemberPresentation extends MemberPresentation
{
    public String getTypeName(IDomComponent aMember) throws CoreException
    {
        return MemberTypeNameUtil.getDateTypeName
            (aMember, 1);
    }
}
