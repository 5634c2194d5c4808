package com.dorvevik.assist.api;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Represents data types of members in ooQ.</p>
 */
public enum ooQDataType
{
	//=========================================================

    /** 0 - no data type */
    oocQNoDataType("None", 0x0, "Unknown", false, false),

    /** 1 - 64 bit unsigned integer */
    oocQUInt("Uint", 0x1, "64 bit unsigned integer", false, false),

    /** 2 - 64 bit signed integer */
    oocQInt("Int", 0x2, "64 bit signed integer", false, false),

    /** oocQUint + oocQInt */
    oocQWholeNumber("Integer", oocQUInt.getCode() | oocQInt.getCode(), "Whole number", true, true),

    /** 4 - 32 bit floating point number */
    oocQFloat32("Float32", 0x4, "32 bit floating point number", false, false),
    /** 8 - 64 bit floating point number */
    oocQFloat64("Float64", 0x8, "64 bit floating point number", false, false),

    //=========================================================

    /** oocQFloat32 + oocQFloat64 */
    oocQFloat("Float", oocQFloat32.getCode() | oocQFloat64.getCode(), "Real number", true, true),

    /** Whole number or real, as opposed to date/time */
    oocQNumeric("Numeric", oocQUInt.getCode() | oocQInt.getCode() | oocQFloat.getCode(), "Number", false, false),

    //=========================================================

    /** 16 - bool */
    oocQBool("Boolean", 0x10, "Boolean", true, true),

    //=========================================================

    /** 32 - 8 bit chars */
    oocQ8BitString("8BitString", 0x20, "8 bit character string", false, false),

    /** 64 - UTF-8 string */
    oocQUtf8String("UTF8String", 0x40, "UTF8 character string", false, false),

    /** 128 - UTF-16 string */
    oocQUtf16String("UTF16String", 0x80, "UTF16 character string", false, false),

    /** 256 - UTF-32 string */
    oocQUtf32String("UTF32String", 0x100, "UTF32 character string", false, false),

    /** 64 UTF8, 128 UTF16, & 256 UTF32 */
	oocQUtfString("UTFString", oocQUtf8String.getCode() | oocQUtf16String.getCode() | oocQUtf32String.getCode(),
		"UTF string", false, false),

    /** 8 bit & all UTF string types (oocQ8BitString, oocQUtfString) */
    oocQString("String", oocQ8BitString.getCode() | oocQUtfString.getCode(), "String"),

    //=========================================================

    /** 512 - date */
    oocQDate("Date", 0x200, "Date"),

    /** 1024 - time */
    oocQTime("Time", 0x400, "Time"),

    /** 2048 - date and time */
    oocQDateTime("DateTime", 0x800, "Date & Time"),

    /** Date, Time or DateTime */
    oocQDateOrTime("DateOrTime", oocQDate.getCode() | oocQTime.getCode() | oocQDateTime.getCode(), "Date or time",
		false, false),

    //=========================================================

    /** 4096 - interval */
    oocQInterval("Interval", 0x1000, "Interval"),

    //=========================================================

    /** Numeric, boolean, string, date/time or interval */
    oocQSimple("Simple", oocQNumeric.getCode() | oocQBool.getCode() | oocQString.getCode() |
		oocQDate.getCode() | oocQTime.getCode() | oocQDateTime.getCode() | oocQInterval.getCode(),
		"Simple value", false, false),

    /** 8192 - class type */
    oocQClass("Class", 0x2000, "Class type"),

    //=========================================================

    /** 16384 - reference to an object */
    oocQReference("Reference", 0x4000, "Object reference", true, false),

    /** 32768 - embedded object */
    oocQEmbedded("Embedded-class", 0x8000, "Embedded object", true, false),

    /** oocQReference + oocQEmbedded */
    oocQObject("Object", oocQReference.getCode() | oocQEmbedded.getCode(), "Object", false, false),

    //=========================================================

	/** 65536 - fixed or variable array */
    oocQOrderedArray("OrderedArray", 0x10000, "Fixed or variable array", false, false),

    /** 131072 - ordered list */
	oocQOrderedList("OrderedList", 0x20000, "Ordered list", false, false),

	/** 262144 - ordered set */
	oocQOrderedSet("OrderedSet", 0x40000, "Ordered set", false, false),

