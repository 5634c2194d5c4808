/*
 * Maps basic numeric, character and boolean schema types to Java primitive type names for Java
 * class generation. javaBasicMap builds a shared lookup table on first use. hasJavaType rejects
 * char32 and ptr, which the table omits, and getMemberType looks the type up and adds "[]" for
 * variable arrays.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

public class BasicMember extends Member
{
   private final static String INT8 = "int8";
   private final static String UINT8 = "uint8";
   private final static String INT16 = "int16";
   private final static String UINT16 = "uint16";
   private final static String INT32 = "int32";
   private final static String UINT32 = "uint32";
   private final static String INT64 = "int64";
   private final static String UINT64 = "uint64";
   private final static String FLOAT32 = "float32";
   private final static String FLOAT64 = "float64";
   private final static String CHAR16 = "char16";
   private final static String CHAR32 = "char32";
   private final static String PTR = "ptr";
   private final static String BYTE = "byte";
   private final static String SHORT = "short";
   private final static String BOOLEAN = "boolean";
   private final static String CHAR = "char";
   private final static String INT = "int";
   private final static String LONG = "long";
   private final static String FLOAT = "float";
   private final static String DOUBLE = "double";

   private static HashMap<String, String> smJavaBasicMap = null;

   /**
    * Double-checked lazy build: the outer null test skips the lock once the table exists, and the
    * inner test stops a thread that waited on the lock from building the table a second time.
    */
   private static HashMap<String, String> javaBasicMap()
   {
      if (smJavaBasicMap == null)
      {
         synchronized (BasicMember.class)
         {
            if (smJavaBasicMap == null)
            {
               smJavaBasicMap = new HashMap<String, String>();

               // Integers
               smJavaBasicMap.put(INT8, BYTE);
               // Several schema types share one Java type: int64, uint32 and uint64 all give long,
               // int8 and char give byte, and uint16 and char16 give char.
               smJavaBasicMap.put(UINT8, BOOLEAN);
               smJavaBasicMap.put(INT16, SHORT);
               smJavaBasicMap.put(UINT16, CHAR);
               smJavaBasicMap.put(INT32, INT);
               smJavaBasicMap.put(UINT32, LONG);
               smJavaBasicMap.put(INT64, LONG);
               smJavaBasicMap.put(UINT64, LONG);
               smJavaBasicMap.put(FLOAT32, FLOAT);
               smJavaBasicMap.put(FLOAT64, DOUBLE);
               // Don't allow generation of PTR or CHAR32
               // Boolean and Char
               smJavaBasicMap.put(CHAR, BYTE);
               smJavaBasicMap.put(CHAR16, CHAR);
               smJavaBasicMap.put(BOOLEAN, BOOLEAN);
            }
         }
      }
      return smJavaBasicMap;
   }

   @Override
   public boolean hasJavaType(IDomComponent pMemberNode) throws CoreException
   {
      if (!super.hasJavaType(pMemberNode)) return false;
      
      String memberType = pMemberNode.getAttribute("type");
      if (memberType.equals(CHAR32)) return false;  // Java has no 32-bit char
      if (memberType.equals(PTR)) return false;  // Pointers are excluded
      return true;
   }

   @Override
   protected String getMemberType(IDomComponent pMemberNode)
         throws CoreException
   {
      // A type missing from the table gives null, which string concatenation turns into "null[]"
      // for a variable array; a variable array of float32 gives "float[]".
      String javaType = javaBasicMap().get(pMemberNode.getAttribute("type"));
      if (isVariableArray(pMemberNode))
         return javaType + "[]";
      else
         return javaType;
   }
}
