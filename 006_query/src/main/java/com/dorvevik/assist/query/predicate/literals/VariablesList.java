/*
 * Lazily builds and caches one shared array with a variable element for each data type flagged as
 * a variable, each named after its data type, and returns the same array on every later call.
 */
package com.dorvevik.assist.query.predicate.literals;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.VariableElement;

public class VariablesList
	{
	private static VariableElement[] smVariables = null;
	
	public static VariableElement[] getVariables()
		{
		if (smVariables == null)
			{
			smVariables = new VariableElement[ooQDataType.getNumberOfVariables()];
			int i = 0;
			for (ooQDataType dp : ooQDataType.values())
				{
				if (dp.isVariable())
					smVariables[i++] = new VariableElement(dp.getName(), dp, null);
				}
			}
		return smVariables;
		}
	}
