/*
 * Shared base for member presentations. It labels a member as its name followed by the subclass's
 * getTypeName in parentheses. It also decides when the variable-array flag may be edited.
 * Subclasses supply getTypeName and may override the settable hooks. isVArrayIsSettable checks
 * isVArrayIsSettableEver before reading any attributes.
 */
package com.dorvevik.assist.schema.presentation.member;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public abstract class MemberPresentation extends FixedImageModelComponentPresentation
                                        implements IMemberPresentation
{
    public String getLabelText(IModelComponent aModelComponent)
    {
        IDomComponent member = (IDomComponent)aModelComponent;
        try
        {
            String memberName = member.getAttribute("name");
            return memberName + " (" + getTypeName(member) + ")";
        }
        catch (CoreException e)
        {
            // A failed attribute or type-name read gives an empty label instead of an exception in
            // the viewer.
            return "";
        }
    }

    public boolean isSortable()
    {
        return false;
    }

    public boolean showAllChildren()
    {
        return true;
    }

    public boolean supportsPrevious()
    {
        return true;
    }

    public boolean arraySizeIsSettable()
    {
        return true;
    }

    public boolean isVArrayIsSettable(IDomComponent aProxy)
    {
        if (!isVArrayIsSettableEver()) return false;

        // Not settable for an existing (old) shape.
        try
        {
            if (aProxy.getAttribute("isNew").equals("false")) return false;
            // Editable only for a new shape whose isProposed is not "false". For example, isNew
            // "true" with isProposed "true" gives true, and isProposed "false" gives false.
            if (!aProxy.getAttribute("isProposed").equals("false")) return true;
        }
        catch (CoreException e)
        {
        }
        // Also reached when an attribute read throws, so a failure counts as not settable.
        return false;
    }

    public boolean isVArrayIsSettableEver()
    {
        return true;
    }
}
