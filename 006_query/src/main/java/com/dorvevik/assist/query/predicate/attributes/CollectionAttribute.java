/*
 * Represents a multi-valued member, either a to-many reference or a collection of basic values, as
 * a predicate attribute. It builds on RefAttribute, passing an empty class name, and caches a
 * basic element type code when no explicit type name is given. Until the attribute is fully
 * subscripted, it reports COLLECTION and offers only set operators. Once subscripted, it reports
 * and describes the element type. Duplicating it clones the whole previous chain, so the copy can
 * be edited without touching the original's parents.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.editors.ROComboBoxCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

/* ---------------------------------------------------------------------------------
 * CollectionAttribute - represents the collections that have certain type. 
 * All the members of the container need to be of that same type.
 * ---------------------------------------------------------------------------------
 */

public class CollectionAttribute extends RefAttribute
{
	/**
	 * The member component is kept so duplicate can rebuild an equivalent attribute. Copies share
	 * this component.
	 */
	private IDomComponent mMember;	
	/**
	 * Explicit element type name. When it is set, the constructor leaves mMemberTypeCode at NONE.
	 * The exact value "Character" changes how getLocalName renders.
	 */
	private String mTypeName;
	/**
	 * Basic element type code looked up from the inherited mMemberType. getMemberType,
	 * getDisplayedDescription and hasChildren all test it.
	 */
	private int mMemberTypeCode = IPredicateElement.NONE; 
	
	/**
	 * This is only stored and returned by the accessor pair below. Nothing else in this class
	 * reads it.
	 */
	private int mMemberActualType = IPredicateElement.NONE;

	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public CollectionAttribute(String name, Attribute previous, boolean isUnique, 
			String typeName, long arrayIndex, IDomComponent member) throws CoreException
	{
		// An empty class name is passed to RefAttribute, since a collection attribute is not tied
		// to an owning class name here.
		super("", name, previous, isUnique, arrayIndex, member);
		mMember = member;
		// The cases are chosen in order. A given typeName wins. Otherwise a null inherited member
		// type gives NONE, and a member type found in smBasicTypeMap gives that code. An unmapped
		// name keeps the NONE default.
		if (typeName != null)
			mTypeName = typeName;
		else if (mMemberType == null)
			mMemberTypeCode = IPredicateElement.NONE;
		else if (smBasicTypeMap.get(mMemberType) != null)
			mMemberTypeCode = smBasicTypeMap.get(mMemberType);
	}
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public CollectionAttribute(String name, Attribute previous, boolean isUnique, String typeName, IDomComponent member) throws CoreException
	{
		this(name, previous, isUnique, typeName, -1, member);
	}

	/* ---------------------------------------------------------------------------- 
	 * duplicate
	 * ---------------------------------------------------------------------------- */
	@Override
	public Attribute duplicate() throws CoreException
	{
		// When there is a previous attribute, it is duplicated first, recursively, so the whole
		// ancestor chain is copied. A root attribute is rebuilt with a null previous.
		Attribute prevDuplicate = null;
		Attribute previous = getPrevious();
		if (previous != null)
		{
			IPredicateElement dupOfPrevious = ((IPredicateElement)previous).duplicate();
			prevDuplicate = (Attribute)dupOfPrevious;
			return new CollectionAttribute(getLocalName(true), prevDuplicate,
					isUnique(), mTypeName, mArrayIndex, mMember);
		}
		else
			return new CollectionAttribute(getLocalName(true), previous,
					isUnique(), mTypeName, mArrayIndex, mMember);
	}

