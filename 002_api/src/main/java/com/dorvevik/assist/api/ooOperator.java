/*
 * Describes one operator: name, description, result type, operand type codes, operand count
 * limits, precedence and class-context flag, all set in the constructor and read back through
 * getters. ooOperatorsList.jniRegister builds each one. The operand types arrive as a
 * comma-separated string that getOperandTypes parses into mElementTypes, and getElementType
 * returns the no-data-type code for an index past the end.
 */
package com.dorvevik.assist.api;

public class ooOperator
{
    private String mName = "";
    private String mDescription = "";
    private int mResultType = 0;
    private int[] mElementTypes = null;
    private int mMinNumberOfOperands = 0;
    private int mMaxNumberOfOperands = 0;
    private int mPrecedenceLevel = 0; 
    private boolean mDoesChangeClassContext = false;
    
    public ooOperator(String aName, String aDescription, int aResultType, String anElementTypesStr, 
            int aMinNumberOfOperands, int aMaxNumberOfOperands, int aPrecedenceLevel, 
            boolean aDoesChangeClassContext)
    {
        mName = aName;
        mDescription = aDescription;
        mResultType = aResultType;
        mMinNumberOfOperands = aMinNumberOfOperands;
        mMaxNumberOfOperands = aMaxNumberOfOperands;
        mPrecedenceLevel = aPrecedenceLevel;
        mDoesChangeClassContext = aDoesChangeClassContext; 
        getOperandTypes(anElementTypesStr);
    }
    
    // converts a comma separated list of type codes received from C into an integer array
    private void getOperandTypes(String theElementTypes)
    {
        if (theElementTypes!=null && theElementTypes.length()==0)
            mElementTypes = null;
        
        // Empty tokens map to 0, e.g. "3,,5" gives {3, 0, 5}, and an empty string gives {0}; split
        // drops trailing empty tokens, so "3,5," gives {3, 5}.
        String [] strTypes = theElementTypes.split(",");
        
        mElementTypes = new int[strTypes.length];
        int cnt = 0;
        for (int idx=0; idx<strTypes.length; idx++)
        {
            // Tokens are not trimmed, so " 4" makes parseInt throw NumberFormatException, which
            // escapes the constructor.
            if (strTypes[idx]!=null && strTypes[idx].length() > 0)
                mElementTypes[cnt++] = Integer.parseInt(strTypes[idx]);  
            else
                mElementTypes[cnt++] = 0;
        }
    }
    
    public String getName()
    {
        return mName;
    }

    public int getType()
    {
        return mResultType;
    }
    
    public String getDescription()
    {
        return mDescription;
    }
    
    /**
     * Returns the internal array itself, so a caller's changes show up in later getElementType
     * calls.
     */
    public int[] getElementTypes()
    {
        return mElementTypes;
    }

    /**
     * Only indexes at or past the end fall back, e.g. with {3, 5}, index 2 returns the
     * oocQNoDataType code.
     */
    public int getElementType(int typeIndex)
    {
        if (typeIndex < mElementTypes.length)
            return mElementTypes[typeIndex];
        return ooQDataType.oocQNoDataType.getCode(); 
    }

    public int getMinNumberOfOperands()
    {
        return mMinNumberOfOperands;
    }

    public int getMaxNumberOfOperands()
    {
        return mMaxNumberOfOperands;
    }

    public int getPrecedenceLevel()
    {
        return mPrecedenceLevel;
    }

    public boolean getDoesChangeClassContext()
    {
        return mDoesChangeClassContext;
    }

}
