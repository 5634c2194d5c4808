/*
 * Represents a query variable written as "$name:type", with its data type taken from ooQDataType
 * and an optional bound value. PredicateParser builds one from such a token, and getPredicateText
 * writes the same form back, lowercasing the type name. The element is never an array, and isBound
 * reports whether a value has been set.
 */
package com.dorvevik.assist.query.predicate;

import com.dorvevik.assist.api.ooQDataType;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * VariableElement represents Object Query variables of Data Type 
 *
 */

public class VariableElement extends PredicateElement
{

	protected String	mName; // name of the variable's data type
	protected String	mVariableName;
	protected String	mDescription;
	protected int		mType;
	protected String	mValue;
    protected ooQDataType mVariableType;

	public VariableElement(String variableName, ooQDataType variableType, String variableValue)		/* obviously not for antlr */
	{
		this.mVariableName	= variableName;
		this.mVariableType	= variableType;
        this.mValue = variableValue;
        // The type must be non-null. Its name, code and description are copied into fields here
        // and do not follow later changes to the type.
        mName = variableType.getName();
        mType = variableType.getCode();
        mDescription = variableType.getDescription();
        
	}

	public VariableElement(String variableName, String variableType, String variableValue) // for now, pass in a string, but needs to be a type
	{
	    mVariableName = variableName;
	    // The type name is trimmed before lookup, so " double" and "double" resolve alike.
	    mVariableType = ooQDataType.getVariable(variableType.trim());
	    mDescription = mVariableType.getDescription();
        mValue = variableValue;
        mName = mVariableType.getName();
        mType = mVariableType.getCode();
	}

	@Override
	public String getName()
	{
	    return mName;
	}

	public String getVariableName()
	{
		return mVariableName;
	}


	public String getDescription()
	{
		return mDescription;
	}

	@Override
	public int getType()
	{
		return mType;
	}

    public ooQDataType getDataType()
	{
		return mVariableType;
	}

	public String getValue()
	{
	    return mValue;
	}
	
	public void setValue(String value)
	{
	    mValue = value;
	}

  
    /**
     * Any non-null value, the empty string included, counts as bound.
     */
    public boolean isBound()
    {
        if(mValue != null)
            return true;
        
        return false;
    }

    @Override
    public long getMaxArrayIndexValue()
    {
        return 0;
    }

	@Override
    public IPredicateElement duplicate()
     {
         // The copy shares the same ooQDataType object and value string.
         return new VariableElement(getVariableName(), getDataType(), getValue());
     }

    @Override
    public long getArrayIndex()
    {
        return 0;
    }

    @Override
    public void setArrayIndex(long value)
    {
    }

    @Override
    public boolean isArray() throws CoreException
    {
        return false;
    }

	/*
	 *  A Variable is described as
	 *  variableName:typeName e.g. mvDouble:double etc.
	 */

	@Override
	public String getPredicateText()
	{
		// For a variable "x" whose type name is "Double", this yields "$x:double".
		return "$" + this.getVariableName() + ":" + this.getName().toLowerCase();
	}


    @Override
   public Color getPredicateTextColor()
    {
        // Display.getCurrent is null off the UI thread, so this must be called there.
        return  Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
    }
}
