/*
 * Builds, once and lazily, the operator catalogue from ooOperatorsList: a map from token to
 * Operator and a sorted array for display. Each source entry contributes only its first
 * comma-separated token, skipping empty tokens and the excluded ones. With GROUPING on, the array
 * holds twelve abstract family operators and each token becomes a child of the first family it
 * matches. With it off, the array holds the token operators themselves. Both public getters call
 * init first, so either may be called first.
 */
package com.dorvevik.assist.query.predicate.operators;

import com.dorvevik.assist.api.ooOperator;
import com.dorvevik.assist.api.ooOperatorsList;
import com.dorvevik.assist.api.ooQDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OperatorsList
	{
	/**
	 * Each family has a token-like name and a display description used for its abstract group
	 * operator.
	 */
	public static final String LOGICAL_OP_NAME = "Logical";
	public static final String LOGICAL_OP_DESCRIPTION = "Logical Operators";
	public static final String ARITHMETIC_OP_NAME = "Arithmetic";
	public static final String ARITHMETIC_OP_DESCRIPTION = "Arithmetic Operators";
	public static final String BITWISE_OP_NAME = "Bitwise";
	public static final String BITWISE_OP_DESCRIPTION = "Bitwise Operators";
	public static final String RELATIONAL_OP_NAME = "Relational";
	public static final String RELATIONAL_OP_DESCRIPTION = "Relational Operators";
	public static final String PATH_OP_NAME = "Path";
	public static final String PATH_OP_DESCRIPTION = "Path Operators";
	public static final String SET_OP_NAME = "Set";
	public static final String SET_OP_DESCRIPTION = "Set Operators";
	public static final String DATETIME_OP_NAME = "DateTime";
	public static final String DATETIME_OP_DESCRIPTION = "Date/Time Operators";
	public static final String CLASSTYPE_OP_NAME = "ClassType";
	public static final String CLASSTYPE_OP_DESCRIPTION = "Class Type Operators";
	public static final String REGEXP_OP_NAME = "RegularExpression";
	public static final String REGEXP_OP_DESCRIPTION = "Regular Expression Operators";
	public static final String SUBSCRIPT_OP_NAME = "Subscript";
	public static final String SUBSCRIPT_OP_DESCRIPTION = "Subscript Operator";
	public static final String REFLIST_OP_NAME = "ReferenceList";
	public static final String REFLIST_OP_DESCRIPTION = "Reference List Operators";
	public static final String NAMEMAP_OP_NAME = "NameMapLookUp";
	public static final String NAMEMAP_OP_DESCRIPTION = "Name Map Look Up Operator";

	/**
	 * While false, init builds only the flat list and none of the group operators.
	 */
	private static boolean GROUPING = false;
	private static Operator[] smOperators = null;
	/**
	 * Tokens in this set get no Operator in either the map or the array, so the path and "[]"
	 * groups receive no children from them.
	 */
	private static final Set<String> smExcludedOperators = new HashSet<String>();
	private static Map<String,Operator> smTokens;
	static
		{
		// operator tokens left out of the list
		smExcludedOperators.add("->");
		smExcludedOperators.add(".");
		smExcludedOperators.add("[KEY]");
		smExcludedOperators.add("[]");
		smTokens = new HashMap<String,Operator>();
		};

	private static void init()
		{
		// Rebuilds whenever the map is empty or the array is null or empty; if the source yields
		// no tokens at all, every getter call repeats the build.
		if (smTokens.size() == 0 || smOperators == null || smOperators.length == 0)
			{
			List<Operator> operatorList = new ArrayList<Operator>();
			Operator logicalOp=null, arithmeticOp=null, bitwiseOp=null, relationalOp=null, regexpOp=null, pathOp=null, classTypeOp=null, dateTimeOp=null, setOp=null, subscriptOp=null, refListOp=null, nameMapOp=null;
			if (GROUPING)
				{
				logicalOp = new Operator(LOGICAL_OP_NAME, LOGICAL_OP_DESCRIPTION, ooQDataType.oocQBool.getCode(), true);
				arithmeticOp = new Operator(ARITHMETIC_OP_NAME, ARITHMETIC_OP_DESCRIPTION, ooQDataType.oocQSimple.getCode(), true);
				bitwiseOp = new Operator(BITWISE_OP_NAME, BITWISE_OP_DESCRIPTION, ooQDataType.oocQWholeNumber.getCode(), true);
				relationalOp = new Operator(RELATIONAL_OP_NAME, RELATIONAL_OP_DESCRIPTION, ooQDataType.oocQBool.getCode(), true);
				// Groups given type 0 take the union of their children's types through
				// Operator.getType.
				regexpOp = new Operator(REGEXP_OP_NAME, REGEXP_OP_DESCRIPTION, 0, true);
				pathOp = new Operator(PATH_OP_NAME, PATH_OP_DESCRIPTION, 0, true);
				classTypeOp = new Operator(CLASSTYPE_OP_NAME, CLASSTYPE_OP_DESCRIPTION, 0, true);
				dateTimeOp = new Operator(DATETIME_OP_NAME, DATETIME_OP_DESCRIPTION, ooQDataType.oocQDateOrTime.getCode(), true);
				setOp = new Operator(SET_OP_NAME, SET_OP_DESCRIPTION, 0, true);
				subscriptOp = new Operator(SUBSCRIPT_OP_NAME, SUBSCRIPT_OP_DESCRIPTION, 0, true);
				refListOp = new Operator(REFLIST_OP_NAME, REFLIST_OP_DESCRIPTION, 0, true);
				nameMapOp = new Operator(NAMEMAP_OP_NAME, NAMEMAP_OP_DESCRIPTION, 0, true);
				operatorList.add(logicalOp); 
				operatorList.add(arithmeticOp); 
				operatorList.add(bitwiseOp);
				operatorList.add(relationalOp);
				operatorList.add(regexpOp);
				operatorList.add(pathOp); 
				operatorList.add(classTypeOp); 
				operatorList.add(dateTimeOp);
				operatorList.add(setOp);
				operatorList.add(subscriptOp);
				operatorList.add(refListOp);
				operatorList.add(nameMapOp);
				}
			for (ooOperator operator : ooOperatorsList.getOperatorsList())
				{
				// The name holds comma-separated alternatives, but the loop reads only index 0, so
				// a name "x,y" registers only x, and a name starting with a comma yields an empty
				// first token that is skipped.
				String[] tokens = operator.getName().split(",");
				for (int j=0;j<1;j++)
					{
					if (tokens[j] != null && tokens[j].length() > 0 && !smExcludedOperators.contains(tokens[j]))
						{
						Operator op = new Operator(tokens[j], "", operator.getDescription(), operator.getType(), operator.getElementTypes(), operator.getMinNumberOfOperands(), operator.getMaxNumberOfOperands(), operator.getDoesChangeClassContext());
						// A repeated token replaces the earlier entry in the map, while in flat
						// mode both operators still go into the list.
						smTokens.put(tokens[j], op);
						if (GROUPING)
							{
							// The first matching test in this order wins; a token matching no
							// family stays in the map but appears in no group.
							if (op.isLogicalOperator()) logicalOp.addChild(op);
							else
								if (op.isArithmeticOperator()) arithmeticOp.addChild(op);
							else
								if (op.isBitwiseOperator()) bitwiseOp.addChild(op);
							else
								if (op.isRelationalOperator()) relationalOp.addChild(op);
							else
								if (op.isRegularExpOperator()) regexpOp.addChild(op);
							else
								if (op.isSubscriptOperator()) subscriptOp.addChild(op);
							else
								if (op.isPathOperator()) pathOp.addChild(op);
							else
								if (op.isSetOperator()) setOp.addChild(op);
							else
								if (op.isReferenceListOperator()) refListOp.addChild(op);
							else
								if (op.isDateTimeOperator()) dateTimeOp.addChild(op);
							else
								if (op.isClassTypeOperator()) classTypeOp.addChild(op);
							else
								if (op.isNameMapOperator()) nameMapOp.addChild(op);
							}
						else
							operatorList.add(op);
						}
					}
				}
			// Filling an exactly sized array and sorting with Operator.compareTo puts the group
			// operators first, then tokens in String.compareTo order, where uppercase sorts before
			// lowercase.
			smOperators = new Operator[operatorList.size()];
			smOperators = operatorList.toArray(smOperators);
			Arrays.sort(smOperators);
			}
		}

	public static Operator[] getOperators()
		{
		// Returns the shared cached array itself, so changes a caller makes to it are seen by
		// later callers.
		init();
		return smOperators;
		}

	public static Map<String,Operator> getTokens()
		{
		// Returns the shared map itself, keyed by token, including tokens left out of any group.
		init();
		return smTokens;
		}
	}
