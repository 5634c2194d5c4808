/*
 * Gives the C++ type for a member holding a Java-style array object, always as a reference to an
 * array class chosen by element type, and forces const-reference handling in the inherited
 * accessors.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

public class JArrayMember extends Member
{
    @Override
    public boolean needsJavaBuiltins()
    {
        return true;
    }

    /**
     * Eight primitive element types map to a dedicated array class; any other type value,
     * including object types, yields "ooRef(oojArrayOfObject)". No ooVArrayT wrapping is applied
     * here.
     */
    protected String getMemberType(IDomComponent member, String currentNamespace) throws CoreException
    {
        String type = member.getAttribute("type");
        
        if (type.equals("char")) {
            return "ooRef(oojArrayOfCharacter)";
        } else if (type.equals("int8")) {
            return "ooRef(oojArrayOfInt8)";
        } else if (type.equals("int16")) {
            return "ooRef(oojArrayOfInt16)";
        } else if (type.equals("int32")) {
            return "ooRef(oojArrayOfInt32)";
        } else if (type.equals("int64")) {
            return "ooRef(oojArrayOfInt64)";
        } else if (type.equals("float32")) {
            return "ooRef(oojArrayOfFloat)";
        } else if (type.equals("float64")) {
            return "ooRef(oojArrayOfDouble)";
        } else if (type.equals("boolean")) {
            return "ooRef(oojArrayOfBoolean)";
        }
    
        return "ooRef(oojArrayOfObject)";
    }
    
    /**
     * With needsConst and needsRef both true, the base writes a getter such as "const
     * ooRef(oojArrayOfInt32)& getX() const" and a setter taking "const ooRef(oojArrayOfInt32)&
     * value".
     */
    @Override
    protected boolean needsConst(IDomComponent member) throws CoreException
    {
        return true;
    }

    @Override
    protected boolean needsRef(IDomComponent member) throws CoreException
    {
        return true;
    }
}
