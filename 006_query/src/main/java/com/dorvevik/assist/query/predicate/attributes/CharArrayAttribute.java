/*
 * Presents a fixed-length string member as an array of characters, so that a query can address
 * single characters. The length comes from the member's fixedLength attribute. The attribute
 * always reports itself as an array and multi-element. Its operand type changes from STRING to
 * CHAR once it is fully subscripted. Name rendering adds "[]" or "[i]", or a leading dot when the
 * previous attribute is a reference.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class CharArrayAttribute extends Attribute
{
	/**
	 * Number of characters, read from fixedLength. Only getMaxArrayIndexValue uses it.
	 */
	private long mArraySize;
	/**
	 * Set to the same fixed text by the public constructors. duplicate carries it over unchanged.
	 */
	private String mDescription;	
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public CharArrayAttribute(String name, Attribute previous, boolean isUnique, long arrayIndex, IDomComponent member) throws CoreException
	{
		super(name, previous, isUnique, arrayIndex);
		// This throws NumberFormatException if fixedLength is not numeric. DisplaybleAttributeList
		// only builds this attribute when fixedLength is not "1".
		mArraySize = Long.parseLong(member.getAttribute("fixedLength"));
		mDescription = "Array of characters";  // generic description for top-level node
	}

	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public CharArrayAttribute(String name, Attribute previous, boolean isUnique, IDomComponent member) throws CoreException
	{
		// -1 means no character index is applied.
		this(name, previous, isUnique, -1, member);
	}
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor - used by duplicate
	 * ---------------------------------------------------------------------------- */
	private CharArrayAttribute(String name, Attribute previous, boolean isUnique, long arraySize, long arrayIndex, String description)
	{
		super(name, previous, isUnique, arrayIndex);
		mArraySize = arraySize;
		mDescription = description;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * duplicate
	 * ---------------------------------------------------------------------------- */
	@Override
	public IPredicateElement duplicate() throws CoreException
	{
		// The raw local name is passed, so the copy does not carry "[]" or "[i]" in its stored
		// name. The previous attribute is shared, not duplicated.
		return new CharArrayAttribute(getLocalName(true), getPrevious(),
				isUnique(), mArraySize, mArrayIndex, mDescription);
	}

	/* ---------------------------------------------------------------------------- 
	 * getLocalName
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getLocalName(boolean raw) throws CoreException
	{
		// Only the non-raw form gets a subscript. For example, name "code" with index 2 gives
		// "code[2]", and with no index it gives "code[]".
		if (!raw)
		{
 			if (getArrayIndex() > -1)
 			{
 				return mLocalName + "[" + getArrayIndex() + "]"; 
 			}
 			else
 				return mLocalName + "[]"; 
		}
		return mLocalName;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getDisplayedLocalName
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getDisplayedLocalName(boolean raw) throws CoreException
	{
		// Under a reference, the non-raw name is shown as ".name" with no brackets, whatever
		// isArray returns. A raw request falls through to the bare name.
		if (getPrevious() instanceof RefAttribute)
		{
			if (!raw && isArray())
			return "." + mLocalName ;
			else if (!raw && !isArray())
				return "." + mLocalName;
		}

		if (!raw && isArray())
			return mLocalName + "[]"; 
		
		return mLocalName;
	}

	/* ---------------------------------------------------------------------------- 
	 * getDescription
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getDescription()
	{
		return mDescription;
	}

	/* ---------------------------------------------------------------------------- 
	 * getMaxArrayIndexValue
	 * ---------------------------------------------------------------------------- */
	@Override
	public long getMaxArrayIndexValue() throws NumberFormatException, CoreException
	{
		// Example: fixedLength 8 gives a highest index of 7.
		return mArraySize - 1;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getType
	 * ---------------------------------------------------------------------------- */
	@Override
	public int getType() 
	{
		// With the subscript applied, the operand is a single character. Without it, the whole
		// array compares as a string.
		if (isCompletelySubscripted())
			return IPredicateElement.CHAR;
		
		return IPredicateElement.STRING;
	}

	/* ---------------------------------------------------------------------------- 
	 * isMultiElementAttribute
	 * Note - isMultiElementAttribute and isArray should be CONSISTENT.
	 * Because CharArrayAttribute.isArray() ALWAYS returns TRUE,
	 * it ALWAYS should be true, regardless of whether array index is applied.
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isMultiElementAttribute()
	{
		return true;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * isArray
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isArray() throws CoreException 
	{
		// This is unconditional, which keeps it in step with isMultiElementAttribute.
		return true;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getDataValue
	 * ---------------------------------------------------------------------------- */
	@Override
	protected String getDataValue(IDomComponent dataMember, boolean nativeValueOnly) throws CoreException
	{
		return null;
	}

	/* ---------------------------------------------------------------------------- 
	 * setDataValue
	 * ---------------------------------------------------------------------------- */
	@Override
	protected void setDataValue(IDomComponent dataMember, String value) throws CoreException
	{
 	}
}
