/*
 * Records a changed class element together with its namespace and module, found as its parent and
 * its parent's parent. It also keeps the module, namespace and class name attributes, read once at
 * construction, and the class's first child as its new shape. Instances sort by class name, then
 * namespace name, then module name. equals and hashCode use the same three names, so sorted and
 * hashed collections agree on which entries are the same.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.core.model.IModelComponent;

import org.eclipse.core.runtime.CoreException;

import java.util.Objects;

public class ChangedClass implements Comparable
{
	private IDomComponent mChangedClass;
	
	private IDomComponent mNewShape;
	
	private String mClassName;
	private String mNameSpaceName;
	private String mModuleName;

	private IDomComponent mNameSpace;	

	protected ChangedClass (IModelComponent changedClass)
		throws CoreException
	{
		mChangedClass = (IDomComponent)changedClass;

		mNameSpace = (IDomComponent)mChangedClass.getParent ();
		
		IDomComponent module = (IDomComponent)mNameSpace.getParent ();

		try
		{
			mModuleName = module.getAttribute ("name");
			mNameSpaceName = mNameSpace.getAttribute ("name");
			mClassName = mChangedClass.getAttribute ("name");
		
			// The new shape is taken as the first child, so a class with no children throws
			// ArrayIndexOutOfBoundsException here rather than a CoreException.
			mNewShape = (IDomComponent)mChangedClass.getChildren (true)[0];
		}
		catch (CoreException e)
		{
			// A CoreException is passed on to the caller, so no object is built with null names
			// or a null mNewShape.
			throw e;
		}
	}

	/**
	 * Example: two entries both named "A" fall through to their namespace names, then to module
	 * names; 0 comes back only when all three names match, as in equals.
	 */
	public int compareTo (Object other)
	{
		ChangedClass otherChangedClass = (ChangedClass)other;
		int val = mClassName.compareTo (otherChangedClass.getClassName ());
		if (val != 0)
		{
			return val;
		}
		val = mNameSpaceName.compareTo (otherChangedClass.getNameSpaceName ());
		if (val != 0)
		{
			return val;
		}
		val = mModuleName.compareTo (otherChangedClass.getModuleName ());
		if (val != 0)
		{
			return val;
		}
		return 0;
	}
	
	@Override
	public boolean equals (Object other)
	{
		ChangedClass otherChangedClass = (ChangedClass)other;
		return (mClassName.equals (otherChangedClass.getClassName ())
				&&
				mNameSpaceName.equals (otherChangedClass.getNameSpaceName ())
				&&
				mModuleName.equals (otherChangedClass.getModuleName ()));
	}

	@Override
	public int hashCode ()
	{
		// Hashes the same three names that equals compares, so equal objects always give equal
		// hashes.
		return Objects.hash (mClassName, mNameSpaceName, mModuleName);
	}

	public IDomComponent getChangedClass ()
	{
		return mChangedClass;
	}

	public String getClassName ()
	{
		return mClassName;
	}

	public String getModuleName ()
	{
		return mModuleName;
	}

	public IDomComponent getNameSpace ()
	{
		return mNameSpace;
	}
	
	public String getNameSpaceName ()
	{
		return mNameSpaceName;
	}
	
	public IDomComponent getNewShape ()
	{
		return mNewShape;
	}
}
