package com.dorvevik.assist.core.model;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface for attribute presentations used for editing an attribute.
 */
public interface IAttributePresentation
{
   /**
    * Value type codes returned by getValueType. NO_TYPE (0) is what AttributePresentation returns
    * unless a subclass overrides it.
    */
   public static final int NO_TYPE = 0;
   public static final int INT_TYPE = 1;
   public static final int FLOAT_TYPE = 2;
   public static final int BOOL_TYPE = 3;
   public static final int STRING_TYPE = 4;
   public static final int REF_TYPE = 5;
   public static final int DATE_TYPE = 6;
   public static final int TIME_TYPE = 7;
   public static final int INTERVAL_TYPE = 8;
   public static final int DATETIME_TYPE = 9;
   
   /** Returns max length of string attr, 0 for default */
   public int getMaxStringLen(IDomComponent attribute);

   /**
    * Returns the name of the attribute.
    * @param attribute
    * @return The name of the attribute.
    */
   public String getName(IDomComponent attribute) throws CoreException;
   
   /**
    * Returns the type of the attribute.
    * @param attribute
    * @return The type of the attribute.
    */
   public String getType(IDomComponent attribute) throws CoreException;
   
   /**
    * Returns the value of the attribute.
    * @param attribute 
    * @param nativeValueOnly if true, just return the attribute value, else return <name>:<attribute value>
    * @return The value of the attribute.
    */
   public String getValue(IDomComponent attribute, boolean nativeValueOnly);
   
   /**
    * Returns one of the *_TYPE constants above.
    */
   public int getValueType(IDomComponent attribute);
   
   /**
    * Sets the attribute value.
    * @param attribute
    * @param value
    */
   public void setValue(IDomComponent attribute, String value) throws CoreException;
   
   /** Returns true if the attr type supports entering hex rep */
   public boolean supportsHex(IDomComponent attribute);
}