	/** 524288 - ordered map */
	oocQOrderedMap("OrderedMap", 0x80000, "Ordered map", false, false),

	/** 1048576 - old ordered persistent collection */
	oocQOldOrderedCollection("OldOrderedCollection", 0x100000, "Old ordered persistent collection", false, false),

	/** New & old ordered types (oocQOrderedArray, oocQOrderedList, oocQOrderedSet, oocQOrderedMap, oocQOldOrderedCollection) */
	oocQOrderedCollection("OrderedCollection", oocQOrderedArray.getCode() | oocQOrderedList.getCode() | oocQOrderedSet.getCode() |
			oocQOrderedMap.getCode() | oocQOldOrderedCollection.getCode(), "Ordered query collection", true, false),

	/** 2097152 - unordered array based collection */
	oocQUnorderedArray("UnorderedArray", 0x200000, "Unordered array based collection (to-many relationship)", false,
			false),

	/** 4194304 - unordered set */
	oocQUnorderedSet("UnorderedSet", 0x400000, "Unordered set", false, false),

	/** 8388608 - unordered map */
	oocQUnorderedMap("UnorderedMap", 0x800000, "Unordered map", false, false),

	/** 16777216 - old unordered persistent collection */
	oocQOldUnorderedCollection("OldUnorderedCollection", 0x1000000, "Old unordered persistent collection", false, false),

	/** New & old unordered types (oocQUnorderedArray, oocQUnorderedSet, oocQUnorderedMap, oocQOldUnorderedCollection) */
	oocQUnorderedCollection("UnorderedCollection", oocQUnorderedArray.getCode() | oocQUnorderedSet.getCode() |
			oocQUnorderedMap.getCode() | oocQOldUnorderedCollection.getCode(), "Unordered query collection", false, false),

	/** Collection accessed via a key (sets and maps) */
	oocQKeyedCollection("KeyedCollection", oocQOrderedSet.getCode() | oocQUnorderedSet.getCode() |
			oocQOrderedMap.getCode() | oocQUnorderedMap.getCode(), "Collection accessible via a key", false, false),

	/** Collection accessed via a reference OID: list, keyed and old collections */
	oocQReferencedCollection("ReferencedCollection", oocQOrderedList.getCode() | oocQKeyedCollection.getCode() |
			oocQOldOrderedCollection.getCode() | oocQOldUnorderedCollection.getCode(), "Collection accessible via a reference OID",
			false, false),

	/**
	 * 0x4000 | 0x1DE0000 = 0x1DE4000: single references plus lists, keyed and old collections.
	 * Arrays are not included.
	 */
	oocQReferenceAccessible("ReferenceAccessible", oocQReference.getCode() | oocQReferencedCollection.getCode(),
			"Accessible via a reference OID", false, false),

	/** oocQOrderedCollection + oocQUnorderedCollection */
    oocQCollection("Collection", oocQOrderedCollection.getCode() | oocQUnorderedCollection.getCode(), "Query collection",
			false, false),

	//=========================================================

	/** Difference of oocQCollection from all data types */
	oocQNonCollection("NonCollection", oocQSimple.getCode() | oocQReference.getCode() | oocQEmbedded.getCode() |
			oocQClass.getCode(), "Non collection", false, false),

	/** All data types (oocQNonCollection, oocQCollection) */
    oocQAllDataTypes("AllDataTypes", oocQNonCollection.getCode() | oocQCollection.getCode(), "All data types", false,
			false),

    /**
     * 0x4000 | 0x1FF0000 = 0x1FF4000: the reference bit plus every collection bit.
     */
    oocQRefCollection("ReferenceToCollection", oocQReference.getCode() | oocQCollection.getCode(),
		"Reference to collection", false, false),

	/** Not a real type - numeric, boolean and 8 bit string bits */
	ooVariable("Variable", 0x3F, false, false),

	/** Not a real type (ooVariable + UTF8 string bit) */
	ooMatching("Matching", 0x7F, false, false),

	/** Bit 1<<28 combined with 1 (0x10000001) */
	oocQChar("Character", 0x10000001, "Character", false, false),
	/**
	 * oocQChar sets bit 28, which is outside oocQAllDataTypes (0x1FFFFFF). It also shares bit 0
	 * with oocQUInt, so a test against 0x1 matches both.
	 */
	;

