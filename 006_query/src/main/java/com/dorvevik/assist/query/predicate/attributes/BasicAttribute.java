/*
 * Models one scalar or fixed-array value of a built-in numeric, char or boolean member as a query
 * predicate attribute. The member's array size and type name are captured once at construction and
 * drive everything else: the operand type, the operator options and the description text. Values
 * are read from one of three DOM attributes, intValue, uintValue or floatValue, chosen from the
 * type name. Writes go back into the same attribute through the command processor.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.editors.ROComboBoxCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class BasicAttribute extends Attribute
{
	/**
	 * Element count taken from the member's arraySize. It is 1 for a scalar and 0 for a
	 * variable-length array. getType, isArray, isMultiElementAttribute and getOperatorComboOptions
	 * each read it differently.
	 */
	private long mArraySize;
	/**
	 * Raw type name from the member, such as "int8" or "uint32". The prefix checks in getType,
	 * getAttrName and getDataValue depend on it.
	 */
	private String mTypeName;

	/* ---------------------------------------------------------------------------- 
	 * Constructor.
	 * ---------------------------------------------------------------------------- */
	public BasicAttribute(String name, Attribute previous, boolean isUnique, long arrayIndex, IDomComponent member) throws CoreException
	{
		super(name, previous, isUnique, arrayIndex);
		// Long.parseLong throws NumberFormatException if arraySize is not numeric. This happens
		// before the variable-array override below.
		mArraySize = Long.parseLong(member.getAttribute("arraySize"));
		// A variable array is stored as size 0. The result is that getMaxArrayIndexValue gives -1,
		// isArray gives true, and isMultiElementAttribute gives false.
		if (member.getAttribute("isVariableArray").equals("true"))
			mArraySize = 0;
		mTypeName = member.getAttribute("type");
	}

	/* ---------------------------------------------------------------------------- 
	 * Constructor.
	 * ---------------------------------------------------------------------------- */
	public BasicAttribute(String name, Attribute previous, boolean isUnique, IDomComponent member) throws CoreException
	{
		// -1 is the array index meaning "not subscripted". getDescription and getType both test
		// against it.
		this(name, previous, isUnique, -1, member);
	}
	
	/* ---------------------------------------------------------------------------- 
	 * Constructor.
	 * ---------------------------------------------------------------------------- */
	public BasicAttribute(String name, Attribute previous, boolean isUnique, long arraySize, 
			long arrayIndex, String typeName)
	{
		super(name, previous, isUnique, arrayIndex);
		mArraySize = arraySize;
		mTypeName = typeName;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * duplicate
	 * ---------------------------------------------------------------------------- */
	@Override
	public IPredicateElement duplicate() throws CoreException
	{
		// The copy shares the same previous attribute as the original. The chain is not cloned
		// here, unlike CollectionAttribute.duplicate.
		return new BasicAttribute(getLocalName(true), getPrevious(),
				isUnique(), mArraySize, mArrayIndex, mTypeName);
	}

	/* ---------------------------------------------------------------------------- 
	 * getDescription
	 * ---------------------------------------------------------------------------- */
	@Override
	public String getDescription()
	{
		// A subscripted element describes itself by its bare type name, because a single element
		// has no array size to show.
		if (mArrayIndex > -1)
			return mTypeName;
		// Sizes 0 (variable) and 1 (scalar) are both described as size "1". For example, an int32
		// array of 4 passes "4" to getBasicTypeName.
		String arraySize = "1";
		if (mArraySize > 0)
			arraySize = Long.toString(mArraySize);
		return MemberTypeNameUtil.getBasicTypeName(mTypeName, arraySize);
	}

	/* ---------------------------------------------------------------------------- 
	 * getMaxArrayIndexValue
	 * ---------------------------------------------------------------------------- */
	@Override
	public long getMaxArrayIndexValue()
	{
		// Example: arraySize 4 gives a highest index of 3. A variable array (size 0) gives -1.
		return mArraySize - 1;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * getType
	 * ---------------------------------------------------------------------------- */
	@Override
	public int getType() 
	{
		// An unsubscripted array of more than one element is treated as a collection. Subscripting
		// it with an index falls through to the element type.
		if (mArraySize > 1 && mArrayIndex == -1)
			return IPredicateElement.COLLECTION;
		
		// The order matters only for char before the int checks. "uint" is tested explicitly
		// because "uint8" does not start with "int".
		if (mTypeName.startsWith("char"))
			return IPredicateElement.CHAR;
		
		if (mTypeName.startsWith("uint") || 
			mTypeName.startsWith("int"))
			return IPredicateElement.INTEGER;
		
		if (mTypeName.startsWith("float"))
			return IPredicateElement.FLOAT;
		
		if (mTypeName.startsWith("boolean"))
			return IPredicateElement.BOOLEAN;
		
		// Any other type name, for example "ptr", is treated as an integer operand.
		return IPredicateElement.INTEGER;
	}
	
	public String getTypeName()
	{
		return mTypeName;
	}

	/* ---------------------------------------------------------------------------- 
	 * getMemberType
	 * ---------------------------------------------------------------------------- */
	@Override
	public int getMemberType() 
	{
		// The lookup is by the exact type name in the inherited smBasicTypeMap. A name missing
		// from the map yields NONE.
		if (smBasicTypeMap.get(mTypeName) != null)
			return smBasicTypeMap.get(mTypeName);
		
		return IPredicateElement.NONE;
	}
	
	/* ---------------------------------------------------------------------------- 
	 * isArray
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isArray()
	{
		// This is true for both variable arrays (0) and fixed arrays larger than 1.
		return mArraySize != 1;
	}

	/* --------------------------------------------------------------------------- 
	 * isBoolean
	 * ----------------------------------------------------------------------------*/
	public boolean isBoolean()
	{
		// Only the exact name "boolean" matches. getType, by contrast, accepts any name starting
		// with "boolean".
		if (mTypeName.equals("boolean"))
			return true;
		else
			return false;
	}

	
	/* ---------------------------------------------------------------------------- 
	 * getDataValue  - consult "type" attribute mainly; do not use getName()
	 * ---------------------------------------------------------------------------- */
	@Override
	protected String getDataValue(IDomComponent attribute, boolean nativeValueOnly) throws CoreException
	{
		String value = "";
		try {
			String type = attribute.getAttribute("type");
			if (type.equals("boolean"))
			{
				// Booleans are stored in uintValue. Only the exact text "0" reads as false, and
				// any other text reads as true.
				if (attribute.getAttribute("uintValue").equals("0"))
					value = "false";
				else
					value = "true";
			}
			else if (type.startsWith("uint") || type.equals("ptr"))
				value = attribute.getAttribute("uintValue");
			else if (type.startsWith("int") || type.startsWith("char"))
			{
				// When nativeValueOnly is false, int8 and char values get their character
				// appended. For example, intValue "65" becomes "65 'A'", while "7" stays "7"
				// because it is not printable.
				value = attribute.getAttribute("intValue");
				if (!nativeValueOnly && (type.equals("int8") || type.startsWith("char")))
				{
					String charValue = getCharValue(value);
					if (!charValue.equals(""))
						value += " '" + charValue + "'";
				}
			}
			else
				value = attribute.getAttribute("floatValue");
			
		} catch (CoreException e) 
		{
			// Any DOM read failure yields an empty string rather than propagating.
			return "";
		}
		return value;
	}

	/* ---------------------------------------------------------------------------- 
	 * setDataValue
	 * ---------------------------------------------------------------------------- */
	@Override
	protected void setDataValue(IDomComponent dataMember, String value) throws CoreException
	{
		// The target attribute name comes from this attribute's own type name, not from the data
		// member's type attribute. Booleans and unsigned values therefore land in uintValue, the
		// same attribute getDataValue reads.
		CommandProcessor.execute(new SetAttributeValueCommand(
				dataMember, getAttrName(dataMember), value, true, true, false));
	}

	/* ---------------------------------------------------------------------------- 
	 * isPrintable
	 * ---------------------------------------------------------------------------- */
	private static boolean isPrintable(int c) 
	{
		// Newline, carriage return and tab count as printable, along with codes 32 to 126. Every
		// other code returns false.
		switch (c) 
		{
			case '\n':
			case '\r':
			case '\t':
				return true;
			default:
				return c > 31 && c < 127;
		}
	}

	/* ---------------------------------------------------------------------------- 
	 * getAttrName
	 * ---------------------------------------------------------------------------- */
	private String getAttrName(IDomComponent dataMember)
	{
		// This mirrors the read side. Signed and char types use intValue, float types use
		// floatValue, and everything else uses uintValue, including boolean and ptr.
		if (mTypeName.startsWith("int") || mTypeName.startsWith("char"))
			return "intValue";
		else if (mTypeName.startsWith("float"))
			return "floatValue";
		else
			return "uintValue";
	}

	/* ---------------------------------------------------------------------------- 
	 * getCharValue
	 * ---------------------------------------------------------------------------- */
	private String getCharValue(String intValue)
	{
		// parseInt throws NumberFormatException on non-numeric text. That exception is not a
		// CoreException, so it reaches the caller.
		int charValue  = Integer.parseInt(intValue);
		if (isPrintable(charValue))
		{
			String value = "";
			value += (char)charValue;
			return value;
		}
		else
			return "";
	}

	/* ---------------------------------------------------------------------------- 
	 * isMultiElementAttribute
	 * ---------------------------------------------------------------------------- */
	@Override
	public boolean isMultiElementAttribute()
	{
		// Unlike isArray, a variable array (size 0) is not multi-element here.
		return mArraySize > 1 ;
	}

	/* ---------------------------------------------------------------------------- 
	 * getOperatorComboOptions
	 * ---------------------------------------------------------------------------- */
	@Override
	public String[] getOperatorComboOptions()
	{
		// Only fixed arrays of more than one element get the set operators. Scalars and variable
		// arrays use the inherited options.
		if (mArraySize > 1)
			return ROComboBoxCellEditor.SET_OPTIONS;
		else
			return super.getOperatorComboOptions();
	}

}
