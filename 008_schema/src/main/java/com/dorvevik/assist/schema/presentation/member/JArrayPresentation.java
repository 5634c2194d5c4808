/*
 * Labels a member by its type attribute alone, ignoring any array size.
 */
package com.dorvevik.assist.schema.presentation.member;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class JArrayPresentation extends MemberPresentation
{
    public JArrayPresentation()
    {
    }

    public String getTypeName(IDomComponent aMember) throws CoreException
    {
        return MemberTypeNameUtil.getJArrayTypeName
            (aMember.getAttribute("type"));
    }

    /**
     * Disabling the "ever" hook below also makes the inherited isVArrayIsSettable return false for
     * every member.
     */
    public boolean arraySizeIsSettable()
    {
        return false;
    }

    public boolean isVArrayIsSettableEver()
    {
        return false;
    }
}
