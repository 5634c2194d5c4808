/*
 * Maps the element types of array members to Java array type names for Java class generation.
 * hasJavaType accepts only members that pass the base check and are not variable arrays.
 * getMemberType looks the element type up in a lazily built table and always appends "[]".
 * addObjyImports adds the ooObj import when the elements are refs.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.util.HashMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;

public class JArrayMember extends Member
{
   private final static String INT8 = "int8";
   private final static String INT16 = "int16";
   private final static String INT32 = "int32";
   private final static String INT64 = "int64";
   private final static String FLOAT32 = "float32";
   private final static String FLOAT64 = "float64";
   private final static String CHAR = "char";
   private final static String BYTE = "byte";
   private final static String SHORT = "short";
   private final static String INT = "int";
   private final static String LONG = "long";
   private final static String FLOAT = "float";
   private final static String DOUBLE = "double";
   private final static String BOOLEAN = "boolean";

   private final static String STRING = "string";
   private final static String CAP_STRING = "String";

   private final static String REF = "ref";
   private final static String OBJECT = "ooObj";
   
   private static HashMap<String, String> smJavaArrayJavaMap = null;

   /**
    * Built once with the same double-checked locking as BasicMember.javaBasicMap. Unlike that
    * table it has no unsigned types, and "ref" maps to the ooObj class.
    */
   private static HashMap<String, String> javaArrayJavaMap()
   {
      if (smJavaArrayJavaMap == null)
      {
         synchronized (JArrayMember.class)
         {
            if (smJavaArrayJavaMap == null)
            {
               smJavaArrayJavaMap = new HashMap<String, String>();

               // Basics
               smJavaArrayJavaMap.put(CHAR, "char");
               smJavaArrayJavaMap.put(BOOLEAN, "boolean");
               smJavaArrayJavaMap.put(STRING, CAP_STRING);
               // Refs
               smJavaArrayJavaMap.put(REF, OBJECT);
               // Integers
               smJavaArrayJavaMap.put(INT8, BYTE);
               smJavaArrayJavaMap.put(INT16, SHORT);
               smJavaArrayJavaMap.put(INT32, INT);
               smJavaArrayJavaMap.put(INT64, LONG);
               smJavaArrayJavaMap.put(FLOAT32, FLOAT);
               smJavaArrayJavaMap.put(FLOAT64, DOUBLE);
            }
         }
      }
      return smJavaArrayJavaMap;
   }

   @Override
   public boolean hasJavaType(IDomComponent pMemberNode) throws CoreException
   {
      if (!super.hasJavaType(pMemberNode)) return false;
      
      if (isVariableArray(pMemberNode)) return false;
      else return true;
   }

   @Override
   protected String getMemberType(IDomComponent pMemberType) throws CoreException
   {
      // Every result ends in "[]": int32 gives "int[]", ref gives "ooObj[]", and an unmapped type
      // gives "null[]".
      String javaType = javaArrayJavaMap().get(pMemberType.getAttribute("type"));
      return javaType + "[]";
   }
   
   @Override
   public void addObjyImports(IDomComponent pMemberNode, TreeSet<String> pImportSet) throws CoreException
   {
      // Only ref elements need an import. Because the set is a TreeSet, adding the same import
      // from several members leaves one entry.
      if (pMemberNode.getAttribute("type").equals(REF))
         pImportSet.add("com.dorvevik.db.app." + OBJECT);
   }
}
