package com.dorvevik.assist.query.predicate;

import com.dorvevik.assist.query.predicate.operators.Operator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * PredicateElement abstract class is the base class with core functionality of elements of Predicate.
 *
 */


    public abstract class PredicateElement implements IPredicateElement
    {
    /**
     * Children live in fixed slots. setNthElement and setParentElement keep each child's parent
     * link and index in step with the slot that holds it.
     */
    private IPredicateElement mParentElement;
    /**
     * setNthElement and the type setters throw ArrayIndexOutOfBoundsException for an index of 10
     * or more. The getters return null or NONE instead.
     */
    public static final int MAX_NUM_OF_ELEMENTS = 10;

	protected IPredicateElement[] mAllElements = new PredicateElement[MAX_NUM_OF_ELEMENTS];
	protected int[] mAllElementTypes = new int[MAX_NUM_OF_ELEMENTS];
	protected int[] mAllElementActualTypes = new int[MAX_NUM_OF_ELEMENTS];
	// the meaning of mResultAssociatedClass depends on the type of this PredicateElement
	// attributes and relationships: class that contains this attribute
	// indirect attributes: class that contains the further last part of this indirect attribute
	// operators: target type for binding and predication
	// class literal, reference literal, matching variable: class of data objects
	// order by and limit expressions in On Fetch: need new type to handle on scope
    protected String mResultAssociatedClass;
    
    /**
     * -1 means the element is not held in any parent slot.
     */
    protected int mIndexInParent = -1;


	/**
	 * Fills the same slot indices with duplicates of other's children. Each child's result class
	 * is copied explicitly onto its duplicate.
	 */
	public void copyChildren(IPredicateElement other) throws CoreException
	{
        if (other.getAllElements() != null)
        {
         for (int i = 0; i <= other.getAllElements().length; i++)
         {

             if (other.getNthElement(i) != null)  // need to copy the child so the instance in the template remains a template
             {
                 IPredicateElement newChild = other.getNthElement(i).duplicate();
                 newChild.setResultAssociatedClass(other.getNthElement(i).getResultAssociatedClass());
                 setNthElement(i, newChild);
             }
         }   
        }
	}

	/**
	 * Passing the current parent returns at once, which stops setNthElement and setParentElement
	 * from calling each other endlessly. Otherwise the slot that held this element in the old
	 * parent is cleared and its index is reset to -1.
	 */
	public void setParentElement(IPredicateElement parentElement)
	{
	    if (mParentElement == parentElement) return;

	    if (mParentElement != null)
	    {
	        // need to remove this element from mParentElement
	        int numOfElements = mParentElement.getAllElements().length;
	        for (int i = 0; i < numOfElements; i++)
	        {
	            if (mParentElement.getNthElement(i) == this)
	            {
	                mParentElement.getNthElement(i).setIndexInParent(-1);
	                mParentElement.setNthElement(i, null);
	                break;
	            }
	        }
	    }

	    mParentElement = parentElement;
	}
	
	public void setIndexInParent(int index)
	{
	    mIndexInParent = index;
	}

	
    public IPredicateElement[] getAllElements()
    {
        return mAllElements;
    }


	/**
	 * An index at or past the end returns null rather than throwing.
	 */
	public IPredicateElement getNthElement(int index)
	{
	    if(mAllElements != null)
	        if(mAllElements.length > index)
	            return mAllElements[index];
	    return null;
	}
	
    public IPredicateElement getParentElement()
    {
        return mParentElement;
    }
    
    public int getIndexInParent()
    {
        return mIndexInParent;
    }


	public String getPredicateText() throws CoreException
	{
		return getName();
	}
	
	/**
	 * Placing a child also sets its parent, its index and the slot's actual type from the child's
	 * getType(). Placing the same child again only refreshes its index.
	 */
	public void setNthElement(int index, IPredicateElement nthElement)
	{
	    // mAllElements[index] is old value, 'nthElement' is new value
	    // either old value or new value may be null, but cannot both be null
	    if(mAllElements[index] == nthElement)
	    {
	        // old and new values are the same including their parents
	        if (nthElement != null)
	        {
	            // in case old and new are same but index is different
	            nthElement.setIndexInParent(index);
	        }
	        return;
	    }
	    
	    IPredicateElement oldElement = mAllElements[index];
	    if(mAllElements[index] != null)
	    {
	        // if somehow locally parent is not pointing to this child, the child will be topmost parent
	        // and need to remove child from its parent
	        if(mAllElements[index].getParentElement() != this)
	            ((PredicateElement) mAllElements[index]).setParentElement(null);
	    }

	    mAllElements[index] = nthElement;

	    // the replaced child no longer belongs to this element
	    if(oldElement != null && oldElement.getParentElement() == this)
	    {
	        oldElement.setIndexInParent(-1);
	        ((PredicateElement) oldElement).setParentElement(null);
	    }

	    if(mAllElements[index] != null)
	        ((PredicateElement)mAllElements[index]).setParentElement(this);
	    
	    // Clearing a slot with null leaves the slot's previous actual type in place.
	    if(nthElement != null)
	    {
	        nthElement.setIndexInParent(index);
	        setNthElementActualType(index, nthElement.getType());
	    }
	}

    public void setNthElementType(int index, int nthElementType)
    {
        mAllElementTypes[index] = nthElementType;
    }

	public int getNthElementType(int index)
	{
        if(mAllElementTypes != null)
        {
            if(mAllElementTypes.length > index)
                return mAllElementTypes[index];
        }
        return IPredicateElement.NONE;
	}

    public int[] getElementTypes()
    {
        return mAllElementTypes;
    }

	public void setResultAssociatedClass(String className)
	{
        mResultAssociatedClass = className;
	}

	public String getResultAssociatedClass()
	{
	    return mResultAssociatedClass;
	}


	/* used for array element */
	public boolean typeMatching()
	{
		return false;
	}
	
    /**
     * Has no effect here. getNthElementSpecificType falls back to the expected slot type.
     */
    public void setNthElementSpecificType(int index, int nthElementSpecificType)
    {
	}

    public int getNthElementSpecificType(int index)
    {
        // Right now call getNthElementType and overwrite all cases
        return getNthElementType(index);
    }
	
	public void setNthElementActualType(int index, int nthElementActualType)
	{
	    mAllElementActualTypes[index] = nthElementActualType;
	}
	
	public int getNthElementActualType(int index)
	{
        if(mAllElementActualTypes != null)
        {
            if(mAllElementActualTypes.length > index)
                return mAllElementActualTypes[index];
        }
        return IPredicateElement.NONE;
	}
	
    public Color getIncompatiblePredicateTextColor()
    {
        // Display.getCurrent() is null off the SWT UI thread, so this must be called on that
        // thread.
        return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
    }

	/**
	 * Valid when every operator child is itself valid, and every other non-null child's actual
	 * type is compatible with its slot's specific type. Empty slots are skipped, and the check
	 * stops at the first failure.
	 */
	public boolean isValid()
	{
	    boolean ret = true;
	    IPredicateElement allElements[] = getAllElements();

	    if (allElements.length == 0) return true;

	    for(int i = 0; i < allElements.length; i++)
	    {
	        IPredicateElement element = allElements[i];
	        if (element instanceof Operator)
	        {
	            if (!element.isValid())
	            {
	                ret = false;
	                break;
	            }
	        }
	        else
	        {
	            if(element != null)
	            {
	                // Return false if incompatible between specific type and actual type
	                if(!Predicate.areCompatible(getNthElementSpecificType(i), getNthElementActualType(i)))
	                {
	                    ret = false;
	                    break;
	                }
	            }
	        }
	    }
	    return ret;
	}
    
   }
