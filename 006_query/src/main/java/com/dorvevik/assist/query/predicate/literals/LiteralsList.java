/*
 * Lazily builds and caches one shared array holding a literal for each data type flagged as a
 * literal, followed by one empty regular-expression literal.
 */
package com.dorvevik.assist.query.predicate.literals;

import com.dorvevik.assist.api.ooQDataType;

public class LiteralsList
	{
	private static Literal[] smLiterals = null;
	
	public static Literal[] getLiterals()
		{
		if (smLiterals == null)
			{
			// One slot beyond the literal count holds the trailing RegEx entry.
			smLiterals = new Literal[ooQDataType.getNumberOfLiterals() + 1];
			int i = 0;
			for (ooQDataType dp : ooQDataType.values())
				{
				if (dp.isLiteral())
					smLiterals[i++] = new Literal(dp.getName(), dp.getDescription(), dp.getCode());
				}
			smLiterals[i] = new RegExLiteral("");
			}
		return smLiterals;
		}		
	}
