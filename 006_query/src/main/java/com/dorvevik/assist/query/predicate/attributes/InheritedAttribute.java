/*
 * Models a predicate attribute that is always unique, never an array and typed NONE, and that
 * joins its name to the path with "::" instead of a dot. Every array query answers as a scalar:
 * the index reads -1, the maximum index reads 0, and index assignments are discarded.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class InheritedAttribute extends Attribute
    {
    private static final String SEPARATOR = "::";

    public InheritedAttribute(String inLocalName, Attribute inPrevious, long inArrayIndex)
        {
        super(inLocalName, inPrevious, true, inArrayIndex);
        }

    public InheritedAttribute(String inLocalName, Attribute inPrevious)
        {
        super(inLocalName, inPrevious, true, -1);
        }

    /**
     * getArrayIndex is overridden to return -1, so the copy always starts unsubscripted, whatever
     * index the original was built with.
     */
    public IPredicateElement duplicate() throws CoreException
        {
        return new InheritedAttribute(getLocalName(true), getPrevious(), getArrayIndex());
        }

    @Override
    public long getArrayIndex()
        {
        return -1;
        }

    @Override
    public String getSeparator()
        {
        return SEPARATOR;
        }

    public long getMaxArrayIndexValue()
        {
        return 0;
        }

    public int getType()
        {
        return NONE;
        }

    public boolean isArray()
        {
        return false;
        }

    public void setArrayIndex(int indexValue)
        {
        }

}
