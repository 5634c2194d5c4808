/*
 * Writes one Java source file for a class node of the schema model, if the class can be expressed
 * in Java. createJavaFile first checks eligibility, then opens the output file and writes the
 * header, package, imports, class opening, static declarations, member declarations, methods and
 * closing brace in that order. The class node's first child holds the base-class nodes, its second
 * child holds the member nodes, and its grandparent is the namespace node. Each member node goes
 * to the Member handler that Member.getMember finds from its toString value, and ClassLocation
 * turns referenced classes into a sorted, de-duplicated import list.
 */
package com.dorvevik.assist.codeGen.java;

import com.dorvevik.assist.codeGen.FileWriterUtil;
import com.dorvevik.assist.codeGen.NameSpaceUtil;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;

public class JavaClass
{
   /**
    * Returns false and writes nothing when the class is marked not persistent-capable, has more
    * than one base class, has a '$' in its name, or has a member without a Java type; otherwise it
    * writes the file and returns true. pUnSupportedClasses gains at most one entry per call, keyed
    * by member name with the member type as value, because the check stops at the first failing
    * member.
    */
   public static boolean createJavaFile(String pContainingPackageName,
                                        IDomComponent pClassNode,
                                        boolean pOverwriteStubClasses,
                                        Map<String, String> pUnSupportedClasses)
   throws MalformedURLException, IOException, CoreException
   {
      // Only the exact value "false" excludes a class; any other value goes on to the remaining
      // checks.
      if (pClassNode.getAttribute("persistentCapable").equals("false")) return false;

      // Test the base classes and the name of this class. The following conditions must be true for
      // this class to be eligible for Java code generation:
      // - It has one or zero base clasess.
      // - Its name contains no '$'.
      IModelComponent[] baseClassNodes = pClassNode.getChildren(true)[0].getChildren(true);
      if (baseClassNodes.length > 1) return false;
      
      String shapeName = pClassNode.getAttribute("name");
      if (shapeName.indexOf("$") != -1) return false;

      // Test the members of this class. Each member must map to a Java type
      // for this class to be eligible for Java code generation.
      IModelComponent[] memberNodes = pClassNode.getChildren(true)[1].getChildren(true);
      for (int memberIndex = 0; memberIndex < memberNodes.length; memberIndex++)
      {
         IDomComponent memberNode = (IDomComponent) memberNodes[memberIndex];
         // A null handler counts as having no Java type, the same as a handler whose hasJavaType
         // returns false.
         Member member = Member.getMember(memberNode.toString());
         if (member != null && member.hasJavaType(memberNode)) continue;
         
         // Record the name and type of the member that has no Java type
         if (memberNode != null)
            pUnSupportedClasses.put(memberNode.getAttribute("name"), memberNode.getAttribute("type"));
         return false;
      }

      // The file is opened only after every check passes. pOverwriteStubClasses is passed on to
      // FileWriterUtil, which decides how an existing file is treated.
      FileWriter outputFile = FileWriterUtil.openFileWriter(pContainingPackageName,
            pClassNode.getAttribute("name") + ".java",
            pOverwriteStubClasses);

      // Add the code for this class.
      addFileHeader(pClassNode, outputFile);
      addPackage(pClassNode, outputFile);
      addImports(pClassNode, outputFile);
      outputFile.write("\n");
      addDeclaration(pClassNode, outputFile);
      // Statics are written right after the class opening and before the instance fields, with
      // blank lines between the sections.
      addStatics(pClassNode, outputFile);
      outputFile.write("\n");
      addMemberDeclarations(pClassNode, outputFile);
      outputFile.write("\n");
      addMethods(pClassNode, outputFile);
      outputFile.write("\n}\n");
      outputFile.close();
      
      return true;
   }

