package com.dorvevik.assist.core.model;

/**
 * Attribute Model Components support for pointing to their defining shapes via namespace and name.
 */
public interface IAttribute
{
   /**
    * Attribute names for the namespace and name of a referenced or embedded shape. Each name
    * constant pairs with its namespace constant.
    */
   public static final String REFERENCED_SHAPE_NAME_ATTR =
         "referencedShapeName";
   public static final String REFERENCED_SHAPE_NAMESPACE_ATTR =
         "referencedShapeNamespace";
   public static final String EMBEDDED_SHAPE_NAME_ATTR =
         "embeddedShapeName";
   public static final String EMBEDDED_SHAPE_NAMESPACE_ATTR =
         "embeddedShapeNamespace";   
}
