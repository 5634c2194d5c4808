package com.dorvevik.assist.core.util;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

/**
 * Utility to help determine type name for a member of domObject based on its type and 
 * its attributes.
 */
public class MemberTypeNameUtil {
	
	// Special Java types.
	//
	private static final String NON_JAVA = " (non-Java)";
	private static final String OOVARRAYT = "ooVArrayT";

	// Core Scalar Types.
	//
	private static final String INT8 = "int8";
	private static final String UINT8 = "uint8";
	private static final String INT16 = "int16";
	private static final String UINT16 = "uint16";
	private static final String INT32 = "int32";
	private static final String UINT32 = "uint32";
	private static final String INT64 = "int64";
	private static final String UINT64 = "uint64";
	private static final String FLOAT32 = "float32";
	private static final String FLOAT64 = "float64";
	private static final String CHAR = "char";
	private static final String BYTE = "byte";
	private static final String SHORT = "short";
	private static final String BOOLEAN_SHORT = "boolean/short";
	private static final String CHAR_INT = "char/int";
	private static final String INT = "int";
	private static final String LONG = "long";
	private static final String FLOAT = "float";
	private static final String DOUBLE = "double";
	private static final String BOOLEAN = "boolean";

	// Core Complex Types.
	//
	private static final String STRING = "string";
	private static final String CAP_STRING = "String";
	private static final String DATE_TIME = "dateTime";
	private static final String CAP_DATE_TIME = "DateTime";
	private static final String DATE = "date";
	private static final String CAP_DATE = "Date";
	private static final String TIME = "time";
	private static final String CAP_TIME = "Time";
	private static final String INTERVAL = "interval";
	private static final String CAP_INTERVAL = "Interval";
	private static final String REF = "ref";
	private static final String SHORT_REF = "short-ref";
	private static final String OO_REF = "ooRef";
	private static final String OO_SHORT_REF = "ooShortRef";
	private static final String OBJECT = "Object";
	private static final String EMBEDDED = "Embedded";

	// C++ Container and Array Types.
	//
	private static final String JARRAY_CHAR = "oojArrayOfCharacter";
	private static final String JARRAY_BOOLEAN = "oojArrayOfBoolean";
	private static final String JARRAY_OBJECT = "oojArrayOfObject";
	private static final String JARRAY_INT8 = "oojArrayOfInt8";
	private static final String JARRAY_INT16 = "oojArrayOfInt16";
	private static final String JARRAY_INT32 = "oojArrayOfInt32";
	private static final String JARRAY_INT64 = "oojArrayOfInt64";
	private static final String JARRAY_FLOAT = "oojArrayOfFloat";
	private static final String JARRAY_DOUBLE = "oojArrayOfDouble";

	// Relationship Types.
	//
	private static final String TO_ONE = "To-One";
	private static final String TO_MANY = "To-Many";

	// Reference Types.
	//
	private static final String SHORT_REF_COMMENT = " (short-ref)";

	
	// DateTime types
	private static final String DT_standard = "standardDateTime";
	private static final String DT_odmg = "odmgTimestamp";
	private static final String DT_sql = "sqlTimestamp";
	private static final String DT_nullSql = "nullableSqlTimestamp";
	private static final String DT_javaDate = "javaDate";
	private static final String DT_javaTimestamp = "javaTimestamp";
	
	// Date types
	private static final String D_standard = "standardDate";
	private static final String D_odmg = "odmgDate";
	private static final String D_sql = "sqlDate";
	private static final String D_nullSql = "nullableSqlDate";
	
	// Time types
	private static final String T_standard = "standardTime";
	private static final String T_odmg = "odmgTime";
	private static final String T_sql = "sqlTime";
	private static final String T_nullSql = "nullableSqlTime";
	private static final String T_java = "javaTime";
	
	// Interval types
	private static final String I_standard = "standardInterval";
	private static final String I_odmg = "odmgInterval";

