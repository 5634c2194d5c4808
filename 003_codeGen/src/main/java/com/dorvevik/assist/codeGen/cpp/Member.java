/*
 * Writes C++ field declarations, accessor declarations and setter bodies for one member of a
 * shape, driven by the member's DOM attributes. getMember hands out one shared handler per member
 * kind; each handler is handed the IDomComponent on every call and keeps no per-member state.
 * Subclasses change the output by supplying getMemberType and by overriding needsConst, needsRef
 * and needsSet, which together decide where const and & appear and whether a setter exists.
 * addMethodDeclarations writes only the accessors whose configured visibility equals the
 * visibility argument.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.MemberNameUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

public abstract class Member
{
    // shared member handlers, keyed by member kind, created on first use
    private static HashMap<String, Member> smMembers;
    
    /**
     * The map is filled with all ten handlers on the first call; a kind name not among them
     * returns null from HashMap.get.
     */
    public static Member getMember(String type)
    {
        if (smMembers == null) {
            smMembers = new HashMap<String, Member>();
            smMembers.put("BasicMember", new BasicMember());
            smMembers.put("EmbeddedMember", new EmbeddedMember());
            smMembers.put("RefMember", new RefMember());
            smMembers.put("StringMember", new StringMember());
            smMembers.put("JArrayMember", new JArrayMember());
            smMembers.put("RelationshipMember", new RelationshipMember());
            smMembers.put("DateTimeMember", new DateTimeMember());
            smMembers.put("DateMember", new DateMember());
            smMembers.put("TimeMember", new TimeMember());
            smMembers.put("IntervalMember", new IntervalMember());
        }
        return smMembers.get(type);
    }
    
    /**
     * Returns the bare C++ type text for the member; the namespace argument lets qualified names
     * be written relative to the enclosing namespace.
     */
    protected abstract String getMemberType(IDomComponent member, String currentNamespace) throws CoreException;
    
    /**
     * Defaults for kinds that neither embed nor reference another shape; EmbeddedMember and the
     * reference kinds override them.
     */
    public String getEmbeddedClassName(IDomComponent member, boolean ignoreInternals) throws CoreException
    {
        return null;
    }
    
    public boolean embeddedIsInternal(IDomComponent member) throws CoreException
    {
        return false;
    }
    
    public String getReferencedClassName(IDomComponent member, boolean qualified, boolean ignoreInternals) throws CoreException
    {
        return null;
    }
    
    /**
     * For a member "values" with arraySize "10" and type T this writes "      T values[10];\n";
     * with arraySize "1" no brackets are added.
     */
    public void addMemberDeclaration(IDomComponent member, String currentNamespace,
        OutputStreamWriter output) throws CoreException, IOException
    {
        // add six spaces in front
        output.write("      ");

        // now add the type of the member
        output.write( getMemberType(member, currentNamespace));
        
        // add name
        output.write(" " + member.getAttribute("name"));
        
        // add [] for array sizes other than 1
        addArray(member, output);
        
        // finally the semicolon...
        output.write(";\n");
    }
    
    /**
     * Writes the inline getter and the setter declaration for one visibility section; getter and
     * setter visibilities are checked separately, so they can land in different sections.
     */
    public void addMethodDeclarations(IDomComponent member,
        String currentNamespace, String visibility, OutputStreamWriter output)
        throws CoreException, IOException
    {
        boolean array = !member.getAttribute("arraySize").
            equals("1");
        String getterVisibility = getGetterVisibility(member);
        String setterVisibility = getSetterVisibility(member);
        if (getterVisibility.equals(visibility)) {
            // add six spaces in front
            output.write("\n");
            output.write("      ");
            
            // now add the type of the member
            addMemberType(member, false, false, currentNamespace, output);
            
            // add get function and arraySize as index parameter
            output.write(" get" + MemberNameUtil.getCapMemberName(member) + "(");
            if (array) {
                output.write("int index");
            }
            output.write(")");
            
            // handle const methods
            if (needsConst(member) || !needsRef(member)) {
                output.write(" const");
            }
            // finish and do the inline implementation
            output.write("\n      {return " + member.getAttribute("name"));
            if (array) {
                output.write("[index]");
            }
            output.write(";}\n");
        }
        // Variable arrays get no setter because needsSet is false; callers change them through the
        // non-const reference the getter returns.
        if (needsSet(member) && setterVisibility.equals(visibility)) {
            // blank line before the setter
            output.write("\n");
            
            // now the set function with the parameters
            if (array) {
                output.write("      void set" + MemberNameUtil.getCapMemberName(member) +
                    "(int index, ");
                addMemberType(member, false, true, currentNamespace, output);
                // finish section with semicolon only
                output.write(" value);\n");
            } else {
                output.write("      void set" + 
                	MemberNameUtil.getCapMemberName(member) + "(");
                addMemberType(member, false, true, currentNamespace, output);
                output.write(" value);\n");
            }
        }
    }
    
    /**
     * Writes the out-of-line setter body matching the declaration above, using the same needsSet
     * test and the same parameter type from addMemberType.
     */
    public void addMethodImplementations(IDomComponent member, String className,
        String currentNamespace, OutputStreamWriter output)
        throws CoreException, IOException
    {
        if (needsSet(member)) {
            boolean array = !member.getAttribute("arraySize").
                equals("1");
            String memberName = member.getAttribute("name");
            
            // return type on its own line
            output.write("void\n");
            output.write(className + "::set" + 
            	MemberNameUtil.getCapMemberName(member) + "(");
            if (array) {
                output.write("int index, ");
            }
            addMemberType(member, false, true, currentNamespace, output);
            output.write(" value)\n");
            output.write("{\n");
            
            // find parent, if not a persistent_capable, then no ooUpdate...
            IDomComponent shape = (IDomComponent)member.getParent().getParent();
            if (shape.getAttribute("persistentCapable").equals("true")) {
                output.write("   ooUpdate();\n");
            }
            output.write("   this->" + memberName);
            if (array) {
                output.write("[index]");
            }
            output.write(" = value;\n");
            output.write("}\n\n");
        }
    }
    
    public boolean needsJavaBuiltins()
    {
        return false;
    }
    
    public boolean needsDateTime()
    {
        return false;
    }

    // protected
    
    protected boolean needsConst(IDomComponent member) throws CoreException
    {
        return false;
    }
    
    /**
     * Any value other than exactly "true", including "TRUE", counts as not a variable array.
     */
    protected boolean isVariableArray(IDomComponent member) throws CoreException
    {
        return member.getAttribute("isVariableArray").equals("true");
    }
        
    /**
     * By default needsRef and needsSet are complements: a variable array is passed by reference
     * and has no setter, anything else is passed by value and has one.
     */
    protected boolean needsRef(IDomComponent member) throws CoreException
    {
        return isVariableArray(member);
    }
    
    protected boolean needsSet(IDomComponent member) throws CoreException
    {
        return !isVariableArray(member);
    }
    
    protected void addArray(IDomComponent member, OutputStreamWriter output)
        throws CoreException, IOException
    {
        String arraySize = member.getAttribute("arraySize");
        if (!arraySize.equals("1")) {
            output.write("[" + arraySize + "]");
        }
    }
    
    /**
     * const is written when the kind always needs it, or for a parameter passed by reference; for
     * RefMember a setter parameter becomes "const ooRef(X)& value".
     */
    private void addMemberType(IDomComponent member, boolean includeArray,
        boolean isParameter, String currentNamespace, OutputStreamWriter output)
        throws IOException, CoreException
    {
        // handle const
        if (needsConst(member) || (isParameter && needsRef(member))) {
            output.write("const ");
        }
        
        // now add the base type
        output.write(getMemberType(member, currentNamespace));
        
        // add array?
        if (includeArray) {
            addArray(member, output);
        }

        // and the ampersand for references
        if (needsRef(member)) {
            output.write("&");
        }
    }

    /**
     * A missing setting or one of length 0 or 1 falls back to "public"; a value such as "private"
     * is used as given.
     */
    protected String getGetterVisibility(IDomComponent member)
    {
        String getterVisibility = "public";
        if (member.getSetAttribute("getterVisibility") != null &&
            member.getSetAttribute("getterVisibility").length() > 1) {
            getterVisibility = member.getSetAttribute("getterVisibility");
        }
        return getterVisibility;
    }
    
    protected String getSetterVisibility(IDomComponent member)
    {
        String setterVisibility = "public";
        if (member.getSetAttribute("setterVisibility") != null &&
            member.getSetAttribute("setterVisibility").length() > 1) {
            setterVisibility = member.getSetAttribute("setterVisibility");
        }
        return setterVisibility;
    }
}
