package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.api.ooDomNode;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.IModelComponentCompare;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A model component backed by an ooDomElement. Once the component is deleted or the element is
 * cleared, reads return "", NO or null instead of failing.
 */
public class DomComponent 
	extends ModelComponent
	implements IDomComponent
{
// Statics 	
	private static DomComponentChildProvider smDefaultChildProvider = new DomComponentChildProvider ();
	
// Constants	
	private static final String NO = "no";
	private static final String YES = "yes";
	
// Members
	private ooDomElement mDomElement;
	
	// Read attributes represent attributes read from the database.
	private HashMap <String, String> mReadAttributes;
	
	// Set attributes represent attributes that were set by reading
	// data in a file or elsewhere.  These are not backed by data in
	// the database, and so do not have corresponding ooDomAttr's in
	// DomElements.
	private HashMap <String, String> mSetAttributes;
	
	// mReadText represents text read from the database.
	private String mReadText;
	
// Constructors	
	protected DomComponent (ooDomElement domElement,
							FdProject fdProject)
		throws CoreException
	{
		super (getNodeName (domElement), fdProject);
		mDomElement = domElement;
	}

// Methods
	public void addSetAttribute (String name, String value)
	{
		if (mSetAttributes == null)
		{
			mSetAttributes = new HashMap <String, String> ();
		}
		mSetAttributes.put (name, value);
	}
	
	/**
	 * Releases the API pointer of the DOM element and forgets the element.
	 */
	@Override
	public void clearAssistApiState ()
	{
		super.clearAssistApiState ();

		if (mDomElement != null)
		{
			mDomElement.clearApiPointer ();
			mDomElement = null;
		}
	}
	
	/**
	 * Always reads from the element and refreshes the cached value in mReadAttributes.
	 */
	public String getAttribute (String name)
		throws CoreException
	{
		if (isDeleted ())
		{
			return "";
		}
		
		if (mDomElement != null)
		{
			ensureConnected (false);
			String value;
			try
			{
				value = mDomElement.getAttribute (name);
			}
			catch (ooAssistApiException e)
			{
				throw CorePlugin.createCoreException (e);
			}
			
			if (mReadAttributes == null)
			{
				mReadAttributes = new HashMap <String, String> ();
			}
			mReadAttributes.put (name, value);
			
			return value;
		}
		else
		{
			return "";
		}
	}
	
	public String getAttributeCheckCacheFirst (String name)
		throws CoreException
	{
		if (isDeleted ())
		{
			return "";
		}

		if (mDomElement != null)
		{
			String cachedValue = getReadAttribute (name);
			// A cached "?" is treated like a missing entry and is read again from the element.
			if (cachedValue == null || cachedValue.equals ("?"))
			{
				return getAttribute (name);
			}
			return cachedValue;
		}
		else
		{
			return "";
		}
	}
	
	public String getReadAttribute (String name)
	{
		if (mReadAttributes != null)
		{
			return mReadAttributes.get (name);
		}
		return null;
	}
	
	/**
	 * Returns "" when no set attributes exist, but null for a missing name once the map exists.
	 * getReadAttribute returns null in both cases.
	 */
	public String getSetAttribute (String name)
	{
		if (mSetAttributes != null)
		{
			return mSetAttributes.get (name);
		}
		return "";
	}
	
	public ooDomDocument getDocument ()
		throws CoreException
	{
		if (isDeleted ())
		{
			return null;
		}
		
		if (mDomElement != null)
		{
			try
			{
				return mDomElement.getOwnerDocument ();
			}
			catch (ooAssistApiException e)
			{
				throw CorePlugin.createCoreException (e);
			}
		}
		else
		{
			return null;
		}		
	}
		
	public ooDomElement getDomElement ()
	{
		return mDomElement;
	}
	
	public String getNodeName ()
	{
		return toString ();
	}
	
	public HashMap<String, String> getReadAttributesMap ()
	{
		return mReadAttributes;
	}
	
	public String getReadText ()
	{
		return mReadText;
	}
	
	public HashMap<String, String> getSetAttributesMap ()
	{
		return mSetAttributes;
	}
	
	/**
	 * Only the first child node is examined. Anything other than a type 3 node there throws.
	 */
	public String getText ()
		throws CoreException
	{
		if (isDeleted ())
		{
			return "";
		}
		
		if (mDomElement != null)
		{
			ensureConnected (false);
			ooDomNode textNode;
			
			try
			{
				textNode = mDomElement.getFirstChild ();
			}
			catch (ooAssistApiException e)
			{
				throw CorePlugin.createCoreException (e);
			}

			// Node type 3 is a text node.
			if (textNode == null || textNode.getNodeType () != 3)
			{
				IStatus status = new Status (	IStatus.ERROR, 
												"com.dorvevik.assist.core", 
												0, 
												"Cannot get text; element does not have text content.",
												null);
				throw new CoreException (status);
			}
			
			String value;
			try
			{
				value = textNode.getNodeValue ();
			}
			catch (ooAssistApiException e)
			{
				throw CorePlugin.createCoreException (e);
			}
			
			// A null node value is cached as null but returned as "".
			mReadText = value;
			return value != null ? value : "";
		}
		else
		{
			return "";
		}
	}

	// Overridden to allow a faster case check for children when all we need
	// is to see if there is at least one child.
	@Override
	public boolean hasChildren ()
		throws CoreException
	{
		if (isDeleted ())
		{
			return false;
		}
		
		if (mDomElement != null)
		{
			try
			{
				ensureConnected (false);
			}
			catch (CoreException e)
			{
				return false;
			}
			
			if (super.hasChildren ())
			{
				return true;
			}
			
			try
			{
				if (mDomElement.hasChildNodes ())
				{
					// Text children are not counted as children, as in the child
					// provider; an element child after them is.
					ooDomNode child = mDomElement.getFirstChild ();
					while (child != null && !(child instanceof ooDomElement))
					{
						try
						{
							child = child.getNextSibling ();
						}
						catch (ooAssistApiException e)
						{
							// There are no more children.
							child = null;
						}
					}
					return child != null;
				}
				return false;
			}
			catch (ooAssistApiException e)
			{
				throw CorePlugin.createCoreException (e);
			}
		}
		else
		{
			return false;
		}
	}
	
	public boolean haveApiState ()
	{
		return mDomElement != null;
	}
	
	// Overridden to use the model compare if one is available.  Without one,
	// items are only the same if they are the same object.
	@Override
	public boolean isSameNode (IModelComponent other)
	{
		// See if they are the same type.  If not, return false without
		// trying to find out more.
		if (!other.toString ().equals (toString ()))
		{
			return false;
		}
		
		IModelComponentCompare compare = getDefinition ().getCompare ();
		if (compare == null)
		{
			return other == this;
		}
		else
		{
			try
			{
				// A CoreException from the compare counts as not the same.
				return compare.areTheSameItem (this, other);
			}
			catch (CoreException e)
			{
				return false;
			}
		}
	}
	
	/**
	 * Returns the strings "yes" or "no". Only an attribute of exactly "true" gives "yes".
	 */
	public String isTrue (String name)
		throws CoreException
	{
		if (isDeleted ())
		{
			return NO;
		}
		
		if (mDomElement != null)
		{
			return getAttribute (name).equals ("true") ? YES : NO;
		}
		else
		{
			return NO;
		}
	}
	
	@Override
	public void setAssistApiStateEqualTo (IModelComponent other)
	{
		// other must be a DomComponent. Both components then hold the same element object.
		DomComponent otherDomComponent = (DomComponent)other;
		mDomElement = otherDomComponent.getDomElement ();
	}
	
	@Override
	public void setDeleted ()
		throws CoreException
	{
		// The element is dropped after the superclass marks deletion, so later reads fall back to
		// their defaults.
		super.setDeleted ();
		mDomElement = null;
	}
	
	public void setElement (ooDomElement element)
	{
		mDomElement = element;
	}
	
	// Overrides ModelComponent's setParent so we can retrieve id attribute
	// values that are necessary to the compare function.
	@Override
	public void setParent (IModelComponent parent)
		throws CoreException
	{
		super.setParent (parent);
		
		// A null parent skips reading the id values.
		if (parent != null)
		{
			try
			{
				retrieveIdValues ();
			}
			catch (CoreException e)
			{
				throw CorePlugin.createCoreException (e);
			}
		}
	}
	
	// Overridden to also compare against the element's attribute value when
	// the inherited test fails.  Deleted items never match.
	@Override
	public boolean testAttribute (Object target, String name, String value)
	{
		if (isDeleted ())
		{
			return false;
		}
		
		if (mDomElement != null)
		{
			if (super.testAttribute (target, name, value))
			{
				return true;
			}
			// Any CoreException while connecting or reading counts as no match.
			try
			{
				ensureConnected (false);
				return getAttribute (name).equals (value);
			}
			catch (CoreException e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}		
	}
	
	protected void checkDeleted ()
		throws CoreException
	{
		if (isDeleted ())
		{
			IStatus status = new Status (	IStatus.ERROR, 
											"com.dorvevik.assist.core", 
											0, 
											"Operation on deleted item",
											null);
			throw new CoreException (status);
		}
	}	
	
	public IModelComponentChildProvider getDefaultChildProvider ()
	{
		return smDefaultChildProvider;
	}
	
	protected void setDomElement (ooDomElement domElement)
	{
		mDomElement = domElement;
	}
		
	private static String getNodeName (ooDomElement domElement)
		throws CoreException
	{
		try
		{
			return domElement.getNodeName ();
		}
		catch (ooAssistApiException e)
		{
			throw CorePlugin.createCoreException (e);
		}
	}
	
	// Gets the values for all the attributes on which 
	// a compare is done so that the compare works in
	// an optional expression.
	private void retrieveIdValues ()
		throws CoreException
	{
		// The values land in mReadAttributes as a side effect of getAttribute. Id attribute names
		// that are null are skipped. A compare here must be a DomComponentCompare.
		IModelComponentCompare compare = getDefinition ().getCompare ();
		if (compare != null)
		{
			DomComponentCompare domCompare = (DomComponentCompare)compare;
		
			if (domCompare.getIdAttribute1 () != null)
			{
				getAttribute (domCompare.getIdAttribute1 ());
			}

			if (domCompare.getIdAttribute2 () != null)
			{
				getAttribute (domCompare.getIdAttribute2 ());
			}
		}
	}
}