	/* ---------------------------------------------------------------------------- 
	 * getPredicateText - differs from getExpressionText because no array index should
	 * be added
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getPredicateText() throws CoreException
	{
		// What we're really interested here is to fix the name, in case "*" is attached
		if (getName().endsWith("*"))
			return getName().substring(0, getName().length()-1);
		else
			return getName();
	}

	

	/* ---------------------------------------------------------------------------- 
	 * getMaxArrayIndexValue
	 * ---------------------------------------------------------------------------- */
	@Override
	public long getMaxArrayIndexValue() 
	{
		// A collection has no fixed bound to index against, so 0 is reported.
		return 0;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getType
	 * ---------------------------------------------------------------------------- */
	@Override
	public int getType() 
	{
		// A fully subscripted collection acts as one element, so it takes the element's type code.
		if (isCompletelySubscripted())
			return getMemberType();
		
		return IPredicateElement.COLLECTION;
	}
	
	public String getMemberTypeString()
	{
		return mMemberType;
	}

	/* ---------------------------------------------------------------------------- 
	 * getMemberType
	 * ---------------------------------------------------------------------------- */
	@Override
	public int getMemberType() 
	{
		// A nonzero cached code wins. Otherwise the inherited RefAttribute logic decides.
		if (mMemberTypeCode != 0)
			return mMemberTypeCode;
		
		return super.getMemberType();
	}

	/**
	 * Setter for mMemberActualType. It has no effect inside this class.
	 */
	public void setMemberActualType(int type)
	{
		mMemberActualType = type;
	}
	
	public int getMemberActualType()
	{
		return mMemberActualType;
	}

	/* ---------------------------------------------------------------------------- 
	 * isArray
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isArray()
	{
		// A collection is reported as not an array. Array-style subscript handling is left to its
		// element type.
		return false;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getLocalName
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getLocalName(boolean raw) throws CoreException
	{
		// Only the exact name "Character" forces "name[]", and it does so even when raw is
		// requested. Every other case uses RefAttribute's naming.
		if (mTypeName != null )
		{
			if (mTypeName.equals("Character"))
				return mLocalName + "[]";
		}
		
		return super.getLocalName(raw);
	}

	/* ---------------------------------------------------------------------------- 
	 * getDescription
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getDescription()
	{
		// description to use at bottom part (when edit column is used)
		if (isCompletelySubscripted())
		{
			// this case is same as when the array is rolled out and iterated
			if (mReferencedClassName != null && mReferencedClassName.length()>0)
			{
				// means reference is set
				return mReferencedClassName;  
			}
			else
			{
				// With no referenced class, the description comes from the data type registered
				// for getType(), which here is the element type code.
				return ooQDataType.get(getType()).getDescription();
			}
		}
		
		
		// description to use at top part (when edit column is not used but operator is used)
		return getDisplayedDescription();
	}	
	
	/* ---------------------------------------------------------------------------- 
	 * getDisplayedDescription
	 * ---------------------------------------------------------------------------- */
	public String getDisplayedDescription()
	{
		// this is shown in the top part of text box
		if (mMemberType != null && mMemberType.length() >0)
		{
			// The priority is member type string, then referenced class, then a positive type
			// code, then a generic fallback. For example, referenced class "Part" with no member
			// type gives "Collection of Part".
			return MemberTypeNameUtil.getCollectionName(mMemberType);
		}
		else if (mReferencedClassName != null && mReferencedClassName.length()>0)
			return "Collection of " + mReferencedClassName;
		else if (mMemberTypeCode > 0)
			return "Collection of " + ooQDataType.get(mMemberTypeCode).getName() ;
		else
			return "Multi-element attribute" ;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getMemberDescription
	 * ---------------------------------------------------------------------------- */
	@SuppressWarnings("unused")
	private String getMemberDescription()
	{
		// This uses the explicit type name first, for example "Character attribute", then the
		// referenced class. Otherwise it gives an empty string.
		if (mTypeName != null && mTypeName.length() >0)
			return mTypeName + " attribute";
		else if (mReferencedClassName != null && mReferencedClassName.length()>0)
			return "Collection of " + mReferencedClassName;
		return "";
	}

	/* ---------------------------------------------------------------------------- 
	 * isRefCollection
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isRefCollection()
	{
		// reaches down to REAL parent (such as local ref under embedded ref)
		Attribute previous = getPrevious();
		// This climbs through every RefAttribute ancestor in turn. Only the topmost
		// non-RefAttribute-parented ancestor uses its own inherited answer.
		if (previous instanceof RefAttribute)
			return ((RefAttribute)previous).isRefCollection();
		return super.isRefCollection();
	}
	
	/* ---------------------------------------------------------------------------- 
	 * hasChildren
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean hasChildren()
	{
		// avoid the +
		if (mMemberTypeCode > 0)
			return false;
		// Without a basic element code, children are decided by RefAttribute, for example for
		// collections of referenced objects.
		return super.hasChildren();
	}

	/* ---------------------------------------------------------------------------- 
	 * getOperatorComboOptions
	 * ---------------------------------------------------------------------------- */
	@Override
	public String[] getOperatorComboOptions()
	{
		// The set operators are offered unconditionally, even when fully subscripted.
		return ROComboBoxCellEditor.SET_OPTIONS;
	}

}
