package com.dorvevik.assist.core.model;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Base attribute presentation metadata object. All presentation metadata implementations for attributes (and 
 * elements) should extend this class.
 */ 
public abstract class AttributePresentation 
   extends FixedImageModelComponentPresentation
   implements IAttributePresentation
{
   /**
    * The trailing space is part of the constant, giving it a length of 9.
    */
   public static final String HEX_FLAG = "--HEX--: ";
   
   public String getLabelText (IModelComponent component)
   {
      IDomComponent attribute = (IDomComponent)component;
      try
      {
         // For example, name "count" and type "int" give "count :(int)". If either lookup throws,
         // the label is empty.
         return getName(attribute) + " :(" + getType(attribute) + ")";
      }
      catch (CoreException e)
      {
         return "";
      }
   }
   
   /** Returns max length of string attr, 0 for default */
   public int getMaxStringLen(IDomComponent attribute)
   {
      return 0;
   }

   public String getName(IDomComponent attribute) throws CoreException
   {      
      // Components whose toString ends in "Element" are labelled by their index, so index 3 shows
      // as "[3]". All others use the name attribute.
      return (attribute.toString().endsWith("Element") ?
            "[" + attribute.getAttribute("index") + "]" :
            attribute.getAttribute("name"));
   }

   public String getValue(IDomComponent attribute, boolean nativeValueOnly)
   {
      return "";
   }
   
   public int getValueType(IDomComponent attribute)
   {
      return NO_TYPE;
   }

   /**
    * Overrides the base default of true, so attributes are unsorted unless a subclass says
    * otherwise.
    */
   public boolean isSortable()
   {
      return false;
   }

   public void setValue(IDomComponent attribute, String value) throws CoreException
   {
      // default implementation does nothing
   }

   /** Returns true if the attr type supports entering hex rep */
   public boolean supportsHex(IDomComponent attribute)
   {
      return false;
   }

   public boolean supportsPrevious()
   {
      return true;
   }
}
