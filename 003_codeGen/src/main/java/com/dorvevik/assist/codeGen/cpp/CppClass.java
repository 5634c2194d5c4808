package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.FileWriterUtil;
import com.dorvevik.assist.codeGen.NameSpaceUtil;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;

/**
 * This class creates the generated DDL files.
 */
public class CppClass {
	/**
	 * Directory name used in .cpp includes, giving paths like "../ddlFiles/com_x_Foo.h".
	 */
	public static final String DDL_PATH = "ddlFiles";
	
	/** Builtin Collections that generate a special include.
	 */
	private static HashSet<String> smBuiltInCollections = null;	// Builtin Collections.
	private static HashSet<String> smBuiltInDateTimes = null;	// Builtin DateTime types.
	private static HashSet<String> smBuiltInJavaDateTimes = null;	// Builtin JavaDateTime.
	private static HashSet<String> smBuiltInIndexes = null;		// Builtin Index types.
	
	/** Returns the list of built in collections to generate a special include for.
	 * 
	 * @return list of built in collections
	 */
	private static HashSet<String> getBuiltInCollections() {
		// ooMap is left out on purpose here: addHeaderIncludes gives it its own ooMap.h include
		// instead of ooCollections.h.
		if (smBuiltInCollections == null) {
			smBuiltInCollections = new HashSet<String>();
			smBuiltInCollections.add("ooTreeMap");
			smBuiltInCollections.add("ooTreeMapX");
			smBuiltInCollections.add("ooTreeSet");
			smBuiltInCollections.add("ooTreeSetX");
			smBuiltInCollections.add("ooTreeList");
			smBuiltInCollections.add("ooTreeListX");
			smBuiltInCollections.add("ooHashMap");
			smBuiltInCollections.add("ooHashMapX");
			smBuiltInCollections.add("ooHashSet");
			smBuiltInCollections.add("ooHashSetX");
			smBuiltInCollections.add("ooCompare");
		}
		
		return smBuiltInCollections;
	}
	
	/** Returns the list of built in DateTime to generate a special include for.
	 * 
	 * @return list of built in DateTime
	 */
	private static HashSet<String> getBuiltInDateTimes() {
		// Any of these names makes the header include ooTime.h, ooSQLtypes.h and javaBuiltins.h.
		if (smBuiltInDateTimes == null) {
			smBuiltInDateTimes = new HashSet<String>();
			smBuiltInDateTimes.add("d_Timestamp");
			smBuiltInDateTimes.add("d_Time");
			smBuiltInDateTimes.add("d_Date");
			smBuiltInDateTimes.add("d_Interval");
			smBuiltInDateTimes.add("ooSQLdate");
			smBuiltInDateTimes.add("ooSQLnull_date");
			smBuiltInDateTimes.add("ooSQLtime");
			smBuiltInDateTimes.add("ooSQLnull_time");
			smBuiltInDateTimes.add("ooSQLtimestamp");
			smBuiltInDateTimes.add("ooSQLnull_timestamp");
			smBuiltInDateTimes.add("ooDotNetDateTime");
			smBuiltInDateTimes.add("ooDateTime");
			smBuiltInDateTimes.add("ooDate");
			smBuiltInDateTimes.add("ooTime");
			smBuiltInDateTimes.add("ooInterval");
		}
		
		return smBuiltInDateTimes;
	}
	
	/** Returns the list of built in Java DateTime to generate a special include for.
	 * 
	 * @return list of built in Java DateTime
	 */
	private static HashSet<String> getBuiltInJavaDateTimes() {
		// These names only require javaBuiltins.h.
		if (smBuiltInJavaDateTimes == null) {
			smBuiltInJavaDateTimes = new HashSet<String>();
			smBuiltInJavaDateTimes.add("oojTime");
			smBuiltInJavaDateTimes.add("oojDate");
			smBuiltInJavaDateTimes.add("oojTimestamp");
		}
		
		return smBuiltInJavaDateTimes;
	}
	
