/*
 * Models a to-many relationship as a reference attribute that stays a collection of references
 * until the path is completely subscripted. It reuses the reference attribute's member parsing and
 * child lookup but overrides the description, the type and the operators. It reads the data value
 * as the size attribute of the data component.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.editors.ROComboBoxCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class ToManyAttribute extends RefAttribute
    {
    public ToManyAttribute(String inClassName, String inName, Attribute inPrevious, boolean inIsUnique, long inArrayIndex, IDomComponent inMember)
        throws CoreException
        {
        super(inClassName, inName, inPrevious, inIsUnique, inArrayIndex, inMember);
        // Set after the super constructor, which derives the flag from member attributes, so this
        // override holds whatever those attributes say; the super constructor also sees isArray as
        // false here.
        mIsCollection = true;
        }

    public ToManyAttribute(String inClassName, String inName, Attribute inPrevious, boolean inIsUnique, IDomComponent inMember)
        throws CoreException
        {
        this(inClassName, inName, inPrevious, inIsUnique, -1, inMember);
        }

    @Override
    public IPredicateElement duplicate() throws CoreException
        {
        // Unlike the reference attribute's duplicate, this rebuilds from the class name and the
        // member, so the copy re-reads every member attribute.
        return new ToManyAttribute(getClassName(), getLocalName(true), getPrevious(), isUnique(), getArrayIndex(), getMember());
        }

    @Override
    public String getDescription()
        {
        if(isCompletelySubscripted())
            {
            return MemberTypeNameUtil.getRefTypeName(mReferencedType, mArraySize, mIsShort);
            }
        else
            {
            return MemberTypeNameUtil.getRelationshipTypeName(mReferencedType, true);
            }
        }
    
    @Override
    public int getType()
        {
        if(isCompletelySubscripted())
            return REFERENCE;
        return COLLECTION;
        }
    
    @Override
    public boolean isArray()
        {
        return false;
        }
    
    @Override
    public int getMemberType()
        {
        return REFERENCE;
        }
    
    @Override
    public String getSeparator()
        {
        return ".";
        }
    
    @Override
    protected String getDataValue(IDomComponent inDataMember, boolean inUseNativeValue) throws CoreException
        {
        if(inDataMember != null)
            {
            try
                {
                // The value is the data component's size attribute; a missing data member or a
                // failed read yields an empty string.
                return inDataMember.getAttribute("size");
                }
            catch (CoreException e)
                {
                e.printStackTrace();
                return "";
                }
            }
        return "";
        }
    
    @Override
    protected void setDataValue(IDomComponent inDataMember, String inNewValue) throws CoreException
        {
        }
    
    @Override
    public String[] getOperatorComboOptions()
        {
        return ROComboBoxCellEditor.SET_OPTIONS;
        }
    }
