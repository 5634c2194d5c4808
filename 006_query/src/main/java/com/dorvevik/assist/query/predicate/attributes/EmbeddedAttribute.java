/*
 * Represents an embedded-object member as a reference-like predicate attribute of type EMBEDDED.
 * It reuses RefAttribute's navigation, but points it at the embedded-shape attribute keys. It also
 * forces the attribute to be non-collection. Embedded values cannot be dereferenced, so reading a
 * value yields "" and the data member is used as it is. duplicate goes through a private
 * constructor and then copies the embedded class name by hand.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class EmbeddedAttribute extends RefAttribute
{
	/**
	 * Unqualified embedded class name from embeddedShapeName, used only for the description.
	 */
	private String mEmbeddedClassName;
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public EmbeddedAttribute(String className, String name, Attribute previous, boolean isUnique, long arrayIndex, IDomComponent member) throws CoreException
	{
		super(className, name, previous, isUnique, arrayIndex, member);
		mEmbeddedClassName = member.getAttribute("embeddedShapeName");
		// This overrides whatever RefAttribute set, so an embedded member is never treated as a
		// collection.
		mIsCollection = false;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public EmbeddedAttribute(String className, String name, Attribute previous, boolean isUnique, IDomComponent member) throws CoreException
	{
		this(className, name, previous, isUnique, -1, member);
	}
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	private EmbeddedAttribute(String name, Attribute previous, boolean isUnique, String arraySize, 
			long arrayIndex, String referencedType)
	{
		// The flags passed as false are RefAttribute's own options. This path does not set
		// mEmbeddedClassName, so duplicate assigns it afterward.
		super(name, previous, isUnique, arraySize, arrayIndex, referencedType, false, false, false);
	}

	@Override
	public IPredicateElement duplicate() throws CoreException
	{
		EmbeddedAttribute copy = new EmbeddedAttribute(getLocalName(true), getPrevious(), 
				isUnique(), mArraySize, mArrayIndex, mReferencedType);
		// Without this line, the copy's getDescription would receive a null class name.
		copy.mEmbeddedClassName = mEmbeddedClassName;
		return copy;
	}

	/* ---------------------------------------------------------------------------- 
	 * getDescription
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getDescription()
	{
		// mArraySize here is the inherited RefAttribute field, passed through as-is.
		return MemberTypeNameUtil.getEmbeddedTypeName(mEmbeddedClassName, mArraySize);
	}

	
	/* ---------------------------------------------------------------------------- 
	 * getType
	 * ---------------------------------------------------------------------------- */
	@Override
	public int getType() 
	{
		return IPredicateElement.EMBEDDED;
	}

	@Override
	protected String getReferencedShapeName()
	{
		// This supplies the DOM attribute key naming the target class. It is the same key
		// DisplaybleAttributeList reads for an EmbeddedMember.
		return "embeddedShapeName";
	}
		
	@Override
	protected String getReferencedShapeNamespace()
	{
		// This is the namespace counterpart of getReferencedShapeName. The two together give the
		// qualified embedded class.
		return "embeddedShapeNamespace";
	}
	
	/* ---------------------------------------------------------------------------- 
	 * isRefCollection
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isRefCollection()
	{
		// reaches down to REAL parent (such as local ref under embedded ref)
		Attribute previous = getPrevious();
		// An embedded attribute under a reference takes the collection status of that reference
		// chain, since its own mIsCollection is always false.
		if (previous instanceof RefAttribute)
			return ((RefAttribute)previous).isRefCollection();
		return super.isRefCollection();
	}

	/* ---------------------------------------------------------------------------- 
	 * getDataValue
	 * ---------------------------------------------------------------------------- */
	@Override
	protected String getDataValue(IDomComponent dataMember, boolean nativeValueOnly) throws CoreException
	{
		// cannot deref an embedded value
		return "";	
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getActualDataMember
	 * ---------------------------------------------------------------------------- */
	@Override
	protected IDomComponent getActualDataMember(IDomComponent dataMember) throws CoreException
	{
		// cannot deref an embedded value
		return dataMember;
	}
}
