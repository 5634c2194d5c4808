/*
 * Checks user-entered names and array sizes before they are applied to the schema model, and
 * returns a Status for each check. Every method first tests for an empty value (WARNING), then the
 * format (mostly ERROR), then uniqueness among siblings (ERROR). When all checks pass, it returns
 * the shared smOk status. A CoreException raised while listing siblings ends the uniqueness check,
 * and the method returns smOk.
 */
package com.dorvevik.assist.schema;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Verify
{
	/**
	 * Shared OK status with an empty message, returned by every verify method when all of its
	 * checks pass.
	 */
	static Status smOk = new Status(IStatus.OK, SchemaPlugin.PLUGIN_ID, IStatus.OK, "", null);

	/**
	 * Matches a leading letter or underscore followed by word characters. matches() requires the
	 * whole string to fit, so "a_1" passes and "1a" or "a-b" fail.
	 */
	private static final Pattern smNamePattern
		= Pattern.compile("^[_a-zA-Z][\\w]*");
	
	/**
	 * Used only in Java mode, where underscores are not allowed: "Foo2" passes and "_Foo" fails.
	 */
	private static final Pattern smJavaClassNamePattern
		= Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*");

	/**
	 * Allows letters, digits and periods, including a leading period. A trailing period passes
	 * here but is caught separately in verifyNameSpaceName.
	 */
	private static final Pattern smNameSpaceNamePattern
		= Pattern.compile("^[\\x2Ea-zA-Z][\\x2Ea-zA-Z0-9]*");

	private static final long MIN_ARRAY_SIZE = 1L;
	private static final long MAX_ARRAY_SIZE = 4294967295L;
	
	/**
	 * Accepts decimal text in the range 1 to 4294967295 inclusive. For example, "12" is OK, "0" is
	 * out of range, and "abc" is invalid. Every failure is reported as a WARNING, not an ERROR.
	 */
	public static Status verifyArraySize(String arraySize)
	{
		if (arraySize.equals(""))
		{
			return new Status(IStatus.WARNING, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("ArraySizeEmpty"), null);
		}

		long val;
		
		try
		{
			// Long.parseLong throws NumberFormatException for non-numeric text and for values
			// beyond the long range, and the catch below turns both into the invalid warning.
			val = Long.parseLong(arraySize);
		}
		catch (RuntimeException e)
		{
			return new Status(IStatus.WARNING, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("ArraySizeInvalid"), null);
		}
		
		if (val < MIN_ARRAY_SIZE || val > MAX_ARRAY_SIZE)
		{
			return new Status(IStatus.WARNING, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("ArraySizeOutOfRange"), null);
		}
		
		return smOk;
	}

	public static Status verifyClassName(IModelComponent classOrModule, String className)
	{
		IModelComponent clazz = null, module = null;

		// The component's string form tells the two cases apart. For a class, the sibling search
		// runs in its parent module and skips the class itself. For a module, clazz stays null, so
		// every existing class is compared, which is the new-class case.
		if (classOrModule.toString().equals("Class"))
		{
			clazz = classOrModule;
			module = clazz.getParent();
		}
		else
		{
			module = classOrModule;
		}
		
		// Can't be empty
		
		if (className.equals(""))
		{
			return new Status(IStatus.WARNING, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("ClassNameEmpty"), null);
		}
		
		// Must be valid
		
		Matcher matches;
		
    	// The core plugin's Java mode chooses the stricter Java class-name pattern.
    	if (CorePlugin.getDefault().javaMode())
		{
			matches = smJavaClassNamePattern.matcher(className);
		}
		else
		{
			 matches = smNamePattern.matcher(className);
		}

		if (!matches.matches())
		{
			return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("InvalidClassName"), null);
		}
		
		// Can't match other class names in same module
		
		try
		{
			Object[] existingClasses = module.getChildren(true);

			IDomComponent existingClass;

			for (int index = 0; index < existingClasses.length; index++)
			{
				existingClass = (IDomComponent)existingClasses[index];

				if (existingClass != clazz)
				{
					// Classes whose markedDeleted attribute is "true" are skipped, so their names
					// can be reused.
					if (!existingClass.getAttribute("markedDeleted").equals("true"))
					{
						if (existingClass.getAttribute("name").equals(className))
						{
							return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
								MessageUtil.getString("DuplicateClassName"), null);
						}
					}
				}
			}
		}
		catch (CoreException e)
		{
		}
		
		return smOk;
	}
	
	public static Status verifyMemberName(String memberName, IModelComponent member, IModelComponent members, ArrayList toBeAddedMembers)
	{
		// Can't be empty
		
		if (memberName.equals(""))
		{
			return new Status(IStatus.WARNING, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("MemberNameEmpty"), null);
		}
		
		// Must be valid
		
		Matcher matches = smNamePattern.matcher(memberName);

		if (!matches.matches())
		{
			return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("InvalidMemberName"), null);
		}

		// Can't match other member names in same class

		try
		{
			// Compares the name against the current members, skipping the member being edited. It
			// then checks the pending toBeAddedMembers list, which may be null. Deleted markers
			// are not consulted here.
			Object[] existingMembers = members.getChildren(true);

			IDomComponent existingMember;

			for (int index = 0; index < existingMembers.length; index++)
			{
				existingMember = (IDomComponent)existingMembers[index];

				if (existingMember != member && existingMember.getAttribute("name").equals(memberName))
				{
					return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
						MessageUtil.getString("DuplicateMemberName"), null);
				}
			}

			if (toBeAddedMembers != null)
			{
				Iterator itr = toBeAddedMembers.iterator();
			
				while (itr.hasNext())
				{
					existingMember = (IDomComponent)itr.next();
				
					if (existingMember != member && existingMember.getAttribute("name").equals(memberName))
					{
						return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
							MessageUtil.getString("DuplicateMemberName"), null);
					}
				}
			}
		}
		catch (CoreException e)
		{
		}
		
		return smOk;
	}

	public static Status verifyModuleName(IModelComponent moduleOrSchema, String moduleName)
	{
		// The duplicate search covers every module of the enclosing schema. When moduleOrSchema is
		// a schema rather than a module, module stays null and no entry is skipped.
		SchemaDomComponent schema = SchemaDomComponent.getEnclosingSchema(moduleOrSchema);
		IModelComponent module = null;
		
		if (moduleOrSchema.toString().equals("Module"))
		{
			module = moduleOrSchema;
		}
		
		// Can't be empty
		
		if (moduleName.equals(""))
		{
			return new Status(IStatus.WARNING, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("ModuleNameEmpty"), null);
		}

		// Must be valid
		
		Matcher matches = smNamePattern.matcher(moduleName);

		if (!matches.matches())
		{
			return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("InvalidModuleName"), null);
		}

		// Can't match other module names in same schema
		
		try
		{
			Object[] modules = schema.getChildren(true);

			IDomComponent compareModule;

			for (int index = 0; index < modules.length; index++)
			{
				compareModule = (IDomComponent)modules[index];

				if (compareModule != module && compareModule.getAttribute("name").equals(moduleName))
				{
					return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
						MessageUtil.getString("DuplicateModuleName"), null);
				}
			}
		}
		catch (CoreException e)
		{
		}
		
		return smOk;
	}
	
	public static Status verifyNameSpaceName(IModelComponent nameSpaceOrSchema, String nameSpaceName)
	{
		SchemaDomComponent schema = SchemaDomComponent.getEnclosingSchema(nameSpaceOrSchema);
		IModelComponent nameSpace = null;
		
		if (nameSpaceOrSchema.toString().equals("NameSpace"))
		{
			nameSpace = nameSpaceOrSchema;
		}
		
		// Can't be empty
		
		if (nameSpaceName.equals(""))
		{
			return new Status(IStatus.WARNING, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("NameSpaceNameEmpty"), null);
		}

		// Must be valid
		
		Matcher matches = smNameSpaceNamePattern.matcher(nameSpaceName);

		if (!matches.matches())
		{
			return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("InvalidNameSpaceName"), null);
		}
		
		// Must not end in period
		
		if (nameSpaceName.endsWith("."))
		{
			return new Status(IStatus.WARNING, SchemaPlugin.PLUGIN_ID, IStatus.OK,
				MessageUtil.getString("NameSpaceEndsWithPeriod"), null);
		}

		// Can't match other name space names in same schema
		
		try
		{
			// Namespaces are searched inside each module of the schema and compared by
			// NameSpaceUtil's computed name, so a duplicate in any module is rejected.
			Object[] modules = schema.getChildren(true);
			Object[] nameSpaces;
			IDomComponent module;
			IDomComponent compareNameSpace;
			
			for (int moduleIndex = 0; moduleIndex < modules.length; moduleIndex++)
			{
				module = (IDomComponent)modules[moduleIndex];
				
				nameSpaces = module.getChildren(true);
				
				for (int packageIndex = 0; packageIndex < nameSpaces.length; packageIndex++)
				{
					compareNameSpace = (IDomComponent)nameSpaces[packageIndex];
					
					if (compareNameSpace != nameSpace && NameSpaceUtil.getNameSpaceName(compareNameSpace).equals(nameSpaceName))
					{
						return new Status(IStatus.ERROR, SchemaPlugin.PLUGIN_ID, IStatus.OK,
							MessageUtil.getString("DuplicateNameSpaceName"), null);
					}
				}
			}
		}
		catch (CoreException e)
		{
		}
		
		return smOk;
	}
}
