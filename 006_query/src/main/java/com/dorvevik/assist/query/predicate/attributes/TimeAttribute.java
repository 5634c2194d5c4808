/*
 * Models a predicate attribute over a time-typed schema member, typed TIME. The member component
 * stored at construction gives the description, array size and array flag. Values come from a data
 * component's text, and updates are executed as text-change commands through the command processor
 * so that they go through the same path as other edits.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetTextValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;

public class TimeAttribute extends Attribute
    {
    private IDomComponent mMember;

    public TimeAttribute(String inLocalName, Attribute inPrevious, boolean inIsUnique, long inArrayIndex, IDomComponent inMember) throws CoreException
        {
        super(inLocalName, inPrevious, inIsUnique, inArrayIndex);
        mMember = inMember;
        }

    public TimeAttribute(String inLocalName, Attribute inPrevious, boolean inIsUnique, IDomComponent inMember) throws CoreException
        {
        // Passing -1 as index creates an unsubscripted attribute.
        this(inLocalName, inPrevious, inIsUnique, -1, inMember);
        }

    public IPredicateElement duplicate() throws CoreException
        {
        return new TimeAttribute(getLocalName(true), getPrevious(), isUnique(), getArrayIndex(), mMember);
        }

    @Override
    public String getDescription()
        {
        try
            {
            // Errors from building the time type name are absorbed and reported as an empty
            // description.
            return MemberTypeNameUtil.getTimeTypeName(mMember, 1);
            }
        catch (CoreException e)
            {
            return "";
            }
        }

    public long getMaxArrayIndexValue() throws NumberFormatException, CoreException
        {
        // The last index is one below the element count in arraySize, so "2" gives 1; a
        // non-numeric size throws NumberFormatException.
        return Long.parseLong(mMember.getAttribute("arraySize")) - 1;
        }

    public int getType()
        {
        return IPredicateElement.TIME;
        }

    public boolean isArray() throws CoreException
        {
        // Scalar only when arraySize is exactly "1".
        return !mMember.getAttribute("arraySize").equals("1");
        }

    @Override
    protected String getDataValue(IDomComponent inDataMember, boolean inUseNativeValue) throws CoreException
        {
        // The value is the element's text, whatever the native-value flag says.
        return inDataMember.getText();
        }

    @Override
    protected void setDataValue(IDomComponent inDataMember, String inNewValue) throws CoreException
        {
        CommandProcessor.execute(new SetTextValueCommand(inDataMember, inNewValue, true, true));
        }

    }
