/*
 * Represents a constant value in a predicate, with a name, description and integer type code kept
 * beside the text value that getPredicateText returns unchanged. The fields come either from a
 * data type (its name, description and code) or from explicit arguments. A literal is never an
 * array, so the index getters return zero and setArrayIndex ignores its argument.
 */
package com.dorvevik.assist.query.predicate.literals;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.PredicateElement;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class Literal extends PredicateElement
	{
	protected String mName;
	protected String mDescription;
	protected int mType;
	protected String mValue;
	
	/**
	 * Sets only the value and leaves name and description null and type 0, so a subclass using
	 * this must supply them through overridden getters, as RegExLiteral does.
	 */
	protected Literal(String value)
		{
		super();
		mValue = value;
		}
	
	public Literal(String name, String description, int type)
		{
		// A literal built without a value starts with the empty string.
		this(name, description, type, "");
		}

	public Literal(ooQDataType dataType, String value)
		{
		this(dataType.getName(), dataType.getDescription(), dataType.getCode(), value);
		}
	
	public Literal(String name, String description, int type, String value)
		{
		super();
		mName = name;
		mDescription = description;
		mType = type;
		mValue = value;
		}
	
	public String getDescription()
		{
		return mDescription;
		}
	public void setDescription(String description)
		{
		mDescription = description;
		}
	public String getName()
		{
		return mName;
		}
	public int getType()
		{
		return mType;
		}
	public void setType(int type)
		{
		mType = type;
		}
	public long getArrayIndex()
		{
		return 0;
		}

	public long getMaxArrayIndexValue()
		{
		return 0;
		}

	@Override
	public String getPredicateText()
		{
		return mValue;
		}

	public Color getPredicateTextColor()
		{
		// Display.getCurrent is used, so this must be called on the SWT user-interface thread.
		return Display.getCurrent().getSystemColor(6);
		}

	public boolean isArray()
		{
		return false;
		}

	public void setArrayIndex(long value)
		{
		}

	protected String getValue()
		{
		return mValue;
		}
	
	public IPredicateElement duplicate()
		{		
		// Copies through the getters, so the copy is always a plain Literal; subclasses override
		// this to keep their own class.
		return new Literal(getName(), getDescription(), getType(), getValue());
		}
	}