   /**
    * Writes no package line for the "Default" namespace or an unnamed one, so the class lands in
    * the default package. Otherwise underscores become dots, e.g. namespace "app_model" gives
    * "package app.model;".
    */
   private static void addPackage(IDomComponent pClassNode, FileWriter pOutputStream) throws IOException, CoreException
   {
      IDomComponent nameSpaceNode = (IDomComponent)pClassNode.getParent().getParent();
      String packageName = nameSpaceNode.getAttribute("name");

      if (!(packageName.equals("") || packageName.equals("Default")))
         pOutputStream.write("package " + packageName.replace('_', '.') + ";\n\n");
   }

   /**
    * Only a single base class produces an extends clause, and it uses baseShapeName alone.
    * createJavaFile has already rejected classes with more than one base, and the base's package
    * comes in through addImports.
    */
   private static void addDeclaration(IDomComponent pClassNode, OutputStreamWriter pOutputStream)
         throws CoreException, IOException
   {
      String shapeName = pClassNode.getAttribute("name");
      pOutputStream.write("public class " + shapeName);

      IModelComponent[] baseClassNodes = pClassNode.getChildren(true)[0].getChildren(true);
      if (baseClassNodes.length == 1)
      {
         IDomComponent baseClassNode = (IDomComponent) baseClassNodes[0];
         pOutputStream.write(" extends " + baseClassNode.getAttribute("baseShapeName"));
      }
      pOutputStream.write("\n{\n");
   }

   /**
    * Uses the message key "headerForEmbeddable" for a class named EmbeddableClass in any letter
    * case and "header" otherwise, with the class name as the only format argument.
    */
   private static void addFileHeader(IDomComponent pClassNode, OutputStreamWriter pOutputStream)
         throws CoreException, IOException
   {
      String shapeName = pClassNode.getAttribute("name");
      String[] formatArgs = new String[] { shapeName };
      if (shapeName.equalsIgnoreCase("EmbeddableClass"))
         pOutputStream.write(MessageUtil.format("headerForEmbeddable", formatArgs));
      else
         pOutputStream.write(MessageUtil.format("header", formatArgs));
   }

   /**
    * Collects import targets in a TreeSet of ClassLocation, so they come out sorted by namespace,
    * then class name, with duplicates dropped. Every base class is added; member-referenced
    * classes are added unless the check below skips them. Imports gathered by each handler's
    * addObjyImports are written after the class imports, in their own sorted order.
    */
   private static void addImports(IDomComponent pClassNode, OutputStreamWriter pOutputStream)
         throws CoreException, IOException
   {
      String myClassName = pClassNode.getAttribute("name");
      // Derive the namespace from the parent of the parent...
      IDomComponent nameSpaceNode = (IDomComponent) pClassNode.getParent().getParent();
      String myNameSpace = nameSpaceNode.getAttribute("name");

      // Declare "myClass" as defined in "myNameSpace"
      ClassLocation myLocation = new ClassLocation(myClassName, myNameSpace);

      // Find all base classes of this class.
      IModelComponent[] baseClassNodes = pClassNode.getChildren(true)[0].getChildren(true);

      // Create a list of the class names and namespaces of all the base classes
      TreeSet<ClassLocation> classNames = new TreeSet<ClassLocation>();
      for (int index = 0; index < baseClassNodes.length; index++)
      {
         IDomComponent baseClassNode = (IDomComponent) baseClassNodes[index];
         String theClassName = baseClassNode.getAttribute("baseShapeName");
         String theNameSpace = baseClassNode.getAttribute("baseShapeNamespace");
         classNames.add(new ClassLocation(theClassName, theNameSpace));
      }

      // Find all members referenced by this class.
      TreeSet<String> objyImportSet = new TreeSet<String>();
      IModelComponent[] memberNodes = pClassNode.getChildren(true)[1].getChildren(true);
      for (int index = 0; index < memberNodes.length; index++)
      {
         IDomComponent memberNode = (IDomComponent) memberNodes[index];
         // Used without a null test; createJavaFile reaches this only after its eligibility loop
         // found a handler for every member.
         Member member = Member.getMember(memberNode.toString());
         // Create a list of the class names and namespaces of all the
         // classes referenced in the member list of this class.
         String theClassName = member.getReferencedClassName(memberNode);
         String theNameSpace = member.getReferencedClassNameSpace(memberNode);
         // ClassLocation.equals compares namespace and class name, so only this class itself is
         // skipped. A location with no class name is skipped too.
         ClassLocation location = new ClassLocation(theClassName, theNameSpace);

         // If referenced class is not the same as this class (no recursive imports)...
         if (!location.isNull() && !location.equals(myLocation))
            classNames.add(location);
         
         member.addObjyImports(memberNode, objyImportSet);
      }

      // Write the import statements to the output stream.
      for (Iterator<ClassLocation> iter = classNames.iterator(); iter.hasNext();)
      {
         ClassLocation location = iter.next();
         String importLoc = location.getImport();
         // An empty import string means no import line is written: either a global class not in
         // the built-in table, or a built-in mapped to "" such as oojArrayOfInt32.
         if (!importLoc.equals(""))
         {
            pOutputStream.write("import " + importLoc + ";\n");
         }
      }
      for (Iterator<String> objyIter = objyImportSet.iterator(); objyIter.hasNext(); )
      {
         String importLoc = objyIter.next();
         pOutputStream.write("import " + importLoc + ";\n");
      }
   }

