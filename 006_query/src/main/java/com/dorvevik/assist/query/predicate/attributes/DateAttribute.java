/*
 * Represents a date member as a DATE predicate operand. Description, array bounds and array status
 * are all read from the stored member component on each call. Values are the element's text
 * content, and writes go back through the command processor as a text change, so the read and
 * write paths act on the same text.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetTextValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class DateAttribute extends Attribute
{
	/**
	 * The member definition. Its arraySize attribute is re-read on every call, and copies made by
	 * duplicate share this same component.
	 */
	private IDomComponent mMember;
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public DateAttribute(String name, Attribute previous, boolean isUnique, long arrayIndex, IDomComponent member) throws CoreException
	{
		// No attributes are read here, so a missing or malformed arraySize surfaces later, in
		// getMaxArrayIndexValue or isArray.
		super(name, previous, isUnique, arrayIndex);
		mMember = member;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor
	 * ---------------------------------------------------------------------------- */
	public DateAttribute(String name, Attribute previous, boolean isUnique, IDomComponent member) throws CoreException
	{
		this(name, previous, isUnique, -1, member);
	}
	
	/* ---------------------------------------------------------------------------- 
	 * duplicate
	 * ---------------------------------------------------------------------------- */
	@Override
	public IPredicateElement duplicate() throws CoreException
	{
		return new DateAttribute(getLocalName(true), getPrevious(),
				isUnique(), mArrayIndex, mMember);
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getDescription
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getDescription()
	{
		try {
			// The count argument is 1 regardless of the member's arraySize. Failure to read the
			// member gives an empty description.
			return MemberTypeNameUtil.getDateTypeName(mMember, 1);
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
		// Example: arraySize "3" gives 2. Non-numeric text throws NumberFormatException, as the
		// signature declares.
		return Long.parseLong(mMember.getAttribute("arraySize")) - 1;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getType
	 * ---------------------------------------------------------------------------- */
	@Override
	public int getType() 
	{
		return IPredicateElement.DATE;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * isArray
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isArray() throws CoreException 
	{
		// This is a text comparison. Any arraySize other than exactly "1" counts as an array.
		return !mMember.getAttribute("arraySize").equals("1");
	}

	/* ---------------------------------------------------------------------------- 
	 * getDataValue
	 * ---------------------------------------------------------------------------- */
	@Override
	protected String getDataValue(IDomComponent dataMember, boolean nativeValueOnly) throws CoreException 
	{
		// The nativeValueOnly flag is ignored. The stored date text is returned as-is.
		return dataMember.getText();
	}

	/* ---------------------------------------------------------------------------- 
	 * setDataValue
	 * ---------------------------------------------------------------------------- */
	@Override
	protected void setDataValue(IDomComponent dataMember, String value) throws CoreException
	{
		// This is the text-content counterpart of getDataValue, executed as a command rather than
		// a direct edit.
		CommandProcessor.execute(new SetTextValueCommand(
				dataMember, value, true, true));		
	}
}
