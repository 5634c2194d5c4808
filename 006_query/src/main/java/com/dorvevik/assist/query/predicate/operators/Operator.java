/*
 * Models one operator of the predicate language, or an abstract group that only holds child
 * operators, with its token, description, result type, accepted operand types and operand-count
 * range. The full constructor derives flags from these: whether the operator takes operands,
 * whether it is a path or subscript operator, and whether it is written in function form.
 * Classification methods sort operators into families by token or by description prefix, which
 * OperatorsList uses for grouping. Ordering puts abstract groups first and sorts the rest by
 * token.
 */
package com.dorvevik.assist.query.predicate.operators;

import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.PredicateElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class Operator extends PredicateElement implements Comparable<Operator>
	{
	private String mName;
	private String mDescription;
	private int mResultType;
	// child operators of an abstract group operator
	private List<Operator> mChildren = new ArrayList<Operator>();
	/**
	 * Narrowed type per operand position; the full constructor resets each used position to NONE
	 * so the declared type applies until one is set.
	 */
	protected int[] mAllElementSpecificTypes = new int[10];
	
	private int mMinNumberOfOperands;
	private int mMaxNumberOfOperands;
	private boolean mChangeClassContext;
	private boolean mIsAbstract;
	private boolean mIsFunctional;
	private boolean mHasOperand;
	private boolean mIsPathOperator;
	private boolean mIsSubscriptOperator; 

	/**
	* @param name operator token
	* @param resultAssociatedClass related class name (could be empty)
	* @param description user friendly name 
	* @param type result type
	* @param elementTypes accepted types for arguments
	* @param minNumberOfOperands  minimum number of accepted arguments
	* @param maxNumberOfOperands  maximum number of accepted arguments
	* @param changeClassContext change type context for the next operator
	*/
	public Operator(String name, String resultAssociatedClass, String description, int type, int[] elementTypes, int minNumberOfOperands, int maxNumberOfOperands, boolean changeClassContext) 
		{
		mName = name;
		// mResultAssociatedClass and mAllElementTypes are inherited from PredicateElement, not
		// declared here.
		mResultAssociatedClass = resultAssociatedClass;
		mDescription = description;
		mResultType = type;
		for (int i=0;i<elementTypes.length;i++)
			{
			mAllElementTypes[i] = elementTypes[i];
			mAllElementSpecificTypes[i] = IPredicateElement.NONE;
			}
		mMinNumberOfOperands = minNumberOfOperands;
		mMaxNumberOfOperands = maxNumberOfOperands;
		mChangeClassContext = changeClassContext;
		
		// Both counts zero means the operator takes no operands at all.
		mHasOperand = mMinNumberOfOperands != 0 || mMaxNumberOfOperands != 0;
		mIsPathOperator = name.equals(".") || name.equals("->");
		mIsSubscriptOperator = name.equals("[]");
		// Path tokens are never functional; others are functional with no operands, exactly one
		// operand, more than two allowed, or an alphanumeric token, so "+" with 2..2 operands is
		// infix while "and" with 2..2 is functional.
		mIsFunctional = !mIsPathOperator && (!mHasOperand || 
				(mMinNumberOfOperands == 1 && mMaxNumberOfOperands == 1) || 
				mMaxNumberOfOperands > 2 ||
				(mMaxNumberOfOperands != 0 && name.matches("[a-zA-Z0-9]*")));
		}

	/**
	 * Group constructor: operand counts stay 0 and every flag except abstract stays false, so a
	 * group is never functional by its own flag.
	 */
	public Operator(String name, String description, int type, Boolean isAbstract) 
		{
		mName = name;
		mDescription = description;
		mIsAbstract = isAbstract;
		mResultType = type;
		}

	public String getName()
		{
		return mName;
		}

	public int getType()
		{
		// A result type of 0 becomes the bitwise union of the children's types, e.g. children 1
		// and 4 give 5; once nonzero it is stored, so children added later no longer change it.
		if (mResultType == 0)
			{
			// without an own result type, combine the types of the children
			for (Operator op : getChildren())
				mResultType |= op.getType();
			}
		return mResultType;
		}

	public String getDescription()
		{
		return mDescription;
		}

	/**
	 * @return the mMinNumberOfOperands
	 */
	public int getMinNumberOfOperands()
		{
		return mMinNumberOfOperands;
		}

	/**
	 * @return the mMaxNumberOfOperands
	 */
	public int getMaxNumberOfOperands()
		{
		return mMaxNumberOfOperands;
		}

	public boolean getChangeClassContext()
		{
		return mChangeClassContext;
		}

	public long getArrayIndex()
		{
		return 0;
		}

	public long getMaxArrayIndexValue()
		{
		return 0;
		}

	public Color getPredicateTextColor()
		{
		// Like Literal, this needs the SWT user-interface thread for Display.getCurrent.
		return Display.getCurrent().getSystemColor(14);
		}

	public boolean isArray()
		{
		return false;
		}

	public boolean isFunctional()
		{
		// Set, reference-list and class-type tokens count as functional even when the flag derived
		// in the constructor says otherwise.
		return mIsFunctional || isSetOperator() || isReferenceListOperator() || isClassTypeOperator();
		}

	public boolean hasOperand()
		{
		return mHasOperand;
		}

	public boolean isPathOperator()
		{
		return mIsPathOperator;
		}
	
	/**
	 * Reports the flag the full constructor set for the "[]" token.
	 */
	public boolean isPredicateOperator()
		{
		return mIsSubscriptOperator;
		}
	
	public void setArrayIndex(long value)
		{
		}

	public IPredicateElement duplicate() throws CoreException
		{
		// Rebuilding through the full constructor recomputes the derived flags from the copied
		// name and operand counts.
		PredicateElement operator = new Operator(getName(), getResultAssociatedClass(), getDescription(), getType(), getElementTypes(), getMinNumberOfOperands(), getMaxNumberOfOperands(), getChangeClassContext());
		operator.copyChildren(this);
		return operator;
		}
	
	public void addChild(Operator child)
		{
		mChildren.add(child);
		}

	public boolean hasChildren()
		{
		return !mChildren.isEmpty();
		}
	
	public List<Operator> getChildren()
		{
		return mChildren;
		}

	public boolean isAbstract()
		{
		return mIsAbstract;
		}

	// operator grouping methods (used by OperatorsList)

	public boolean isSubscriptOperator()
		{
		return getName().equals("[]");
		}

	public boolean isIndexSubscriptOperator()
		{
		// Index form when the second operand's declared type has the INTEGER bit; predicate form
		// only when it is exactly BOOLEAN.
		return getName().equals("[]") && (getNthElementType(1) & IPredicateElement.INTEGER) != 0;
		}

	public boolean isPredicateSubscriptOperator()
		{
		return getName().equals("[]") && getNthElementType(1) == IPredicateElement.BOOLEAN;
		}

	public boolean isNameMapOperator()
		{
		return getName().equals("['']");
		}


	public boolean isRegularExpOperator()
		{
		// These family tests depend on the description wording supplied with each operator, so
		// changing a description prefix moves the operator to another family.
		return getDescription().startsWith("Regular");
		}

	public boolean isRelationalOperator()
		{
		return getDescription().startsWith("Relational");
		}

	public boolean isLogicalOperator()
		{
		return getDescription().startsWith("Logical");
		}

	public boolean isArithmeticOperator()
		{
		return getDescription().startsWith("Arithmetic");
		}

	public boolean isBitwiseOperator()
		{
		return getDescription().startsWith("Bitwise");
		}

	public boolean isSetOperator()
		{
		// Tokens compare case-insensitively, so "ANY" and "any" both count as set operators.
		return getName().equalsIgnoreCase("of") || getName().equalsIgnoreCase("any") || getName().equalsIgnoreCase("all") ||
				getName().equalsIgnoreCase("of_equal") || getName().equalsIgnoreCase("any_equal") || getName().equalsIgnoreCase("all_equal");
		}

	public boolean isDateTimeOperator()
		{
		return getName().equalsIgnoreCase("curdate") || getName().equalsIgnoreCase("curtime") || getName().equalsIgnoreCase("today") || getName().equalsIgnoreCase("now");
		}

	public boolean isClassTypeOperator()
		{
		return getName().equalsIgnoreCase("class_type") || getName().equalsIgnoreCase("is") || getName().equalsIgnoreCase("is_type") || getName().equalsIgnoreCase("kind_of") ||
				getName().equalsIgnoreCase("as") || getName().equalsIgnoreCase("as_type") || getName().equalsIgnoreCase("elements_as") || getName().equalsIgnoreCase("elements_as_type") ||
				getName().equalsIgnoreCase("elements_of") || getName().equalsIgnoreCase("elements_of_type");
		}
	
	public boolean isReferenceListOperator()
		{
		return getName().equalsIgnoreCase("length") || getName().equalsIgnoreCase("count") || getName().equalsIgnoreCase("is_empty") || getName().equalsIgnoreCase("is_valid") || getName().equalsIgnoreCase("is_null");
		}

	public boolean isEqualityOperator()
		{
		return getName().equals("==") || getName().equals("!=");
		}

	public boolean isNegationOperator()
		{
		return getName().equals("!");
		}

	@Override
	public boolean typeMatching()
		{
		// Infix operators require matching operand types only for == and !=; functional ones use
		// the inherited rule.
		if (!isFunctional())
			return isEqualityOperator();
		else
			return super.typeMatching();
		}

	@Override
	public void setNthElementSpecificType(int index, int nthElementSpecificType)
		{
		// No bounds check: an index of 10 or more throws ArrayIndexOutOfBoundsException.
		mAllElementSpecificTypes[index] = nthElementSpecificType;
		}

	@Override
	public int getNthElementSpecificType(int index)
		{
		// The specific type wins only when set to something other than NONE and the declared type,
		// e.g. declared 6 and specific 2 gives 2, while specific NONE or 6 gives 6.
		if (mAllElementSpecificTypes != null && mAllElementSpecificTypes.length > index && 
				mAllElementSpecificTypes[index] != getNthElementType(index) && mAllElementSpecificTypes[index] != IPredicateElement.NONE)
			return mAllElementSpecificTypes[index];
		else
			return getNthElementType(index);
		}

	public int compareTo(Operator op)
		{
		// Two abstract operators compare equal, so a stable object sort keeps groups in insertion
		// order ahead of all tokens.
		if (isAbstract() && !op.isAbstract())
			return -1;
		else if (!isAbstract() && op.isAbstract())
			return 1;
		else if (!isAbstract() && !op.isAbstract())
			return getName().compareTo(op.getName());
		return 0;
		}
	}
