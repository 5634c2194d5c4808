/*
 * Maps a date-time member's type attribute onto the C++ date-time type name it is declared with,
 * and writes inline accessors for scalar members while leaving other array sizes to the shared
 * logic in Member. Setter bodies and field declarations come from the base class, which asks
 * getMemberType for the type text.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.MemberNameUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.CoreException;

public class DateTimeMember extends Member
{
    /**
     * Returns true where the base returns false, so callers that ask needsDateTime treat this
     * member kind as needing it.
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
        // Only arraySize exactly "1" takes the custom branch; any other value, such as "4", uses
        // the base declarations with an index parameter.
        if (!member.getAttribute("arraySize").
            equals("1")) {
            super.addMethodDeclarations(member, currentNamespace, visibility, output);
        } else {
            String getterVisibility = getGetterVisibility(member);
            String setterVisibility = getSetterVisibility(member);
            if (getterVisibility.equals(visibility)) {
                String memberName = member.getAttribute("name");
                // The getter returns the value by copy and is always const; the type is resolved
                // with a null namespace because none of the mapped names is namespace-qualified.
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
     * Six type attribute values are recognised; for example "sqlTimestamp" with isVariableArray
     * "true" gives "ooVArrayT<ooSQLtimestamp>".
     */
    protected String getMemberType(IDomComponent member, String currentNamespace) throws CoreException
    {
        String dateTimeType = member.getAttribute("type");
        String returnType;
        if (dateTimeType.equals("standardDateTime")) {
            returnType = "ooDateTime";
        } else if (dateTimeType.equals("odmgTimestamp")) {
            returnType = "d_Timestamp";
        } else if (dateTimeType.equals("sqlTimestamp")) {
            returnType = "ooSQLtimestamp";
        } else if (dateTimeType.equals("nullableSqlTimestamp")) {
            returnType = "ooSQLnull_timestamp";
        } else if (dateTimeType.equals("javaDate")) {
            returnType = "ooRef(oojDate)";
        } else if (dateTimeType.equals("javaTimestamp")) {
            returnType = "ooRef(oojTimestamp)";
        } else {
            // An unrecognised type returns a C++ line comment naming it instead of a type, and
            // returns before the variable-array check, so that text is never wrapped in ooVArrayT.
            return "// UnsupportedDateTimeType: " + dateTimeType; 
        }
        
        if (isVariableArray(member)) {
            return "ooVArrayT<" + returnType + ">";
        }
        return returnType;
    }    
}
