/*
 * Contract for member presentations: a member's type label, and whether its array size and
 * variable-array flag may be edited, per member or at all.
 */
package com.dorvevik.assist.schema.presentation.member;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public interface IMemberPresentation
{
    public String getTypeName(IDomComponent aMember) throws CoreException;

    public boolean arraySizeIsSettable();

    public boolean isVArrayIsSettable(IDomComponent aMember);

    public boolean isVArrayIsSettableEver();
}
