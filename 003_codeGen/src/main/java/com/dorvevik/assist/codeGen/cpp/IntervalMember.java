/*
 * Maps an interval member's type attribute onto a C++ interval type name and writes inline
 * accessors for scalar members, delegating non-scalar array sizes to Member. Field declarations
 * and setter bodies come from the base class through getMemberType.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.MemberNameUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.CoreException;

public class IntervalMember extends Member
{
    /**
     * Overrides the base false, so this kind reports needsDateTime as true.
     */
    @Override
    public boolean needsDateTime()
    {
        return true;
    }

    @Override
    public void addMethodDeclarations(IDomComponent member, String currentNamespace,
        String visibility, OutputStreamWriter output)
        throws CoreException, IOException
    {
        // Any arraySize other than exactly "1" falls back to the base accessors, which take an
        // index parameter.
        if (!member.getAttribute("arraySize").
            equals("1")) {
            super.addMethodDeclarations(member, currentNamespace, visibility, output);
        } else {
            String getterVisibility = getGetterVisibility(member);
            String setterVisibility = getSetterVisibility(member);
            if (getterVisibility.equals(visibility)) {
                String memberName = member.getAttribute("name");
                // The scalar getter returns by value and is const; it is written without the blank
                // line the base version puts first.
                output.write("      " + getMemberType(member, null) + " get" + 
                    MemberNameUtil.getCapMemberName(member) + "() const\n");
                output.write("      {return " + memberName + ";}\n");
            }
            if (setterVisibility.equals(visibility)) {
                output.write("      void set" + MemberNameUtil.getCapMemberName(member) + 
                    "(" + getMemberType(member, null) + " value);\n");
            }
        }
    }
    
    /**
     * Two type values are recognised: "standardInterval" gives "ooInterval", "odmgInterval" gives
     * "d_Interval", and with isVariableArray "true" the result becomes, for example,
     * "ooVArrayT<d_Interval>".
     */
    protected String getMemberType(IDomComponent member, String currentNamespace) throws CoreException
    {
        String intervalType = member.getAttribute("type");
        String returnType;
        if (intervalType.equals("standardInterval")) {
            returnType = "ooInterval";
        } else if (intervalType.equals("odmgInterval")) {
            returnType = "d_Interval"; 
        } else {
            // Unknown values return a C++ comment string naming the type, skipping the ooVArrayT
            // wrap.
            return "// UnsupportedIntervalType: " + intervalType; 
        }
        
        if (isVariableArray(member)) {
            return "ooVArrayT<" + returnType + ">";
        }
        return returnType;
    }    
}
