/*
 * Keeps an ordered list of variable elements keyed by variable name. Adding an element whose name
 * is already present replaces it in its existing slot instead of appending it. Callers then read
 * elements, values and type names by position, and areVariablesSet reports whether every held
 * element has a non-empty value.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.query.predicate.VariableElement;

import java.util.ArrayList;
import java.util.List;

public class VariableList
	{
	private List<VariableElement> mVariables = new ArrayList<VariableElement>();

	public VariableList()
		{		
		}
	
	public List<VariableElement> getVariables()
		{
		return mVariables;
		}

	public void addVariables(List<VariableElement> variableElements)
		{
		for (VariableElement element : variableElements)
			addVariable(element);
		}

	public void addVariable(VariableElement variableElement)
		{
		// find returns -1 when no element shares the name; otherwise the old element is
		// overwritten, so its position in the list is kept.
		int ind = find(variableElement);
		if (ind != -1)
			set(ind, variableElement);
		else
			addToList(variableElement);
		}

	public boolean areVariablesSet()
		{
		boolean ret = true;
		for (VariableElement element : mVariables)
			{
			String value = element.getValue();
			// A null or empty value counts as unset; an empty list reports true because the loop
			// never runs.
			if (value == null || value.length() == 0)
				{
				ret = false;
				break;
				}
			}
		return ret;
		}
	
	public String getType(int index)
		{
		return mVariables.get(index).getDataType().getName();
		}

	public VariableElement get(int index)
		{
		return mVariables.get(index);
		}

	public String getValue(int index)
		{
		return mVariables.get(index).getValue();
		}

	public void set(int index, VariableElement newElement)
		{
		mVariables.set(index, newElement);
		}

	public int find(VariableElement element)
		{
		return getIndex(element.getVariableName());		
		}

	public int getIndex(String variableName)
		{
		int index = -1;
		boolean found = false;
		// index starts at -1 and is pre-incremented, so a list of size 3 visits 0, 1 and 2 and
		// stops at the first match; an empty list returns -1 at once, and names are compared
		// case-sensitively.
		while (!found && index < mVariables.size() - 1)
			{
			VariableElement variable = mVariables.get(++index);
			if (variable.getVariableName().equals(variableName))
				found = true;
			}
		return found ? index : -1;
		}
	
	public void addToList(VariableElement variableElement)
		{
		mVariables.add(variableElement);
		}
	}