	/**
	 * HashMap<String, String>
	 * Maps basic C++ type to Java
	 */
	private static final HashMap<String, String> smJavaBasicMap = new HashMap<String, String>()
	{{
		// C++ types ==> Java types
		put("boolean", "boolean");
		// Keys are core scalar names. A scalar found here counts as Java-compatible in
		// getBasicTypeName, and the value is its Java display text. "char" and "string" are
		// absent, so they show as non-Java.
		put("int8", "byte (int8)");
		put("uint8", "boolean/short (uint8)");
		put("int16", "short (int16)");
		put("uint16", "char/int (uint16)");
		put("int32", "int (int32)");
		put("uint32", "long (uint32)");
		put("int64", "long (int64)");
		put("uint64", "long (uint64)");
		put("float32", "float (float32)");
		put("float64", "double (float64)");
	}};

	/**
	 * HashMap<String, String>
	 * Maps CPP type to equivalent Java type
	 */
	private static final HashMap<String, String> smJavaArrayJavaMap = new HashMap<String, String>()
	{{
		// C++ types ==> Java types
		put("char", "char");
		// Supplies the Java form in getJArrayTypeName. Its keys should match smJavaArrayCppMap so
		// that each element type resolves in every language.
		put("boolean", "boolean");
		put("string", "String");
		put("ref", "Object");
		put("dateTime", "DateTime");
		put("date", "Date");
		put("time", "Time");
		put("interval", "Interval");
		put("int8", "byte");
		put("int16", "short");
		put("int32", "int");
		put("int64", "long");
		put("float32", "float");
		put("float64", "double");
	}};

	
	/**
	 * HashMap<String, String>
	 * Maps core types to the equivalent C++ Java-array type
	 */
	private static final HashMap<String, String> smJavaArrayCppMap = new HashMap<String, String>()
	{{
		// core types ==> oojArray types

		put("char", JARRAY_CHAR);
		// Every non-primitive element type shares oojArrayOfObject.
		put("boolean", JARRAY_BOOLEAN);
		put("string", JARRAY_OBJECT);
		put("dateTime", JARRAY_OBJECT);
		put("date", JARRAY_OBJECT);
		put("time", JARRAY_OBJECT);
		put("interval", JARRAY_OBJECT);
		put("ref", JARRAY_OBJECT);
		put("int8", JARRAY_INT8);
		put("int16", JARRAY_INT16);
		put("int32", JARRAY_INT32);
		put("int64", JARRAY_INT64);
		put("float32", JARRAY_FLOAT);
		put("float64", JARRAY_DOUBLE);
	}};

	/**
	 * Get the type name for a Basic member of type className and arraySize.
	 * Return type className if C++.
	 * Return type translated for Java if Java; add array info if appropriate.
	 * Return type className with arraySize if RDB.
	 * If language = Java className maps to equivalent Java type.
	 * <br/><br/>
	 * The '1' form is always returned if arraySize = "1".
	 *
	 * @param className the basic type of the member
	 * @param arraySize the arraySize of the member
	 * @return short form for the basic member
	 */

	public static String getBasicTypeName(String className, String arraySize) {

		// Each method reads the "language" preference on every call. "C++" and "Java" match
		// exactly, and any other value, even an empty one, takes the RDB branch. arraySize "1"
		// means a scalar; any other text, even "", is shown in brackets.
		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		// Determine the array string that can be used
		String arr = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

		if (language.equals("C++")) {
			return className + arr;
		} else if (language.equals("Java")) {
			if (arraySize.equals("1")) {
				// Example for "int32": a scalar gives "int (int32)". With arraySize "4", Java and
				// RDB give "int32[4] (non-Java)", while C++ gives "int32[4]".
				String entry = (String)javaBasicMap().get(className);
				if (entry == null) {
					return className + NON_JAVA;
				} else {
					return entry;
				}
			} else {
				return className + arr + NON_JAVA;
			}
		} else { // RDB
			if (arraySize.equals("1")) {
				String entry = (String)javaBasicMap().get(className);
				if (entry == null) {
					return className + NON_JAVA;
				} else {
					// RDB keeps the bare name and uses the map only to decide compatibility.
					return className;
				}
			} else {
				return className + arr + NON_JAVA;
			}
		}

	}

