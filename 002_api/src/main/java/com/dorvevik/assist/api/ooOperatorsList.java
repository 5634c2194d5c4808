package com.dorvevik.assist.api;

import java.util.ArrayList;
import java.util.List;

public class ooOperatorsList
{
    private static List<ooOperator> ooOperatorsList;
    
    /**
     * The native library is loaded when this class is first used.
     */
    static  //static initializer
    {
        ooAssistApi.init();
        ooOperatorsList = new ArrayList<ooOperator>();
    }   
    
    public static ooOperator[] getOperators()
    {
        return ooOperatorsList.toArray(new ooOperator[0]);
    }

    /**
     * Returns the live list, not a copy. getOperators returns a snapshot array instead.
     */
    public static List<ooOperator> getOperatorsList()
    {
        return ooOperatorsList;
    }
    
    
    /**
     * Called from native code to create an ooOperator from the given data
     * and add it to the operators list. The operator token is used as the
     * operator's name.
     */
    public static void jniRegister(String theOperatorName, String theOperatorDesc, String theOperatorToken, String theElementTypes, int theOperatorType, int numberOfOperands,
      int theMaxNumberOfOperands, int thePrecedenceLevel, boolean isUsedExternal)
    {
        // The token, not theOperatorName, becomes the operator's name. isUsedExternal is stored as
        // doesChangeClassContext. Entries are never removed, so registering the same operator
        // again adds a duplicate.
        ooOperatorsList.add(new ooOperator(theOperatorToken, theOperatorDesc, theOperatorType, theElementTypes, numberOfOperands, theMaxNumberOfOperands, thePrecedenceLevel, isUsedExternal));
       
    }
}
