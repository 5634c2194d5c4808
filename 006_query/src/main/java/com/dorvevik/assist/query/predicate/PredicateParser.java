package com.dorvevik.assist.query.predicate;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.StringUtil;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.literals.Literal;
import com.dorvevik.assist.query.predicate.operators.Operator;
import com.dorvevik.assist.query.predicate.operators.OperatorsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;

/**
 * PredicateParser is the builder for Predicate used when Predicate is created from its printable string format
 *
 */


public class PredicateParser
{
    /**
     * Matches month/day/year, month first as the date wizards write it, e.g. "12/25/2023" or
     * "3/7/05". It is anchored only at the start.
     */
    private static Pattern datePattern = Pattern.compile("^((0?[1-9])|(1[0-2]))\\/((0?[1-9])|(1\\d)|(2\\d)|(3[0-1]))\\/(\\d\\d)");
    /**
     * Hours 0-23, minutes and seconds, up to two optional fields of 1-3 digits, and a required AM
     * or PM with no space, e.g. "10:30:00PM" or "9:05:07:250AM".
     */
    private static Pattern timePattern = Pattern.compile("^(([0-1]?[0-9])|([2][0-3])):([0-5]?[0-9]):([0-5]?[0-9])(:([0-9]?[0-9]?[0-9]))?(:([0-9]?[0-9]?[0-9]))?([AP]M)$");
    /**
     * A digit count, then 0-23, then 0-59, then up to two more 0-59 fields, e.g. "10:12:30" or
     * "3:12:30:15". There is no AM/PM suffix.
     */
    private static Pattern intervalPattern = Pattern.compile("^([0-9]+):(([0-1]?[0-9])|([2][0-3])):([0-5]?[0-9])(:([0-5]?[0-9]))?(:([0-5]?[0-9]))?$");
    /**
     * Used to build attribute lists for a changed class context and for dotted names.
     */
    private HashMap<String, IDomComponent> mShapes;

    public PredicateParser(HashMap<String, IDomComponent> shapes)
    {
        mShapes = shapes;
    }

    /**
     * The name is upper-cased before lookup, so case does not matter. Returns a duplicate so the
     * shared table entry stays a template, or null when the name is not an operator.
     */
    public IPredicateElement getOperator(String name) throws CoreException
    {
        // Convert name to upper case, because tokens map has such keys
        Operator op = (Operator) OperatorsList.getTokens().get(name.toUpperCase());
        if (op != null)
        {
            // create a duplicate of the operator so the class definition remains a template
            return op.duplicate();
        }

        return null;
    }

    /*
     * className has two uses
     * 
     * 1. It is the class to start with for an attribute list
     * 
     * 2. It is the class that is associated with the predicate Element, which this function returns.
     * There are two cases, the predicateText passed either leads to a predicate element that is
     * an attribute, relationship, or some indirect way of getting to a class, or it yields
     * something else (operator or literal). So in the first case the className comes from either the
     * class definition attribute or relationship, or indirect through the last '.' separated part.
     * In the second case if the operator is one that changes the class context, the new class will be
     * the resultant class that the operator evaluates to. This new className is both the new
     * class for the attribute list to search in when looking for attributes and also the
     * class that gets associated with the parsed predicate. In the second case, if the operator
     * does not change the context, then the className is passed in as the previous className
     * associated with this predicateText elements level, which will typically be from the
     * recursive call from the parent, or from a passed in attribute list in the toplevel
     * call.
     * 
     * So, className is the class to use or find to use in finding attributes/relationship and class
     * to associate with the resultant predicate element and oid. It is the class to use 
     * in the case when the parsed element produces an operator or literal, and it is the class
     * to associate with the case of producig attributes or relationships or indirect paths
     * to ultimately get a class. In other worlds it is the class which has attributes that
     * are in scope. Note that since an operator can change the class context, then that operator affects
     * the scope of the attributes and the desired result of the parsing of its operands.
     * Operators such as LIMIT, ORDER_BY etc because of their postion in the predicate,
     * the class is excepted to produce a collection and that method will store that result
     * class. Certain operators like CONTAINS_ANY also have a class for the member of the
     * result collection, that we need to get to, and this method will have to interpret this
     * and then use this class for attribute parsing and result type.
     */

