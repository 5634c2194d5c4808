/*
 * Models a predicate attribute for an array-typed member, built on the reference attribute so that
 * it inherits the member's type string, referenced shape and child lookup. It always reports
 * itself as an array and behaves as a collection until the path is completely subscripted; after
 * that, its type becomes the member type code. That code comes from smBasicTypeMap only when no
 * type name is given. With a type name, the code stays NONE and the name instead drives how
 * getLocalName renders the path.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.editors.ROComboBoxCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class JArrayAttribute extends RefAttribute
    {
    private IDomComponent mMember;
    private String mTypeName;
    private int mMemberTypeCode = NONE;
    private int mMemberActualType = NONE;
    
    
    public JArrayAttribute(String inName, Attribute inPrevious, boolean inIsUnique, String inTypeName, long inArrayIndex, IDomComponent inMember) throws CoreException
        {
        // An empty class name is passed up, so classInPath compares this attribute's class as "".
        super("", inName, inPrevious, inIsUnique, inArrayIndex, inMember);
        mMember = inMember;
        if(inTypeName != null)
            mTypeName = inTypeName;
        else
            {
            // The member's type string, read by the super constructor, is looked up in the basic
            // type map; a null or unknown type leaves the code at NONE.
            if(mMemberType == null)
                mMemberTypeCode = NONE;
            else if(smBasicTypeMap.get(mMemberType) != null)
                mMemberTypeCode = smBasicTypeMap.get(mMemberType);
            }
        }

    public JArrayAttribute(String inName, Attribute inPrevious, boolean inIsUnique, String inTypeName, IDomComponent inMember) throws CoreException
        {
        this(inName, inPrevious, inIsUnique, inTypeName, -1, inMember);
        }
    
    @Override
    public IPredicateElement duplicate() throws CoreException
        {
        return new JArrayAttribute(getLocalName(true), getPrevious(), isUnique(), mTypeName, mArrayIndex, mMember);
        }

    @Override
    public String getPredicateText() throws CoreException
        {
        // A trailing asterisk is dropped from the predicate text, so a name "items*" yields
        // "items".
        if(getName().endsWith("*"))
            return getName().substring(0, getName().length()-1);
        else
            return getName();
        }

    @Override
    public long getMaxArrayIndexValue()
        {
        return 0;
        }

    @Override
    public int getType()
        {
        if(isCompletelySubscripted())
            return getMemberType();
        else
            return COLLECTION;
        }

    public String getMemberTypeString()
        {
        return mMemberType;
        }

    @Override
    public int getMemberType()
        {
        return mMemberTypeCode;
        }

    public void setMemberActualType(int inActualMemberType)
        {
        mMemberActualType = inActualMemberType;
        }

    public int getMemberActualType()
        {
        return mMemberActualType;
        }

    @Override
    public boolean isArray()
        {
        return true;
        }

    @Override
    public String getLocalName(boolean raw) throws CoreException
        {
        if(!raw)
            {
            // A "Character" type name always renders with empty brackets, even when an index is
            // set. Otherwise an index of 3 on "codes" renders "codes[3]", and -1 leaves the bare
            // name.
            if (mTypeName != null && mTypeName.equals("Character"))
                return mLocalName + "[]";
            if(getArrayIndex() > -1)
                return mLocalName + '[' + Long.toString(getArrayIndex()) + ']';
            }
        return mLocalName;
        }
    
    @Override
    public String getDescription()
        {
        if(isCompletelySubscripted())
            return getMemberDescription();
        else
            return getDisplayedDescription();
        }
    
    public String getDisplayedDescription()
        {
        if(mMemberType != null && mMemberType.length() > 0)
            return MemberTypeNameUtil.getJArrayTypeName(mMemberType);
        else
            return "JArray attribute";
        }
    
    private String getMemberDescription()
        {
        if(mMemberType != null && mMemberType.length() > 0)
            {
            return mMemberType;
            }
        else if(mReferencedClassName != null && mReferencedClassName.length() > 0)
            return mReferencedClassName;
        else
            return "";
        }
    
    @Override
    public boolean isRefCollection()
        {
        Attribute previous = getPrevious();
        // Collection status follows the preceding reference attribute when there is one, and falls
        // back to this attribute's own collection flag otherwise.
        if(previous instanceof RefAttribute)
            return ((RefAttribute)previous).isRefCollection();
        else
            return super.isRefCollection();
        }

    @Override
    public boolean hasChildren()
        {
        // A positive member type code from the basic type map means the elements offer no child
        // attributes; otherwise the reference attribute's depth limit decides.
        if(mMemberTypeCode > 0)
            return false;
        else
            return super.hasChildren();
        }
    
    @Override
    public String[] getOperatorComboOptions()
        {
        return ROComboBoxCellEditor.SET_OPTIONS;
        }
    
    }