   /**
    * Each handler writes its own field declaration, in member order.
    */
   private static void addMemberDeclarations(IDomComponent pClassNode, OutputStreamWriter pOutputStream)
         throws CoreException, IOException
   {
      IModelComponent[] memberNodes = pClassNode.getChildren(true)[1].getChildren(true);
      for (int index = 0; index < memberNodes.length; index++)
      {
         IDomComponent memberNode = (IDomComponent) memberNodes[index];
         Member member = Member.getMember(memberNode.toString());
         member.addMemberDeclaration(memberNode, pOutputStream);
      }
   }

   /**
    * Runs over the members separately from addMemberDeclarations, so every static declaration
    * comes before every field.
    */
   private static void addStatics(IDomComponent pClassNode, OutputStreamWriter pOutputStream) throws CoreException, IOException
   {
      IModelComponent[] memberNodes = pClassNode.getChildren(true)[1].getChildren(true);
      for (int index = 0; index < memberNodes.length; index++)
      {
         IDomComponent memberNode = (IDomComponent) memberNodes[index];
         Member member = Member.getMember(memberNode.toString());
         member.addStaticDeclaration(memberNode, pOutputStream);
      }
   }
   
   /**
    * A blank line follows each member's methods, so the method groups of consecutive members stay
    * separated.
    */
   private static void addMethods(IDomComponent pClassNode, OutputStreamWriter pOutputStream)
         throws CoreException, IOException
   {
      IModelComponent[] memberNodes = pClassNode.getChildren(true)[1].getChildren(true);
      for (int index = 0; index < memberNodes.length; index++)
      {
         IDomComponent memberNode = (IDomComponent) memberNodes[index];
         Member member = Member.getMember(memberNode.toString());
         member.addMethods(memberNode, pOutputStream);
         pOutputStream.write("\n");
      }
   }

   /**
    * compareTo orders by namespace, then class name, and the TreeSet dedups through it. equals
    * looks at both the namespace and the class name.
    */
   private static class ClassLocation implements Comparable<Object>
   {
      private String mClassName;
      private String mNameSpace;
      /**
       * Filled lazily by the first getImport call and shared by all instances. It maps global
       * class names to their fully qualified import, where "" means no import is needed.
       */
      private static HashMap<String, String> smBuiltIns;

      /**
       * Null arguments become "". Folding "Default" into "" makes Default-namespace classes
       * resolve through the built-in table exactly as global ones do, and makes the two namespaces
       * compare equal in the TreeSet.
       */
      public ClassLocation(String pClassName, String pNameSpace)
      {
         mClassName = pClassName == null ? "" : pClassName;
         mNameSpace = pNameSpace == null ? "" : pNameSpace;
         // Globalize "Default" namespace members
         if (mNameSpace.equals("Default"))
            mNameSpace = "";
      }

      public String getClassName()
      {
         return mClassName;
      }