    public IPredicateElement parse(String input, String className, AttributeList attributeList) throws CoreException
    {
        IPredicateElement newOp = null;
        // Surrounding whitespace and parentheses are stripped first. A null result ends parsing
        // with null.
        String predicateText = StringUtil.trimParentheses(input.trim());
        if (predicateText == null) return null;

        // quoted strings
        if (StringUtil.containsLeadingAndTrailingQuotes(predicateText))
        {
            // A quoted string is returned with its quotes kept. This early return skips the result
            // class tag set at the end of the method.
            return newOp = new Literal(ooQDataType.getLiteral("String"),predicateText);
        }
        // these check just for briefly look for literals, all others standard looks for attribute list

        // call the function getBalanced, and if it returns 0 , it means to look in the remaining for binary ops

        if(predicateText.indexOf("(") > 0 && predicateText.endsWith(")"))
        {
            // Call form name(arg, ...): the text before the first "(" is the operator name.
            // Requiring index > 0 sends text that starts with "(" to the grouping branch.
            String candidateOpName = predicateText.substring(0,predicateText.indexOf("("));

            newOp = getOperator(candidateOpName);
            // Only operators whose slot 0 expects a type parse their arguments. An operator with
            // NONE in slot 0 is returned without children, and an unknown name gives null.
            if (newOp != null && newOp.getNthElementType(0) != IPredicateElement.NONE)
            {
                // Arguments are split at commas outside nested parentheses.
                Iterator<String> s = splitArguments(predicateText.substring
                        (predicateText.indexOf("(")+1,predicateText.length()-1)).iterator();
                int i = 0;
                String newClassName = className;
                AttributeList newAttributeList = attributeList;

                while (s.hasNext())
                {
                    String arg = s.next();

                    IPredicateElement pred = parse(arg.trim(),newClassName,newAttributeList);

                    newOp.setNthElement(i, pred);

                    // Only the first argument can switch class context. setNthElement runs before
                    // this check because the operator derives the new class from its filled slot
                    // 0. Later arguments are parsed against that new class.
                    if (i == 0 && (newOp instanceof Operator) && ((Operator) newOp).getChangeClassContext())
                    {
                        // now creating the newClassName and newAttributeLIst has to be done by the operator
                        // (abstraction of ... HasA for example)
                        newClassName = Predicate.classContextChangedToClass((Operator)newOp);
                        newAttributeList = AttributeList.createAttributeList(newClassName, mShapes, null, 0);
                    }

                    i++;
                }
            }
        }
        else if(predicateText.startsWith("("))
        {
            int leftEndIndex = StringUtil.getBalanced(predicateText);

            // A result of 0 re-parses the whole trimmed text with the same class and list.
            if(leftEndIndex == 0)
            {
                newOp = parse(predicateText.trim(),className,attributeList);
            }
            else
            {
                String left = predicateText.substring(0, leftEndIndex);

                int rightBeginIndex = predicateText.substring(leftEndIndex).indexOf("(");

                String candidateOpName = null;
                String right = null;

                // With no second "(", the remainder must split on single spaces into exactly two
                // pieces: the operator and the right operand. Anything else falls back to parsing
                // the left group alone.
                if(rightBeginIndex == -1)
                {
                    String[] segments = predicateText.substring(leftEndIndex).trim().split(" ");
                    if(segments.length == 2)
                    {
                        candidateOpName = segments[0];
                        right = segments[1];
                    }
                }
                else
                {
                    candidateOpName = predicateText.substring(leftEndIndex,
                            leftEndIndex+rightBeginIndex).trim();

                    // With a second "(", the text between the groups is the operator name and the
                    // next balanced group is the right operand. An unknown name or an unbalanced
                    // group leaves right null.
                    if(OperatorsList.getTokens().get(candidateOpName.toUpperCase()) != null)
                    {
                        String newSt = predicateText.substring(leftEndIndex+rightBeginIndex).trim();
                        int rightEndIndex = StringUtil.getBalanced(newSt);
                        if (rightEndIndex > 0)
                        {
                            right = newSt.substring(0, rightEndIndex);
                        }
                    }
                }

                if(candidateOpName != null && left != null && right != null)
                    newOp = createBinaryPredicateElement(candidateOpName, left, right, className, attributeList);
                else if(left != null)
                    newOp = parse(left.trim(),className,attributeList);
            }
        }
        else
        {
            // Bare text is split on spaces with empty pieces dropped. One token is classified
            // below, three tokens are read as "left op right", and any other count gives null.
            String[] segments = predicateText.split(" ");
            List<String> nonEmptySegments = new ArrayList<String>();
            for(int i = 0; i<segments.length; i++)
                if(segments[i].length() > 0) nonEmptySegments.add(segments[i]);
            if(nonEmptySegments.size() == 1)
            {
                String name = nonEmptySegments.get(0);

                // Direct attributes are checked before literals and operators, so an attribute
                // whose name matches an operator is read as the attribute.
                Attribute attr = (Attribute)attributeList.getAttributesMap().get(name);

                if(attr != null)    // Name is an attribute
                {
                    // Name is an attribute
                    newOp = attr.duplicate();
                }
                else if(name.indexOf('.') != -1 && !StringUtil.containsOnlyDigitsDotSign(name) && !name.startsWith("class:"))
                {
                    newOp = createIndirectAttribute(name, className, attributeList);
                }
                else if(name.startsWith("$"))
                {
                    // Variables are written "$name:type". A missing ":" or an empty name, e.g.
                    // "$x" or "$:int", gives null.
                    if (name.indexOf("$")+1 < name.indexOf(":"))
                    {
                        String variName = name.substring(name.indexOf("$")+1,name.indexOf(":"));
                        String type = name.substring(name.indexOf(":")+1);
                        newOp = new VariableElement(variName, ooQDataType.getVariable(type), null);

                    }
                }
                else if (name.startsWith("class:"))
                {
                    newOp = new Literal(ooQDataType.getLiteral("Class"),name);
                }
                else if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false"))
                {
                     newOp = new Literal(ooQDataType.getLiteral("Boolean"),name);
                }
                else
                {
                    // Checked before the float test, so a pure digit string always becomes Int.
                    if(StringUtil.containsOnlyDigits(name))
                    {
                        newOp = new Literal(ooQDataType.getLiteral("Integer"),name);
                    }
                    else if (StringUtil.containsOnlyDigitsDotSign(name))
                    {
                        newOp = new Literal(ooQDataType.getLiteral("Float"),name);
                    }
                    else
                    {
                        // check date and time patterns
                        Matcher dateMatcher = datePattern.matcher(name);
                        Matcher timeMatcher = timePattern.matcher(name);
                        Matcher intervalMatcher = intervalPattern.matcher(name);
                        boolean matchDate = dateMatcher.find();
                        boolean matchTime = timeMatcher.find();
                        boolean matchInterval = intervalMatcher.find();

                        // Interval is tested first. "10:12:30" matches it and becomes Interval,
                        // while "10:12:30PM" fails it because of the suffix and becomes Time.
                        if (matchInterval)
                            newOp = new Literal(ooQDataType.getLiteral("Interval") ,name);
                        else if (matchDate && !matchTime)
                            newOp = new Literal(ooQDataType.getLiteral("Date") ,name);
                        else if (!matchDate && matchTime)
                            newOp = new Literal(ooQDataType.getLiteral("Time") ,name);
                        else if (matchDate && matchTime)
                            newOp = new Literal(ooQDataType.getLiteral("DateTime") ,name);
                        else
                        {
                            // take care of the case with blanks..need to technically look for these as "name1 name2"
                            // wellll,,, sort of as get true operator first
                            newOp = getOperator(name);
                            // An unrecognised token becomes a String literal wrapped in single
                            // quotes, e.g. abc becomes 'abc'.
                            if (newOp == null)
                            {
                                // String. This works different for antlr and PQL
                                // PQL will alow this,, but antlr doesn't
                                // for now allow this
                                newOp = new Literal(ooQDataType.getLiteral("String"), "'" + name + "'");
                            }
                        }
                    }
                }
            }
            // else if - for the two blank deily case ( uhoh would have to allow strings withj blanks in them
            // could still by a custom keyword that takes more than lone arg
            else if (nonEmptySegments.size() == 3)
            {
                // Each token is parsed on its own, so neither operand can contain a space.
                String left = nonEmptySegments.get(0);
                String candidateOpName = nonEmptySegments.get(1);
                String right = nonEmptySegments.get(2);

                if(candidateOpName != null && left != null && right != null)
                    newOp = createBinaryPredicateElement(candidateOpName, left, right, className, attributeList);
            }
        }
        if (newOp != null)
        {
            // Overwrites any result class the element already had, including one carried by a
            // duplicated attribute.
            newOp.setResultAssociatedClass(className);
        }
        return newOp;
    }


