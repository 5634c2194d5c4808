/*
 * Defines the nodes of a query predicate tree and the integer type codes they carry, each taken
 * from an ooQDataType code. Codes are ORed into masks such as VARIABLE and VALUE_TYPES.
 * PredicateParser tests them with AND when it reconciles the two operands of a binary operator. An
 * element holds children in indexed slots, each with an expected type and an actual type, and
 * links back to its parent and its slot there. getPredicateText turns an element back into the
 * text form the parser reads.
 */
package com.dorvevik.assist.query.predicate;

import com.dorvevik.assist.api.ooQDataType;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Color;

/**
 * IPredicateElement is the interface of an element of Predicate which is one or more of: literals, attributes, operators, array indexes. 
 */

public interface IPredicateElement
{

    /**
    *
    * constants for the void (no) datatypes
    */
    static final int NONE  = ooQDataType.oocQNoDataType.getCode();
    static final int ALL = ooQDataType.oocQAllDataTypes.getCode();

    /**
     * categories of types
     */
    static final int SIMPLE = ooQDataType.oocQSimple.getCode();
    static final int REFERENCE = ooQDataType.oocQReference.getCode();
    static final int EMBEDDED = ooQDataType.oocQEmbedded.getCode();
    static final int OBJECT = ooQDataType.oocQObject.getCode();

    /**
     * literal predicate types
     */
    static final int BOOLEAN = ooQDataType.oocQBool.getCode();
    static final int CLASS = ooQDataType.oocQClass.getCode();
    static final int INTEGER = ooQDataType.oocQWholeNumber.getCode();
    static final int CHAR = ooQDataType.oocQChar.getCode();
    static final int NUMERIC = ooQDataType.oocQNumeric.getCode();
    static final int FLOAT = ooQDataType.oocQFloat.getCode();
    static final int REG_EX_STRING = ooQDataType.oocQString.getCode();
    static final int VARIABLE = IPredicateElement.STRING | REG_EX_STRING;
    static final int STRING = ooQDataType.oocQString.getCode();
    static final int MATCHING = ooQDataType.ooMatching.getCode();
    static final int DATE = ooQDataType.oocQDate.getCode();
    static final int DATE_TIME = ooQDataType.oocQDateTime.getCode();
    static final int TIME = ooQDataType.oocQTime.getCode();
    static final int INTERVAL = ooQDataType.oocQInterval.getCode();
    /**
     * Same code as REFERENCE under a shorter name.
     */
    static final int REF = ooQDataType.oocQReference.getCode();
    static final int COLLECTION = ooQDataType.oocQCollection.getCode();
  
    /**
     * other types
     */	
    static final int MATCHING_VARIABLE = MATCHING | VARIABLE;
    /**
     * SIMPLE, EMBEDDED, OBJECT, CLASS, CHAR, NUMERIC and MATCHING are not part of this mask.
     */
    static final int VALUE_TYPES = REFERENCE | BOOLEAN | INTEGER | 
                FLOAT | STRING | REG_EX_STRING  | DATE | DATE_TIME |
                TIME | INTERVAL | COLLECTION;
    
    /**
     * Maps basic type names to the codes above. Every listed signed and unsigned integer width
     * becomes INTEGER, and float32, float64 and double all become FLOAT; names not listed give
     * null.
     */
    static final HashMap<String, Integer> smBasicTypeMap = new HashMap<String, Integer>() {{
       put("vString", STRING);
       put("float32", FLOAT);
       put("float64", FLOAT);
       put("double", FLOAT);
       put("boolean", BOOLEAN);
       put("dateTime", DATE_TIME);
       put("date", DATE);
       put("time", TIME);
       put("interval", INTERVAL);
       put("uint", INTEGER);
       
       put("int", INTEGER);
       put("int8", INTEGER);
       put("int16", INTEGER);
       put("int32", INTEGER);
       put("int64", INTEGER);
       put("uint", INTEGER);
       put("uint8", INTEGER);
       put("uint16", INTEGER);
       put("uint32", INTEGER);
       put("uint64", INTEGER);

       put("char", CHAR);

       put("ref", REFERENCE);

 }};
    
    /**
     * PredicateParser duplicates operator and attribute templates before use, so the shared
     * templates themselves are not attached to a parsed tree.
     */
    IPredicateElement duplicate()
            throws CoreException;

    long getArrayIndex();

    String getDescription();

    long getMaxArrayIndexValue() throws NumberFormatException, CoreException;

    String getName()
            throws CoreException;

    IPredicateElement getParentElement();
    int getIndexInParent();

    String getPredicateText()
            throws CoreException;

    Color getPredicateTextColor();
    Color getIncompatiblePredicateTextColor();

    IPredicateElement getNthElement(int index);

    /**
     * Expected type of the slot. The actual type below is what setNthElement in PredicateElement
     * records from the child's getType, and isValid there compares the two for compatibility.
     */
    int getNthElementType(int index);
    
    void setNthElementActualType(int index, int actualType);
    
    int getNthElementActualType(int index);

    IPredicateElement[] getAllElements();

    int[] getElementTypes();

    int getType();

    boolean isArray()
            throws CoreException;

    void setArrayIndex(long index);

    void setParentElement(IPredicateElement parentElement);
    
    void setIndexInParent(int index);

    void setNthElement(int index, IPredicateElement nthElement);

    void setNthElementType(int index, int nthElementType);

    /**
     * PredicateParser sets this to the class in scope where the element was parsed.
     */
    void setResultAssociatedClass(String className);

    String getResultAssociatedClass(); //class for attributes and operators

    boolean typeMatching();

	boolean isValid();

}
