/*
 * Generates the C++ accessors for string-typed members of a class. It picks one of three families
 * from the type attribute: fixed character arrays (type starting with "fixed"), wide strings
 * (other "utf" types that are neither utf8 nor end in "Optimized"), and everything else.
 * addMethodDeclarations writes inline getters and setter prototypes into the class body, and
 * addMethodImplementations writes the matching setter bodies, so the two must test types the same
 * way. getMemberType supplies the C++ type name that both use. Members whose arraySize is not "1"
 * fall back to the base Member output.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.MemberNameUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.CoreException;

public class StringMember extends Member
{
   /**
    * Writes a getter when the member's getter visibility equals pVisibility, and a setter
    * prototype when its setter visibility does. A caller that runs this once per visibility
    * section therefore puts each accessor under the matching access label.
    */
   public void addMethodDeclarations(IDomComponent pMemberNode,
                       String shapeNamespace,
                       String pVisibility,
                       OutputStreamWriter pFileOutputStream)
               throws CoreException, IOException
   {
      // Anything but a single value, such as arraySize "4", is left entirely to the base class;
      // the string-specific accessors below assume one string.
      if (!pMemberNode.getAttribute("arraySize").equals("1"))
      {
         super.addMethodDeclarations(pMemberNode,
                                     shapeNamespace,
                                     pVisibility,
                                     pFileOutputStream);
         return;
      }
      
      String type = pMemberNode.getAttribute("type");
      String memberName = pMemberNode.getAttribute("name");
      String getterVisibility = getGetterVisibility(pMemberNode);
      String setterVisibility = getSetterVisibility(pMemberNode);
    
      if (getterVisibility.equals(pVisibility))
      {
         // A fixed array is returned as a const pointer to its elements, for example "const
         // ooChar16* getX() const" for fixedArrayOfChar16, with X the capitalised member name.
         if (type.startsWith("fixed"))
         {
            pFileOutputStream.write("      const " +
                                    getMemberType(pMemberNode, null) + "* " +
                                    "get" + MemberNameUtil.getCapMemberName(pMemberNode) +
                                    "() const\n");
            pFileOutputStream.write("      {return " + memberName +
                                    ";}\n");
         }
         else if (type.startsWith("utf") && !type.startsWith("utf8") &&
                  !type.endsWith("Optimized"))
         {
            // Wide strings get both a const and a non-const reference getter. The non-const one is
            // how generated code changes them, because no setter is declared for this family
            // below.
            pFileOutputStream.write("      const " +
                                    getMemberType(pMemberNode, null) + "& " +
                                    "get" + MemberNameUtil.getCapMemberName(pMemberNode) +
                                    "() const\n");
            pFileOutputStream.write("      {return " + memberName +
                                    ";}\n");
            pFileOutputStream.write("      " +
                                    getMemberType(pMemberNode, null) + "& " +
                                    "get" + MemberNameUtil.getCapMemberName(pMemberNode) +
                                    "()\n");
            pFileOutputStream.write("      {return " + memberName +
                                    ";}\n");
         }
         else
         {
            // The head() test makes the getter return "" instead of a null pointer when the string
            // holds no data.
            pFileOutputStream.write("      const char* get" +
                                    MemberNameUtil.getCapMemberName(pMemberNode) + "() const\n");
            pFileOutputStream.write("      {return (" + memberName + ".head() == 0)? \"\" : " +
                                    memberName + ".head();}\n");
         }
      }
    
      if (setterVisibility.equals(pVisibility))
      {
         // Setters exist for fixed arrays and for exactly the types that got the const char*
         // getter, since the second test is the negation of the wide-string test above.
         // addMethodImplementations repeats both tests, so each declared setter gets a body.
         if (type.startsWith("fixed"))
         {
            pFileOutputStream.write("      void " +
                                    "set" + MemberNameUtil.getCapMemberName(pMemberNode) + "("
                                    + "const " +
                                    getMemberType(pMemberNode, null) + "* " +
                                    "value);\n");
         }
         else if (!type.startsWith("utf") || type.startsWith("utf8") ||
                  type.endsWith("Optimized"))
         {
            pFileOutputStream.write("      void " +
                                    "set" + MemberNameUtil.getCapMemberName(pMemberNode) + "("
                                    + "const char* value);\n");
         }
      }
   }
    
   /**
    * Appends the fixed length as an extra dimension after whatever the base class writes, so a
    * fixedArrayOfChar member with fixedLength 32 ends in "[32]".
    */
   protected void addArray(IDomComponent pMemberNode,
                           OutputStreamWriter pOutStream)
               throws CoreException, IOException
   {
      super.addArray(pMemberNode, pOutStream);
      if (pMemberNode.getAttribute("type").startsWith("fixed"))
         pOutStream.write("[" +
                          pMemberNode.getAttribute("fixedLength") +
                          "]");
   }
    
   /**
    * Only setters need bodies here because the getters were written inline; for wide strings
    * neither branch matches and nothing is written.
    */
   public void addMethodImplementations(IDomComponent pMemberNode,
                                        String shapeName,
                                        String shapeNamespace,
                                        OutputStreamWriter pFileOutputStream)
               throws CoreException, IOException
   {
      if (!pMemberNode.getAttribute("arraySize").equals("1"))
      {
         super.addMethodImplementations(pMemberNode,
                                        shapeName,
                                        shapeNamespace,
                                        pFileOutputStream);
         return;
      }
      
      String type = pMemberNode.getAttribute("type");
      String memberName = pMemberNode.getAttribute("name");
      if (type.startsWith("fixed"))
      {
         pFileOutputStream.write("void\n");
         pFileOutputStream.write(shapeName + "::" +
                                 "set" + MemberNameUtil.getCapMemberName(pMemberNode) + 
                                 "(" + "const " +
                                 getMemberType(pMemberNode, null) + "* " +
                                 "value)\n");
         pFileOutputStream.write("{\n");
         // The class node is two levels above the member node. For a persistent-capable class,
         // ooUpdate() is emitted as the first statement, ahead of any write to the member.
         IDomComponent shapeNode = (IDomComponent) pMemberNode.getParent().getParent();
         if (shapeNode.getAttribute("persistentCapable").equals("true"))
            pFileOutputStream.write("   ooUpdate();\n");
         // strncpy copies at most fixedLength chars and zero-fills the rest of the array when
         // value is shorter.
         if (type.equals("fixedArrayOfChar"))
            pFileOutputStream.write("   strncpy(this->" + memberName + ", value, " +
                                    pMemberNode.getAttribute("fixedLength") +
                                    ");\n");
         // Wide fixed arrays are copied element by element with the same bounds and zero padding.
         else
            pFileOutputStream.write("   {\n      int i = 0;\n" +
                                    "      for (; i < " + pMemberNode.getAttribute("fixedLength") +
                                    " && value[i] != 0; i++)\n" +
                                    "         this->" + memberName + "[i] = value[i];\n" +
                                    "      for (; i < " + pMemberNode.getAttribute("fixedLength") +
                                    "; i++)\n" +
                                    "         this->" + memberName + "[i] = 0;\n   }\n");
         pFileOutputStream.write("}\n");
      }
      else if (!type.startsWith("utf") || type.startsWith("utf8") ||
               type.endsWith("Optimized"))
      {
         pFileOutputStream.write("void\n");
         pFileOutputStream.write(shapeName + "::" +
                                 "set" + MemberNameUtil.getCapMemberName(pMemberNode) + 
                                 "(" + "const char* value)\n");
         pFileOutputStream.write("{\n");
         IDomComponent shapeNode = (IDomComponent) pMemberNode.getParent().getParent();
         if (shapeNode.getAttribute("persistentCapable").equals("true"))
            pFileOutputStream.write("   ooUpdate();\n");
         pFileOutputStream.write("   this->" + memberName + " = value;\n");
         pFileOutputStream.write("}\n");
      }
   }

   /**
    * Maps the type attribute to a C++ type name; shapeNamespace is not used. An unknown type
    * returns a "// UnsupportedStringType: ..." marker, so the gap shows in the generated source.
    * vStringOptimized embeds its length, e.g. fixedLength 16 gives "ooString(16)".
    */
   protected String getMemberType(IDomComponent pMemberNode,
                                  String shapeNamespace)
           throws CoreException
   {
      String stringType = pMemberNode.getAttribute("type");
      if (stringType.equals("fixedArrayOfChar"))
         return "char";
      else if (stringType.equals("fixedArrayOfChar16"))
         return "ooChar16";
      else if (stringType.equals("fixedArrayOfChar32"))
         return "ooChar32";
      else if (stringType.equals("vString"))
         return "ooVString";
      else if (stringType.equals("vStringOptimized"))
         return "ooString(" + pMemberNode.getAttribute("fixedLength") + ")";
      else if (stringType.equals("utf8String"))
         return "ooUtf8String";
      else if (stringType.equals("utf16String"))
         return "ooUtf16String";
      else if (stringType.equals("utf32String"))
         return "ooUtf32String";
      else return "// UnsupportedStringType: " + stringType;
   }
}
