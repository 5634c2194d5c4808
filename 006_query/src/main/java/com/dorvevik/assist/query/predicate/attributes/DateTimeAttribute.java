/*
 * Represents a date-and-time member as a DATE_TIME predicate operand. Every size and description
 * query goes back to the stored member component, rather than to values cached at construction.
 * Values are read and written as the element's text content, with writes routed through the
 * command processor.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetTextValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class DateTimeAttribute extends Attribute
{
	/**
	 * Member definition shared with any duplicate. arraySize and the description are derived from
	 * it on demand.
	 */
	private IDomComponent mMember;
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public DateTimeAttribute(String name, Attribute previous, boolean isUnique, long arrayIndex, IDomComponent member) throws CoreException
	{
		// Only the reference is kept. The member is not inspected until a size or description is
		// requested.
		super(name, previous, isUnique, arrayIndex);
		mMember = member;
	}

	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public DateTimeAttribute(String name, Attribute previous, boolean isUnique, IDomComponent member) throws CoreException
	{
		this(name, previous, isUnique, -1, member);
	}
	
	/* ---------------------------------------------------------------------------- 
	 * duplicate
	 * ---------------------------------------------------------------------------- */
	@Override
	public IPredicateElement duplicate() throws CoreException
	{
		// The raw local name and the same member are reused, so a copy describes the same member.
		// The previous attribute is shared.
		return new DateTimeAttribute(getLocalName(true), getPrevious(),
				isUnique(), mArrayIndex, mMember);
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getDescription
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getDescription()
	{
		try {
			// This asks for the single-element form of the date-time type name. A CoreException
			// while reading the member yields "".
			return MemberTypeNameUtil.getDateTimeTypeName(mMember, 1);
		} catch (CoreException e) 
		{
			return "";
		}
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getMaxArrayIndexValue
	 * ---------------------------------------------------------------------------- */
	@Override
	public long getMaxArrayIndexValue() throws NumberFormatException, CoreException
	{
		// Example: arraySize "5" gives a highest index of 4. Text that is not a number throws
		// NumberFormatException.
		return Long.parseLong(mMember.getAttribute("arraySize")) - 1;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getType
	 * ---------------------------------------------------------------------------- */
	@Override
	public int getType() 
	{
		return IPredicateElement.DATE_TIME;
	}
	
	/* --------------------------------------------------------------------------- 
	 * isArray
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isArray() throws CoreException 
	{
		// Only the literal text "1" means scalar. Every other value counts as an array.
		return !mMember.getAttribute("arraySize").equals("1");
	}

	/* ---------------------------------------------------------------------------- 
	 * getDataValue
	 * ---------------------------------------------------------------------------- */
	@Override
	protected String getDataValue(IDomComponent dataMember, boolean nativeValueOnly) throws CoreException 
	{
		// The raw text content is returned whether or not nativeValueOnly is set.
		return dataMember.getText();
	}

	/* ---------------------------------------------------------------------------- 
	 * setDataValue
	 * ---------------------------------------------------------------------------- */
	@Override
	protected void setDataValue(IDomComponent dataMember, String value) throws CoreException
	{
		// The value replaces the element's text content, mirroring getDataValue.
		CommandProcessor.execute(new SetTextValueCommand(
				dataMember, value, true, true));		
	}
}