	/**
	 * Get the type name for a Collection with collection type name className.
	 * Format is:
	 * <br/>
	 * "Collection of className"
	 *
	 * @param className the name of the class component for the Collection
	 * @return a Collection name string containing the specified className
	 */
	public static String getCollectionName(String className)
	{
		return "Collection of " + className;
	}

	/**
	 * Get the type name for an Embedded member of type className and arraySize.
	 * Return String className[arraySize] (C++).
	 * Return type className followed by non-Java comment (Java).
	 * Return type className followed by non-Java comment (RDB)
	 * <br/><br/>
	 * The '1' form is always returned if arraySize = "1".
	 *
	 * @param className the name of the class that declares the member
	 * @param arraySize the arraySize of the member
	 * @return description of Embedded member type
	 */
	public static String getEmbeddedTypeName(String className, String arraySize)
	{
		
		String arr = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

		// A null or empty name falls back to "Embedded". In Java and RDB the result is always
		// marked non-Java.
		if ((className == null) || (className.equals("")) )
		{
			className = EMBEDDED;
		}

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			return className + arr;
		} else { // Java and RDB
			if (arraySize.equals("1")) {
				return className + NON_JAVA;
			} else {
				return className + arr + NON_JAVA;
			}
		}


	}

	/**
	 * Get the type name for an one dimensional unbound array of the type className.
	 * Return String ooRef(oojArrayOf...) (C++).
	 * Return the equivalent Java type followed by [] (Java).
	 * Return String ref(oojArrayOf...) (RDB)
	 *
	 * @param className the element type of the array
	 * @return description of array member type
	 */
	public static String getJArrayTypeName(String className)
	{
		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			// An element type missing from the map is concatenated as the text "null", e.g.
			// "ooRef(null)". For "string": C++ gives "ooRef(oojArrayOfObject)", Java gives
			// "String[]", and RDB gives "ref(oojArrayOfObject)".
			return OO_REF + "(" + cppArrayJavaMap().get(className) + ")";
		} else if (language.equals("Java")) {
			return javaArrayJavaMap().get(className) + "[]";
		} else { // for rdb
			return REF + "(" + cppArrayJavaMap().get(className) + ")";
		}
	}
	
	/**
	 * Get the type name for an Optimized String with string length n.
	 * Return String (<string length>) n"
	 *
	 * @param length of the string
	 * @return optimized string variable length
	 */
	public static String getOptimizedStringTypeName(String length)
	{
		
		
		// if length is ""... just make it N
		if ( length.equals("")){
			// An unknown length shows as "ooString(N)".
			length = "N";
		}
		
		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");
		
		String type ="ooString("+ length+")";
		
		if (language.equals("C++")) {
			return type;
		} else { // Java and RDB
			return type + NON_JAVA;
		}
	}

	/**
	 * Get the type name for a Ref of the specified type className and arraySize.
	 * The reference may be isShort. The format is:
	 * <br/><br/>
	 * ref [className] [arraySize] "(non-Java)"
	 * <br/><br/>
	 * Format is thus:
	 * <br/>
	 * ref(className)[arraySize] "(non-Java)"
	 * <br/><br/>
	 * The '(' & ')' and className are omitted if className is empty.
	 * The '[' & ')' and arraySize are omitted if arraySize is "1".
	 *
	 * @param className the name of the class that declares the member
	 * @param arraySize the arraySize of the member
	 * @return description of Ref member type
	 */
	public static String getRefTypeName(String className, String arraySize, boolean isShort)
	{
		// From here on className carries its parentheses, so the Java scalar branch returns
		// "(Node)" or "(Node) (short-ref)". The empty test there still holds, because only
		// non-empty names get wrapped.
		className = (className.equals("") ? "" : ("(" + className + ")"));
		String arraySizeString = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			String shortSpec = isShort ? OO_SHORT_REF : OO_REF;
			return shortSpec + className + arraySizeString;
		} else if (language.equals("Java")) {
			if (arraySize.equals("1")) {
				String shortSpec = isShort ? SHORT_REF_COMMENT : ("");
				if (className.equals("")) {
					return OBJECT + shortSpec;
				} else {
					return className + shortSpec;
				}
			} else {
				String shortSpec = isShort ? SHORT_REF : REF;
				return shortSpec + className + arraySizeString + NON_JAVA;
			}
		} else { //  RDB
            // RDB example: ("Node", "1", true) gives "short-ref(Node)", and ("Node", "3", false)
            // gives "ref(Node)[3] (non-Java)".
            String shortSpec = isShort ? SHORT_REF : REF;
            if (arraySize.equals("1")) {
                return shortSpec + className;
            } else {
                return shortSpec + className + arraySizeString + NON_JAVA;
            }
		}
	}

	/**
	 * Get the type name for a Relationship of the specified type className and that may
	 * be toMany or toOne.
	 * The format is:
	 * <br/>
	 * ["To-Many" | "To-One"] ["(" className ")"]
	 * <br/><br/>
	 * The '(' & ')' and className are omitted if className is empty.
	 *
	 * @param className the name of the class that declares the member
	 * @return description of Relationship member type
	 */
	public static String getRelationshipTypeName(String className, boolean toMany)
	{
		// For example, ("Node", true) gives "To-Many(Node)", and an empty name gives just
		// "To-Many".
		className = (className.equals("") ? "" : ("(" + className + ")"));
		return toMany ? (TO_MANY + className) : (TO_ONE + className);
	}

	
	/** Returns the appropriate member type name depending on the selected programming language.
	 * If no object is passed in, then a regular string will be returned.
	 * @param member IDomComponent
	 * @return String.
	 * @throws CoreException
	 */
	public static String getStringTypeName(IDomComponent member) throws CoreException {

		// A null member stands for a plain scalar string and gives "String" in every language.
		String arraySize = (member != null ? member.getAttribute("arraySize") : "1");
		String arr = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			String stringType = "String";
			if (member != null) {
				String attrType = member.getAttribute("type");
				// A type value not listed keeps the default "String". For example,
				// fixedArrayOfChar with fixedLength "20" and arraySize "2" gives "char[20][2]".
				if (attrType.equals("fixedArrayOfChar")) {
					stringType = "char" + "[" + member.getAttribute("fixedLength") + "]";
				} else if (attrType.equals("fixedArrayOfChar16")) {
					stringType = "ooChar16" + "[" + member.getAttribute("fixedLength") + "]";
				} else if (attrType.equals("fixedArrayOfChar32")) {
					stringType = "ooChar32" + "[" + member.getAttribute("fixedLength") + "]";
				} else if (attrType.equals("vString")) {
					stringType = "ooVString";
				} else if (attrType.equals("vStringOptimized")) {
					stringType ="ooString(" + member.getAttribute("fixedLength") + ")"; 
				} else if (attrType.equals("utf8String")) {
					stringType = "ooUtf8String";
				} else if (attrType.equals("utf16String")) {
					stringType = "ooUtf16String";
				} else if (attrType.equals("utf32String")) {
					stringType = "ooUtf32String";
				}
			}
			return stringType + arr;
		} else {
			// Outside C++ the type attribute is ignored, and only the array size changes the text.
			if (arraySize.equals("1")) {
				return "String";
			} else {
				return "String" + arr + NON_JAVA;
			}
		}
	}

	/**
	 * Get the type name for a VArray of basic type className and arraySize.
	 * Return String ooVArrayT<className>[arraySize] (C++).
	 * Return type className followed by non-Java comment (Java).
	 * Return type specified with unsolved size (RDB)
	 * <br/><br/>
	 * The '1' form is always returned if arraySize = "1".
	 *
	 * @param className the basic type of the VArray elements
	 * @param arraySize the arraySize of the member
	 * @return short form for the VArray member
	 */
	public static String getVArrayOfBasicTypeName(String className, String arraySize) {
		String arr = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			// For example, ("int32", "3") gives "ooVArrayT<int32>[3]" in C++ and "int32[3][n]
			// (non-Java)" otherwise.
			return OOVARRAYT + "<" + className + ">" + arr;
		} else { // Java and RDB
			return className + arr + "[n]" + NON_JAVA;
		}
	}

	/**
	 * Get the data type name for a VArray of basic type className and arraySize.
	 * Return String ooVArrayT<className> (C++).
	 * Return type className followed by arraySize (Java).
	 * Return type className followed by arraySize (RDB)
	 * <br/><br/>
	 * The '1' form is always returned if arraySize = "1".
	 *
	 * @param className the basic type of the VArray elements
	 * @param arraySize the arraySize of the member
	 * @return short form for the VArray data type
	 */
	public static String getVArrayOfBasicDataTypeName(String className, String arraySize)
	{
		String arr = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			// In C++ the data type name leaves out arraySize, unlike getVArrayOfBasicTypeName.
			return OOVARRAYT + "<" + className + ">";
		} else {
			return className + arr + NON_JAVA;
		}
	}

	/**
	 * Get the type name for a VArray of refs of the specified type className and arraySize.
	 * The reference may be isShort. The format is:
	 * <br/><br/>
	 * ooVArrayT<ooRef[className]>[arraySize]" (C++)"
	 * ooVArrayT<ooShortRef[className]>[arraySize]" (C++)"
	 * <br/><br/>
	 * If language is Java...
	 * <br/><br/>
	 *  VArray [className] [arraySize] "(non-Java)"
	 * <br/><br/>
	 * Format is thus:
	 * <br/>
	 * VArray(className)[arraySize] "(non-Java)"
	 * <br/><br/>
	 * The '(' & ')' and className are omitted if className is empty.
	 * The '[' & ')' and arraySize are omitted if arraySize is "1".
	 *
	 * @param className the name of the class that declares the member
	 * @param arraySize the arraySize of the member
	 * @return description of Ref member type
	 */
	public static String getVArrayOfRefTypeName(String className, String arraySize, boolean isShort)
	{
		className = (className.equals("") ? "" : ("(" + className + ")"));
		String arraySizeString = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

	    String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

	    // shortSpec is chosen before the language test, so the non-C++ text also uses ooRef or
	    // ooShortRef, e.g. "ooShortRef(Node)[n] (non-Java)".
	    String shortSpec = isShort ? OO_SHORT_REF : OO_REF;
	    
		if (language.equals("C++")) {
			return OOVARRAYT + "<" + shortSpec + className + ">" + arraySizeString;
		} else {
			return shortSpec + className + arraySizeString + "[n]" + NON_JAVA;
		}
	}

	/**
	 * Get the data type name for a VArray of refs of the specified type className and arraySize.
	 * The reference may be isShort. The format is:
	 * <br/><br/>
	 * ooVArrayT<ooRef[className]>" (C++)"
	 * ooVArrayT<ooShortRef[className]>" (C++)"
	 * <br/><br/>
	 * Otherwise the format is:
	 * <br/>
	 * ref(className)[arraySize] "(non-Java)"
	 * <br/><br/>
	 * The '(' & ')' and className are omitted if className is empty.
	 * The '[' & ')' and arraySize are omitted if arraySize is "1".
	 *
	 * @param className the name of the class that declares the member
	 * @param arraySize the arraySize of the member
	 * @return description of Ref member type
	 */
	public static String getVArrayOfRefDataTypeName(String className, String arraySize, boolean isShort)
	{
		className = (className.equals("") ? "" : ("(" + className + ")"));
		String arraySizeString = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

	    String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

	    if (language.equals("C++")) {
		    String shortSpec = isShort ? OO_SHORT_REF : OO_REF;
	        return OOVARRAYT + "<" + shortSpec + className + ">";
	    } else {
		    // Outside C++ isShort has no effect, and the prefix is always "ref".
		    return REF + className + arraySizeString + NON_JAVA;
	    }
	}

	/**
	 * Get the type name for a VArray of embedded instances of className
	 * <br/><br/>
	 * Return String ooVArrayT<className>[arraySize] (C++).
	 * Return String className[arraySize][n] (Java, RDB)
	 * <br/><br/>
	 * The '1' form is always returned if arraySize = "1".
	 *
	 * @param className the name of the class that declares the member
	 * @param arraySize the arraySize of the member
	 * @return description of embedded member type
	 */
	public static String getVArrayOfEmbeddedTypeName(String className, String arraySize)
	{
	    // className must be non-null here; only an empty name is replaced by "Embedded".
	    if ((className.equals(""))) {
	        className = EMBEDDED;
	    }

	    String arraySizeString = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

	    String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

    	if (language.equals("C++")) {
		    return OOVARRAYT + "<" + className + ">" + arraySizeString;
	    } else {
	        return className + arraySizeString + "[n]" + NON_JAVA;
	    }
	}

	/**
	 * Get the data type name for a VArray of embedded instances of className
     * <br/><br/>
	 * Return String ooVArrayT<className> (C++).
	 * Return String className[arraySize] (Java, RDB)
	 * <br/><br/>
	 * @param className the name of the class that declares the member
	 * @param arraySize the arraySize of the member
	 * @return description of embedded member type
	 */
	public static String getVArrayOfEmbeddedDataTypeName(String className, String arraySize)
	{
	    // Same name rule as getVArrayOfEmbeddedTypeName.
	    if ((className.equals(""))) {
	      className = EMBEDDED;
	    }

	    String arraySizeString = (arraySize.equals("1") ? "" : ("[" + arraySize + "]"));

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

	    if (language.equals("C++")) {
	        return OOVARRAYT + "<" + className + ">";
	    } else {
	        return className + arraySizeString + NON_JAVA;
	    }
	}
	
	/** Returns the appropriate DateTime type name depending on the selected programming language.
	 * If no object is passed in, then a regular string will be returned.
	 * @param member IDomComponent
	 * @return String
	 * @throws CoreException
	 */
	public static String getDateTimeTypeName(IDomComponent member, int arrLength) throws CoreException {

		
		String arraySize = (member != null ? member.getAttribute("arraySize") : "1");
		// An empty arraySize is treated like "1" only for the suffix. The scalar test outside C++
		// compares against "1", so "" gives "DateTime (non-Java)".
		String arr = ((arraySize.equals("1") || arraySize.equals("")) ? "" : ("[" + arraySize + "]"));
		
		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			String dttype = CAP_DATE_TIME;
			if (member != null) {
				String attrType = member.getAttribute("type");
				// A type value not listed keeps "DateTime".
				if (attrType.equals(DT_standard)) {
					dttype = "DateTime";
				} else if (attrType.equals(DT_odmg)) {
					dttype = "ODMGTimestamp";
				} else if (attrType.equals(DT_sql)) {
					dttype = "SQLTimestamp";
				} else if (attrType.equals(DT_nullSql)) {
					dttype = "NullableSQLTimestamp";
				} else if (attrType.equals(DT_javaDate)) {
					dttype = "JavaDate";
				} else if (attrType.equals(DT_javaTimestamp)) {
					dttype = "JavaTimestamp";
				}
			}
			
			return dttype + arr;
			
		} else {
			if (arraySize.equals("1")) {
				return "DateTime";
			} else {
				return "DateTime" + arr + NON_JAVA;
			}
		}
	}

	/** Returns the appropriate Date type name depending on the selected programming language.
	 * If no object is passed in, then a regular string will be returned.
	 * @param member IDomComponent
	 * @return String
	 * @throws CoreException
	 */
	public static String getDateTypeName(IDomComponent member, int arrayLength) throws CoreException {

		String arraySize = (member != null ? member.getAttribute("arraySize") : "1");
		// Same suffix rule as getDateTimeTypeName, so an empty arraySize gives "Date (non-Java)"
		// outside C++.
		String arr = ((arraySize.equals("1") || arraySize.equals("")) ? "" : ("[" + arraySize + "]"));

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			String dtype = CAP_DATE;
			if (member != null) {
				String attrType = member.getAttribute("type");
				if (attrType.equals(D_standard)) {
					dtype = "Date";
				} else if (attrType.equals(D_odmg)) {
					dtype = "ODMGDate";
				} else if (attrType.equals(D_sql)) {
					dtype = "SQLDate";
				} else if (attrType.equals(D_nullSql)) {
					dtype = "NullableSQLDate";
				}
			}
			
			return dtype + arr;
			
		} else {
			if (arraySize.equals("1")) {
				return "Date";
			} else {
				return "Date" + arr + NON_JAVA;
			}
		}
	}

	/** Returns the appropriate Time type name depending on the selected programming language.
	 * If no object is passed in, then a regular string will be returned.
	 * @param member IDomComponent
	 * @return String
	 * @throws CoreException
	 */
	public static String getTimeTypeName(IDomComponent member, int arrayLength) throws CoreException {

		String arraySize = (member != null ? member.getAttribute("arraySize") : "1");
		// Same suffix rule as getDateTimeTypeName, so an empty arraySize gives "Time (non-Java)"
		// outside C++.
		String arr = ((arraySize.equals("1") || arraySize.equals("")) ? "" : ("[" + arraySize + "]"));

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			String ttype = CAP_TIME;
			if (member != null) {
				String attrType = member.getAttribute("type");
				if (attrType.equals(T_standard)) {
					ttype = "Time";
				} else if (attrType.equals(T_odmg)) {
					ttype = "ODMGTime";
				} else if (attrType.equals(T_sql)) {
					ttype = "SQLTime";
				} else if (attrType.equals(T_nullSql)) {
					ttype = "NullableSQLTime";
				} else if (attrType.equals(T_java)) {
					ttype = "JavaTime";
				}
			}
			
			return ttype + arr;
			
		} else {
			if (arraySize.equals("1")) {
				return "Time";
			} else {
				return "Time" + arr + NON_JAVA;
			}
		}
	}

	/** Returns the appropriate Interval type name depending on the selected programming language.
	 * If no object is passed in, then a regular string will be returned.
	 * @param member IDomComponent
	 * @return String
	 * @throws CoreException
	 */
	public static String getIntervalTypeName(IDomComponent member, int arrayLength) throws CoreException {

		String arraySize = (member != null ? member.getAttribute("arraySize") : "1");
		// Same suffix rule as getDateTimeTypeName, so an empty arraySize gives "Interval
		// (non-Java)" outside C++.
		String arr = ((arraySize.equals("1") || arraySize.equals("")) ? "" : ("[" + arraySize + "]"));

		String language = CorePlugin.getDefault().getPreferenceStore().getString("language");

		if (language.equals("C++")) {
			String ittype = CAP_INTERVAL;
			if (member != null) {
				String attrType = member.getAttribute("type");
				if (attrType.equals(I_standard)) {
					ittype = "Interval";
				} else if (attrType.equals(I_odmg)) {
					ittype = "ODMGInterval";
				}
			}
			
			return ittype + arr;
			
		} else {
			if (arraySize.equals("1")) {
				return "Interval";
			} else {
				return "Interval" + arr + NON_JAVA;
			}
		}
	}
	
	
	public static HashMap<String, String> cppArrayJavaMap()
	{
		// Returns the shared map itself, so a caller's changes affect every later lookup in this
		// class.
		return smJavaArrayCppMap;
	}

	public static HashMap<String, String> javaArrayJavaMap()
	{
		// Returns the shared instance, as cppArrayJavaMap does.
		return smJavaArrayJavaMap;
	}
	
	public static HashMap<String, String> javaBasicMap()
	{
		// Returns the shared instance, which getBasicTypeName also reads.
		return smJavaBasicMap;
	}

}