	/** Returns the list of built in Index types to generate a special include for.
	 * 
	 * @return list of built in Index types
	 */
	private static HashSet<String> getBuiltInIndexes() {
		// These names require ooIndex.h.
		if (smBuiltInIndexes == null) {
			smBuiltInIndexes = new HashSet<String>();
			smBuiltInIndexes.add("ooKeyDesc");
			smBuiltInIndexes.add("ooKeyField");
		}
		return smBuiltInIndexes;
	}
	
	/** This method creates the .cpp file for the specified class.
	 * 
	 * @param path - path where the file is to be created
	 * @param shape - shape to generate DDL for.
	 * @param overwrite - true if overwrite should be done
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws CoreException
	 */
	public static void createCppFile(String path, IDomComponent shape, boolean overwrite)
		throws MalformedURLException, IOException, CoreException {
		// Try to create the .cpp file.
		FileWriter output = FileWriterUtil.openFileWriter(path, getFileName(shape) + ".cpp", overwrite);
		
		// Add the file header.
		addFileHeader(shape, output);
		
		// Add the includes for referenced classes.
		addCppIncludes(shape, output);
				
		// Namespaces are opened before the method bodies and closed after them, so the
		// implementations sit in the same namespace as the class declaration.
		enterNamespaces(shape, output);
		
		// A shape's grandparent is its namespace component; its name lets qualified names inside
		// the bodies drop the current namespace.
		IDomComponent ns = (IDomComponent)shape.getParent().getParent();
		String currentNamespace = ns.getAttribute("name");
		
		// Generate the methods.
		addMethodImplementations(shape, currentNamespace, output);
		
		// Generate the namespace trailers.
		exitNamespaces(shape, output);
		
		// Close the file.
		output.close();
	}
	
	/** This method returns the name of the shape adjusted for inclusion of
	 *  namespace.
	 *  
	 * @param shape - shape to return name for
	 * @return - name including namespace
	 * @throws CoreException
	 */
	private static String getFileName(IDomComponent shape) throws CoreException {
		// Get the shape name.
		String name = shape.getAttribute("name");
		
		// Replace any template brackets or scope separators in the name with "_".
		name = name.replaceAll("<", "_");
		// Template brackets become underscores, so "Map<K>" gives "Map_K_".
		name = name.replaceAll(">", "_");
		// "::" must be replaced before ":", otherwise "a::b" would become "a__b" instead of "a_b".
		name = name.replaceAll("::", "_");
		name = name.replaceAll(":", "_");
		
		// The namespace's dots also become underscores, so namespace "com.x" with shape "Foo"
		// gives "com_x_Foo".
		IDomComponent ns = (IDomComponent)shape.getParent().getParent();
		String nameSpaceName = ns.getAttribute("name");
		
		// See if there is a namespace to prefix (default is empty).
		if (nameSpaceName.equals("Default") ||
			nameSpaceName.equals("")) {
			// No namespace; just return the name.
			return name;
		} else {
			// Prefix the namespace name(s) to the shape name.
			return nameSpaceName.replaceAll("\\.", "_") + "_" + name;
		}
	}
	
	/** This method creates the .ddl file for the specified class.
	 * 
	 * @param path - path where the file is to be created
	 * @param shape - shape to generate DDL for.
	 * @param overwrite - true if overwrite should be done
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws CoreException
	 */
	public static void createDdlFile(String path, IDomComponent shape, boolean overwrite)
		throws MalformedURLException, IOException, CoreException {
		// Try to create the .ddl file.
		FileWriter output = FileWriterUtil.openFileWriter(path, getFileName(shape) + ".ddl", overwrite);
		
		// Add the file header.
		addFileHeader(shape, output);
		
		// Add any includes required for any referenced classes.
		addHeaderIncludes(shape, output);
		
		// Generated forward declares for referenced classes.
		addForwardDeclares(shape, output);
		// Separates the forward declares from the class declaration.
		output.write("\n");
		
		IDomComponent ns = (IDomComponent)shape.getParent().getParent();
		String currentNamespace = ns.getAttribute("name");
		// Add the class declaration.
		addDeclaration(shape, output);
		
		// Add public members.
		output.write("   public:\n");
		// Each section call filters on its own visibility string, so a member whose visibility is
		// not exactly "public", "protected" or "private" is written in no section.
		addMemberDeclarations(shape, output, currentNamespace, "public");
		
		// Add the public method declarations.
		addMethodDeclarations(shape, output, currentNamespace, "public");
		
		output.write("\n");
		
		// Add protected members.
		output.write("   protected:\n");
		addMemberDeclarations(shape, output, currentNamespace, "protected");
		
		// Add the protected method declarations.
		addMethodDeclarations(shape, output, currentNamespace, "protected");
		
		output.write("\n");
		
		// Add private members.
		output.write("   private:\n");
		addMemberDeclarations(shape, output, currentNamespace, "private");
		
		// Add the private method declarations.
		addMethodDeclarations(shape, output, currentNamespace, "private");
		
		// Add class trailer.
		output.write("\n};\n");
		
		// Generate the namespace trailers.
		exitNamespaces(shape, output);

		// Close the file.
		output.close();
	}
	