      /**
       * A global class resolves only through the built-in table and otherwise gives "". A
       * namespaced class gives the namespace passed through NameSpaceUtil.replaceAll with '_' and
       * ".", then a dot and the class name.
       */
      public String getImport()
      {
         if (smBuiltIns == null)
         {
            smBuiltIns = new HashMap<String, String>();
            smBuiltIns.put("ooObj",         "com.dorvevik.db.app.ooObj");
            smBuiltIns.put("ooContObj",     "com.dorvevik.db.internal.storage.ooContObj");
            smBuiltIns.put("ooDBObj",       "com.dorvevik.db.internal.storage.ooDBObj");
            smBuiltIns.put("ooGCContObj",   "com.dorvevik.db.internal.storage.ooGCContObj");
            smBuiltIns.put("ooCompare",     "com.dorvevik.db.util.ooCompare");
            smBuiltIns.put("ooCompare",     "com.dorvevik.db.util.ooCompare");
            smBuiltIns.put("ooCollection",  "com.dorvevik.db.util.ooCollection");
            smBuiltIns.put("ooHashMap",     "com.dorvevik.db.util.ooHashMap");
            smBuiltIns.put("ooHashSet",     "com.dorvevik.db.util.ooHashSet");
            smBuiltIns.put("ooMap",         "com.dorvevik.db.util.ooMap");
            smBuiltIns.put("ooTreeList",    "com.dorvevik.db.util.ooTreeList");
            smBuiltIns.put("ooTreeMap",     "com.dorvevik.db.util.ooTreeMap");
            smBuiltIns.put("ooTreeSet",     "com.dorvevik.db.util.ooTreeSet");
            smBuiltIns.put("ooTreeListX",   "com.dorvevik.db.util.ooTreeListX");
            smBuiltIns.put("ooTreeMapX",    "com.dorvevik.db.util.ooTreeMapX");
            smBuiltIns.put("ooTreeSetX",    "com.dorvevik.db.util.ooTreeSetX");
            smBuiltIns.put("ooHashMapX",    "com.dorvevik.db.util.ooHashMapX");
            smBuiltIns.put("ooHashSetX",    "com.dorvevik.db.util.ooHashSetX");
            smBuiltIns.put("oojArrayOfBoolean", "");
            smBuiltIns.put("oojArrayOfCharacter", "");
            smBuiltIns.put("oojArrayOfDouble", "");
            smBuiltIns.put("oojArrayOfFloat", "");
            smBuiltIns.put("oojArrayOfInt16", "");
            smBuiltIns.put("oojArrayOfInt32", "");
            smBuiltIns.put("oojArrayOfInt64", "");
            smBuiltIns.put("oojArrayOfInt8", "");
            smBuiltIns.put("oojArrayOfObject", "");
         }
         
         if (mNameSpace.equals(""))
         {
            if (smBuiltIns.containsKey(mClassName)) {
               return smBuiltIns.get(mClassName); 
            }
            return "";
         }
         
         String packageName = NameSpaceUtil.replaceAll(mNameSpace, '_', ".");
         return  packageName + "." + mClassName;
      }

      public String getNameSpace()
      {
         return mNameSpace;
      }

      /**
       * The argument is cast directly, so it must be a ClassLocation. A location with namespace
       * "x" and class "B" sorts before one with namespace "y" and class "A", because namespaces
       * are compared first.
       */
      public int compareTo(Object pObject)
      {
         ClassLocation location = (ClassLocation) pObject;
         int value;
         if ((value = mNameSpace.compareTo(location.getNameSpace())) == 0)
            value = mClassName.compareTo(location.getClassName());
         return value;
      }

      public boolean equals(Object pObject)
      {
         ClassLocation location = (ClassLocation) pObject;
         return mNameSpace.equals(location.getNameSpace())
               && mClassName.equals(location.getClassName());
      }

      /**
       * True for a location built with a null or "" class name, which addImports then skips.
       */
      boolean isNull()
      {
         return mClassName.equals("");
      }
   }
}
