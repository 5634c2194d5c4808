/*
 * Generates C++ text for date members by mapping the model's date kind to one of four C++ date
 * types. For single-valued members it writes an inline getter and a setter declaration into the
 * class body; multi-valued members fall back to the inherited handling. needsDateTime returns
 * true, so CppClass emits the ooTime.h and ooSQLtypes.h includes for any class that has a date
 * member.
 */
package com.dorvevik.assist.codeGen.cpp;

import com.dorvevik.assist.codeGen.MemberNameUtil;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.CoreException;

/**
 * This class provides support for Date member types.
 */
public class DateMember extends Member {
	@Override
	public void addMethodDeclarations(IDomComponent member, String currentNamespace, String visibility, OutputStreamWriter output)
		throws CoreException, IOException {
		// Check for multi-valued member; if so use the base class handling.
		if (!member.getAttribute("arraySize").equals("1")) {
			// Handle special.
			super.addMethodDeclarations(member, currentNamespace, visibility, output);
		} else {
			// CppClass calls this method once for each of the public, protected and private
			// sections, so each accessor is written only in the pass whose visibility matches.
			String getterVisibility = getGetterVisibility(member);
			String setterVisibility = getSetterVisibility(member);
			
			// See if this needs an accessor.
			if (getterVisibility.equals(visibility)) { 
				String memberName = member.getAttribute("name");
				
				// For a member "mStart" of type "sqlDate", this writes "ooSQLdate getStart()
				// const", and the getter returns mStart directly.
				output.write("      " + getMemberType(member, null) + " " + "get" + MemberNameUtil.getCapMemberName(member) + "() const\n");
				output.write("      {return " + memberName + ";}\n");
			}
			
			// See if this needs a mutator.
			if (setterVisibility.equals(visibility)) {
				// Only the setter's signature is written here, with no inline body.
				output.write("      void " + "set" + MemberNameUtil.getCapMemberName(member) + "(" + getMemberType(member, null) + " value);\n");
			}
		}
	}
	
	@Override
	protected String getMemberType(IDomComponent member, String currentNamespace) throws CoreException {
		String dateType = member.getAttribute("type");
		
		String returnType;
		
		if (dateType.equals("standardDate")) {
			returnType = "ooDate";
		} else if (dateType.equals("odmgDate")) {
			returnType = "d_Date";
		} else if (dateType.equals("sqlDate")) {
			returnType = "ooSQLdate";
		} else if (dateType.equals("nullableSqlDate")) {
			returnType = "ooSQLnull_date";
		} else {
			// An unknown date kind yields a C++ comment instead of a type name, and this return
			// skips the variable-array wrapping.
			return "// UnsupportedDateType: " + dateType;
		}
		
		if (isVariableArray(member)) {
			return "ooVArrayT<" + returnType + ">";
		} else {
			return returnType;
		}
	}
	
	@Override
	public boolean needsDateTime() {
		return true;
	}
}