	/** This method generates the trailer for the namespace(s).
	 * 
	 * @param shape - shape to get namespaces for
	 * @param output - output writer
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void exitNamespaces(IDomComponent shape, FileWriter output)
		throws CoreException, IOException {
		// Generate the namespace trailers.
		IDomComponent ns = (IDomComponent)shape.getParent().getParent();
		
		// A default or empty namespace yields null, so nothing is closed; enterNamespaces uses the
		// same rule, keeping braces balanced.
		String[] namespaceNames = NameSpaceUtil.getCppNameSpaceNames(ns.getAttribute("name"));

		if (namespaceNames != null) {
			// Namespaces close in reverse order, so "com.x" closes x before com.
			for (int index = namespaceNames.length - 1;
				 index >= 0; index--) {
					output.write("\n} // end namespace " + namespaceNames[index] + "\n");
			}
		}
	}
	
	
	/** This method adds the .cpp file includes for the specified shape.
	 *  If any types are being used that have a namespace then the shape
	 *  corresponding to that type is included.
	 *  
	 * @param shape - shape to add includes for
	 * @param output - writer for output
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void addCppIncludes(IDomComponent shape, OutputStreamWriter output)
		throws CoreException, IOException {
		// Child 0 of a shape holds the base classes and child 1 the members; every method here
		// relies on that layout.
		IModelComponent[] members = shape.getChildren(true)[1].getChildren(true);
		
		String shapeName = getFileName(shape);
		
		// A TreeSet drops duplicate includes and sorts them, so output is the same for any member
		// order.
		TreeSet<String> classNames = new TreeSet<String>();
		
		for (int index = 0; index < members.length; index++) {
			IDomComponent member = (IDomComponent)members[index];
			
			// Get the class name.
			String className = Member.getMember(member.toString()).getReferencedClassName(member, true, true);
			
			if (className != null) {
				// Replace the periods with underbars if namespace associated.
				className = className.replaceAll("\\.", "_");
				// Both "com.x.Foo" and "com::x::Foo" become "com_x_Foo", matching the names
				// getFileName produces.
				className = className.replaceAll("::", "_");
				if (!className.equals(shapeName)) {
					classNames.add(className);
				}
			}
		}
		
		// Add self include.
		output.write("#include \"../" + DDL_PATH + "/" +shapeName + ".h\"\n");
		
		// Add other files.
		for (String className: classNames) {
			// The self include is written first, then the others in sorted order.
			output.write("#include \"../" + DDL_PATH + "/" + className + ".h\"\n");
		}
	}
	
	/** This method adds the declaration of the class.
	 * 
	 * @param shape - shape to generate declaration for
	 * @param output - output writer
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void addDeclaration(IDomComponent shape, OutputStreamWriter output)
		throws CoreException, IOException {
		// Generate the namespace headers.
		enterNamespaces(shape, output);
		
		String shapeName = shape.getAttribute("name");
		
		// The shape name is written as stored; only file names get the underscore translation.
		output.write("class " + shapeName);
		
		IDomComponent ns = (IDomComponent)shape.getParent().getParent();
		String currentNamespace = ns.getAttribute("name");
		
		IModelComponent[] bases = shape.getChildren(true)[0].getChildren(true);
		
		for (int index = 0; index < bases.length; index++) {
			// The first base is introduced by " : " and later ones by a comma and newline, so two
			// bases give "class C :    public A,\n   public B".
			if (index == 0) {
				output.write(" : ");
			} else {
				output.write(",\n");
			}
			
			IDomComponent base = (IDomComponent)bases[index];
			
			// Bases are qualified relative to the current namespace: a base in the same namespace
			// is unqualified, one elsewhere gets a leading "::".
			output.write("   " + base.getAttribute("visibility") + " " +
					   	 NameSpaceUtil.getCppQualifiedName(base.getAttribute("baseShapeNamespace"),
					   	 								   base.getAttribute("baseShapeName"),
					   	 								   currentNamespace));
		}
		
		// Generate declaration trailer.
		output.write("\n{\n");
	}
	
	/** This method generates the headers for the namespace(s).
	 * 
	 * @param shape - shape to get namespaces for
	 * @param output - output writer
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void enterNamespaces(IDomComponent shape, OutputStreamWriter output)
		throws CoreException, IOException {
		// Generate the namespace headers.
		IDomComponent ns = (IDomComponent)shape.getParent().getParent();
		// Namespaces open outermost first, so "com.x" writes "namespace com {" and then "namespace
		// x {".
		String[] namespaceNames = NameSpaceUtil.getCppNameSpaceNames(ns.getAttribute("name"));

		if (namespaceNames != null) {
			for (int index = 0;
				 index < namespaceNames.length; index++) {
					output.write("namespace " + namespaceNames[index] + " {\n\n");
			}
		}
	}
	
	/** This method adds the standard file header inserting the class
	 *  name.
	 * 
	 * @param shape - shape to generate the header for
	 * @param output - writer for file contents
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void addFileHeader(IDomComponent shape, OutputStreamWriter output)
		throws CoreException, IOException {
		String shapeName = shape.getAttribute("name");
		String[] args = {shapeName};
		
		// Handle EmbeddableClass specially.
		if (shapeName.equalsIgnoreCase("EmbeddableClass")) {
			// The EmbeddableClass check ignores case, so "embeddableclass" also gets this header.
			output.write(MessageUtil.format("headerForEmbeddable", args));
		} else {
			output.write(MessageUtil.format("header", args));
		}
	}
	
	/** This method adds forward declares for any referenced classes.
	 * 
	 * @param shape - shape to generate declaration for
	 * @param output - output writer
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void addForwardDeclares(IDomComponent shape, OutputStreamWriter output)
		throws CoreException, IOException {
		IModelComponent[] members = shape.getChildren(true)[1].getChildren(true);
		
		String shapeName = shape.getAttribute("name");
		
		// classNames and qualifiedClassNames are parallel lists: entries are appended together,
		// and the output loop advances both iterators in step.
		ArrayList<String> classNames = new ArrayList<String>();
		// To store the fully qualified classname
		ArrayList<String> qualifiedClassNames = new ArrayList<String>();
		
		for (int index = 0; index < members.length; index++) {
			IDomComponent member = (IDomComponent)members[index];
			
			// Get the class name.
			String className = 
				Member.getMember(member.toString()).getReferencedClassName(member, false, true);
			
			// Duplicates are detected by unqualified name, so only the first qualified name seen
			// for a given simple name is declared.
			if (className != null && !className.equals(shapeName)) {
				// Add this if it is not already in the list.
				if (!classNames.contains(className)) {
					classNames.add(className);
					//
					// first itr -> class name (XYZ)
					// second itr -> qualified class name (com::objy::math::XYZ)
					// 
					String qualifiedClassName = 
						Member.getMember(member.toString()).getReferencedClassName(member, true, true);
					qualifiedClassNames.add(qualifiedClassName);
				}
			}
		}
		
		// The blank line is written only when at least one declaration follows.
		if (!classNames.isEmpty()) {
			// Add a leading blank line.
			output.write("\n");
		}
		
		Iterator itr = classNames.iterator();
		Iterator qItr = qualifiedClassNames.iterator();
		while (itr.hasNext()) {
			String className = (String)itr.next();
			String qualifiedClassName = (String)qItr.next();
			
			// Split the qualified class names and 
			// add as many namespace (com {namespace name} {})
			String[] namespaceNames = qualifiedClassName.split("::");
			// All parts but the last are namespaces: "com::x::Foo" writes "namespace com {
			// namespace x { class Foo; } } ".
			for(int index =0; index< namespaceNames.length-1; index++){
				output.write("namespace " + namespaceNames[index] + " { ");
			}
			
			// add class declaration: class XYC;
			output.write("class " + className + ";");
			for(int index =0; index< namespaceNames.length-1; index++){
				output.write(" } ");
			}
			output.write("\n");
			// Add pragma
			// e.g. #pragma ooclassref com::objy::test::CustomReference "com_dorvevik_test_CustomReference_ref.h"
			output.write("#pragma ooclassref " + qualifiedClassName + 
							" \"" + qualifiedClassName.replaceAll("::", "_") + "_ref.h\"\n");
		}
	}
	
	/** This method adds the .h file include declarations for the specified shape.
	 * 
	 * @param shape - shape to add includes for
	 * @param output - writer for output
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void addHeaderIncludes(IDomComponent shape, OutputStreamWriter output)
		throws CoreException, IOException {
		// Scan the base class specifications.
		IModelComponent[] bases = shape.getChildren(true)[0].getChildren(true);
		
		// Process each to build up a list of include file names required.
		TreeSet<String> classNames = new TreeSet<String>();
		// Collections can be required by a base or by a member, so the flag is shared by both
		// loops.
		boolean needsCollections = false;	// Must include one or more base collections class.

		// Loop over the base classes and record all required include files.
		for (int index = 0; index < bases.length; index++) {
			IDomComponent base = (IDomComponent)bases[index];
			String className = base.getAttribute("baseShapeName");
			
			// See if this is an internal class or not.
			if (base.getAttribute("baseShapeIsInternal").equals("true")) {
				// See if the is a collection class.
				if (getBuiltInCollections().contains(className)) {
					// Yes, add the collection import.
					needsCollections = true;
				}
			} else {
				// Internal bases never get a class include; non-internal ones do, and "com.x" with
				// "Foo" gives "com.x_Foo", turned into "com_x_Foo.h" below.
				String nameSpaceName = base.getAttribute("baseShapeNamespace");
				
				if (!nameSpaceName.equals("Default") &&
					!nameSpaceName.equals("")) {
					classNames.add(nameSpaceName + "_" + className);
				} else {
					classNames.add(className);
				}
			}
		}
		
		boolean needsJavaBuiltins = false;	// Must include Java builtins
		boolean needsMap = false;			// Must include ooMap.h
		boolean needsDateTime = false;		// Must include ooTime and ooSQLtypes
		boolean needsIndexes = false;		// Must include ooIndex.h
		
		IModelComponent[] members = shape.getChildren(true)[1].getChildren(true);
		
		// Get the shape name to exclude references to self!
		String shapeName = shape.getAttribute("name");
		
		for (int index = 0; index < members.length; index++) {
			IDomComponent member = (IDomComponent)members[index];
			
			Member memberHandler = Member.getMember(member.toString());
			
			// Check member types for java builtins.
			if (memberHandler.needsJavaBuiltins()) {
				needsJavaBuiltins = true;
			}
			
			// Check Member type for date/time.
			if (memberHandler.needsDateTime()) {
				needsDateTime = true;
			}
			
			// Get the class name.
			String className = memberHandler.getReferencedClassName(member, true, false);
			
			// See if a class is referenced.
			if (className != null) {
				// These checks are independent, so one class name can set more than one flag.
				if (getBuiltInCollections().contains(className)) {
					// Yes, add the map/collection/List/etc.
					needsCollections = true;
				}
				if (getBuiltInDateTimes().contains(className)) {
					// Yes, add the DateTime.
					needsDateTime = true;
				}
				// ooMap is not in the built-in collection set, so it only triggers ooMap.h.
				if (className.equals("ooMap")) {
					// Yes add the map
					needsMap = true;
				}
				if (getBuiltInJavaDateTimes().contains(className)) {
					// Yes, add the java DateTime.
					needsJavaBuiltins = true;
				}
				if (getBuiltInIndexes().contains(className)) {
					// Yes, add the Index.
					needsIndexes = true;
				}
			}
			
			// See if an embedded class is present.
			className = memberHandler.getEmbeddedClassName(member, false);
			
			// An internal embedded class only matters as a date/time type; a non-internal one is
			// included unless it is the shape itself.
			if (className != null) {
				// Check for internal or not.
				if (memberHandler.embeddedIsInternal(member)) {
					if (getBuiltInDateTimes().contains(className)) {
						// Yes, add the DateTime.
						needsDateTime = true;
					}
				} else {
					if (!className.equals(shapeName)) {
						classNames.add(className);
					}
				}
			}
		}
		
		// Builtin includes come first in a fixed order, then the referenced class headers.
		if (needsJavaBuiltins) {
			output.write("#include \"javaBuiltins.h\"\n");
		}
		
		if (needsCollections) {
			output.write("#include \"ooCollections.h\"\n");
		}

		if (needsMap) {
			output.write("#include \"ooMap.h\"\n");
		}

		if (needsDateTime) {
			output.write("#include \"ooTime.h\"\n");
			output.write("#include \"ooSQLtypes.h\"\n");
			// Date/time types need javaBuiltins.h as well; it is skipped here only when already
			// written above, so it appears at most once.
			if (!needsJavaBuiltins)
				output.write("#include \"javaBuiltins.h\"\n");
		}
		
		if (needsIndexes) {
			output.write("#include \"ooIndex.h\"\n");
		}
		
		// Add the include file names for the referenced classes.
		for (String className: classNames) {
			// The set is sorted on the raw names, before separators become underscores.
			className = className.replaceAll("\\.", "_");
			className = className.replaceAll("::", "_");
			output.write("#include \"" + className + ".h\"\n");
		}
	}
	
	/** This method generates the member declarations for the class.
	 * 
	 * @param shape - shape to generate declarations for
	 * @param output - output writer to write to
	 * @param currentNamespace - namespace of the shape
	 * @param visibility - visibility of the members to generate
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void addMemberDeclarations(IDomComponent shape, OutputStreamWriter output, String currentNamespace, String visibility)
	throws CoreException, IOException {
		IModelComponent[] members = shape.getChildren(true)[1].getChildren(true);
		
		for (int index = 0; index < members.length; index++) {
			IDomComponent member = (IDomComponent)members[index];
			
			// Ensure visibility matches.
			if (member.getAttribute("visibility").equals(visibility)) {
				Member.getMember(member.toString()).addMemberDeclaration(member, currentNamespace, output);
			}
		}
	}
	
	/** This method adds the method declarations for the members of the shape.
	 *  
	 * @param shape - shape to add method declarations for
	 * @param output - output writer
	 * @param currentNamespace - namespace of the shape
	 * @param visibility - visibility of the methods to generate
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void addMethodDeclarations(IDomComponent shape, OutputStreamWriter output, String currentNamespace, String visibility)
	throws CoreException, IOException {
		IModelComponent[] members = shape.getChildren(true)[1].getChildren(true);
		
		for (int index = 0; index < members.length; index++) {
			IDomComponent member = (IDomComponent)members[index];
			String memberType = member.toString();
			
			// The visibility is passed through, so each handler decides which of its methods
			// belong in this section.
			Member.getMember(memberType).addMethodDeclarations(member, currentNamespace, visibility, output);
		}
	}
	
	/** This method adds the method implementations for the members of the shape.
	 *  
	 * @param shape - shape to add method implementations for
	 * @param currentNamespace - namespace of the shape
	 * @param output - output writer
	 * @throws CoreException
	 * @throws IOException
	 */
	private static void addMethodImplementations(IDomComponent shape, String currentNamespace, OutputStreamWriter output)
		throws CoreException, IOException {
		IModelComponent[] members = shape.getChildren(true)[1].getChildren(true);
		
		String className = shape.getAttribute("name");
		
		// Add a leading blank line.
		output.write("\n");

		for (int index = 0; index < members.length; index++) {
			IDomComponent member = (IDomComponent)members[index];
				
			// The handler is chosen by the member's toString value.
			Member.getMember(member.toString()).addMethodImplementations(member, className, currentNamespace, output);
		}
	}
}