    /**
     * The depth is the number of dots, e.g. "a.b.c" gives 2. A list of that depth is built from
     * className and searched for the full dotted name. Names containing [ or ] give null.
     */
    private IPredicateElement createIndirectAttribute(String attributeName, String className, AttributeList attributeList)
    {
        if (attributeName.indexOf("[") == -1 && attributeName.indexOf("]") == -1)
        {
            int depth = attributeName.replaceAll("[^.]", "").length();
            if (depth > 0)
            {
                AttributeList newAttributeList = null;
                try { newAttributeList = new AttributeList(className, mShapes, null, depth); } catch (CoreException e) { return null; }
                return (IPredicateElement)newAttributeList.getAttributesMap().get(attributeName);
            }
            else
            {
                return (IPredicateElement)attributeList.getAttributesMap().get(attributeName);
            }
        }
        return null;
    }


    private static List<String> splitArguments(String text)
    {
        List<String> args = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0)
            {
                args.add(text.substring(start, i));
                start = i + 1;
            }
        }
        if (start < text.length()) args.add(text.substring(start));
        return args;
    }


    /**
     * The left operand is parsed in the current class and the right operand in the operator's new
     * class when it changes context. The operator is returned even when an operand fails to parse,
     * with that slot left empty. Null is returned only for an unknown operator.
     */
    private IPredicateElement createBinaryPredicateElement(String op, String left, String right, String className, AttributeList attributeList) throws CoreException
    {

        IPredicateElement newOp = getOperator(op);
        if(newOp != null)
        {

            IPredicateElement leftArg = parse(left.trim(), className, attributeList);

            if(leftArg != null)
            {
                newOp.setNthElement(0, leftArg);
                newOp.setNthElementType(0,leftArg.getType());

                String newClassName = className;
                AttributeList newAttributeList = attributeList;

                // newOp has to be operator instance here if newOp isChangeClassContext
                // For example, ,HasA operator can change context and needs to overwrite getChangeClassContext() to return true
                if(newOp instanceof Operator && ((Operator) newOp).getChangeClassContext())
                {
                    newClassName = Predicate.classContextChangedToClass((Operator)newOp);
                    newAttributeList = AttributeList.createAttributeList(newClassName, mShapes, null, 0);
                }

                IPredicateElement rightArg = parse(right.trim(), newClassName, newAttributeList);
                if (rightArg != null)
                {
                    newOp.setNthElement(1, rightArg);
                    newOp.setNthElementType(1, rightArg.getType());
                    // if the arguments of left and right are compatible then try to actual defect the var from this
                    if ((leftArg.getType() & rightArg.getType()) == leftArg.getType())
                    {
                        newOp.setNthElementType(1, leftArg.getType());
                    }
                    else if ((leftArg.getType() & rightArg.getType()) == rightArg.getType())
                    {
                        newOp.setNthElementType(0, rightArg.getType());
                    }
                }
            }
        }
        return newOp;
    }
}
