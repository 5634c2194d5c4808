/*
 * A literal for a regular-expression pattern whose name, description and type are fixed constants
 * rather than fields. Its predicate text wraps the stored value in double quotes.
 */
package com.dorvevik.assist.query.predicate.literals;

import com.dorvevik.assist.query.predicate.IPredicateElement;

public class RegExLiteral extends Literal
	{
	private static final String NAME = "RegEx";
	private static final String DESCRIPTION = "Regular expression";
	
	public RegExLiteral(String value)
		{
		super(value);
		}

	@Override
	public String getDescription()
		{
		return DESCRIPTION;
		}

	@Override
	public String getName()
		{
		return NAME;
		}

	@Override
	public String getPredicateText()
		{
		// For a stored value a.*b the text is "a.*b" including the quotes.
		return "\"" + super.getPredicateText() + "\"";
		}
	
	@Override
	public int getType()
		{
		return IPredicateElement.REG_EX_STRING;
		}

	@Override
	public IPredicateElement duplicate()
		{
		// Overridden so the copy stays a RegExLiteral and keeps the quoting.
		return new RegExLiteral(getValue());
		}
	}