    /**
     * Enum constructors run before these static fields are initialized, so the maps are filled in
     * the static block below, once every constant exists, not in the constructor.
     */
    private static final Map<Integer, ooQDataType> lookupByCode = new HashMap<Integer, ooQDataType>();
    private static final Map<String, ooQDataType> lookupLiteralByName = new HashMap<String, ooQDataType>();
    private static final Map<String, ooQDataType> lookupVariableByName = new HashMap<String, ooQDataType>();
    static
    {
        // values() follows declaration order, so if two constants ever share a code, the later one
        // replaces the earlier in lookupByCode.
        for (ooQDataType dp: ooQDataType.values())
        {
            lookupByCode.put(dp.getCode(), dp);
            // Literal names are stored exactly as declared, so getLiteral is case-sensitive.
            if (dp.isLiteral())
            	lookupLiteralByName.put(dp.getName(), dp);
            // Variable names are stored in lower case so that getVariable matches regardless of
            // case.
            if (dp.isVariable())
            	lookupVariableByName.put(dp.getName().toLowerCase(), dp);
        }
    }

    private String name;
    private int code;
    private String description;
    private boolean isLiteral;
    private boolean isVariable;

    ooQDataType(String name, int code)
    {
        this(name, code, name, true, true);
    }

    ooQDataType(String name, int code, String description)
    {
    	// Constants built from only a name, code and description, such as oocQDate, are both
    	// literal and variable.
    	this(name, code, description, true, true);
    }

    ooQDataType(String name, int code, boolean isLiteral)
    {
    	this(name, code, name, isLiteral, true);
    }

    ooQDataType(String name, int code, boolean isLiteral, boolean isVariable)
    {
    	// The name doubles as the description, as for ooVariable (0xF | 0x10 | 0x20 = 0x3F) and
    	// ooMatching (0x3F | 0x40 = 0x7F).
    	this(name, code, name, isLiteral, isVariable);
    }

    /**
     * Combined codes call getCode() on other constants, so each combined constant must stay
     * declared below every constant it ORs together.
     */
    ooQDataType(String name, int code, String description, boolean isLiteral, boolean isVariable)
    {
		this.name = name;
        this.code = code;
        this.description = description;
        this.isLiteral = isLiteral;
        this.isVariable = isVariable;
    }

    /**
     * Gets this object's data type name.
     * @return data type name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets this object's data type code.
     * @return data type code
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Gets this object's data type description
     * @return description
     */
    public String getDescription()
    {
    	return description;
    }

    /**
     * Gets whether this data type is a literal.
     * @return isLiteral
     */
    public boolean isLiteral()
    {
    	return isLiteral;
    }

    /**
     * Gets whether this data type can be a variable.
     * @return isVariable
     */
    public boolean isVariable()
    {
    	return isVariable;
    }

    /**
     * Gets a literal data type by name.
     * @param name name of data type
     * @return data type
     */
    public static ooQDataType getLiteral(String name)
    {
        // Exact match only. Returns null for null and for names of non-literal types such as
        // "Numeric".
        return lookupLiteralByName.get(name);
    }

    /**
     * Find variable by name.
     * @param name name of variable
     * @return variable found ignoring case, or null
     */
    public static ooQDataType getVariable(String name)
    {
        // keys are stored in lower case
        return name == null ? null : lookupVariableByName.get(name.toLowerCase());
    }

    /**
     * Gets a data type.
     * @param code code of data type
     * @return data type
     */
    public static ooQDataType get(int code)
    {
        // Only exact codes match, never subsets: 0x5 (oocQUInt | oocQFloat32) is declared by no
        // constant and returns null.
        return lookupByCode.get(code);
    }

	/**
     * How many data type literals are there.
     * @return number of literals
     */
    public static int getNumberOfLiterals()
	{
		// 12 with the constants above: six built with default flags plus oocQWholeNumber,
		// oocQFloat, oocQBool, oocQReference, oocQEmbedded and oocQOrderedCollection.
		return lookupLiteralByName.size();
	}

	/**
     * How many data type variables are there.
     * @return number of variables
     */
	public static int getNumberOfVariables()
	{
		// 9 with the constants above: the six with default flags plus oocQWholeNumber, oocQFloat
		// and oocQBool.
		return lookupVariableByName.size();
	}
}
