/*
 * Flattens a class's persistent shape into a list of displayable attributes. It walks base classes
 * first, then its own members, and follows single references and embedded members into the classes
 * they point to. Each nested attribute is linked to a previous attribute, either an
 * InheritedAttribute, a RefAttribute or an EmbeddedAttribute, so the resulting entries carry their
 * path. Arrays, collections, to-many members and names beginning with "_" are skipped. Two name
 * sets control traversal: one records class-plus-member keys already visited, and one marks names
 * repeated within a level as not unique.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

public class DisplaybleAttributeList
{	
	/**
	 * Entries appear in discovery order. Base-class members come before the class's own members,
	 * and each reference attribute is followed immediately by its target's members.
	 */
	private ArrayList<Attribute> mAttributes = new ArrayList<>();		//this is what we return
	
	private String mClassName;
	private boolean mShowClass = true;
	private boolean mShowOid = true;
	
	/* -------------------------------------------------------------
	 * DisplayableAttributeList
	 * -------------------------------------------------------------*/
	public DisplaybleAttributeList(String className, HashMap<String, IDomComponent> classes) throws CoreException
	{
		mClassName = className;
		// This set is handed to addToList as the visited-key set. Its entries are class name plus
		// member name, not class names.
		HashSet<String> visitedClasses = new HashSet<>();
		HashSet<String> attributeNames = new HashSet<>();
		addToList(className, classes, null, visitedClasses, attributeNames);
	}
	
	public Collection<Attribute> getAttributes()
	{
		return mAttributes;
	}
	
	public String getClassName()
	{
		return mClassName;
	}
	
	public void setShowClass(boolean show)
	{
		mShowClass = show;
	}

	public void setShowOid(boolean show)
	{
		mShowOid = show;
	}
	
	public boolean doShowClass()
	{
		return mShowClass;
	}
	
	public boolean doShowOid()
	{
		return mShowOid;
	}
	
	/* -------------------------------------------------------------
	 * addToList - this has to handle all inherited attributes and so on.
	 * -------------------------------------------------------------*/
	private void addToList(String className, HashMap<String, IDomComponent> classes, 
			Attribute previous, HashSet<String> visitedAttributes, HashSet<String> attributeNames) throws CoreException
	{
		IDomComponent clazz = classes.get(className);
		if (clazz == null)
			return;
				
		// Child 0 of a class component holds its base-class list, and child 1 holds its members.
		Object[] bases = clazz.getChildren(true)[0].getChildren(true);
		for (int baseIndex = 0; baseIndex < bases.length; baseIndex++)
		{
			IDomComponent base = (IDomComponent)bases[baseIndex];
			String baseClass = base.getAttribute("baseShapeName");
			String baseClassNamespace = base.getAttribute("baseShapeNamespace");			
			baseClass = NameSpaceUtil.getQualifiedName(baseClassNamespace, baseClass);
			// skip the built-in persistent base classes
			if(baseClass.equals("ooObj") || baseClass.equals("ooContObj") || baseClass.equals("ooGCContObj"))
				continue;
			// Each base wraps the current previous in an InheritedAttribute. Base members
			// therefore carry the inheritance step in their path and share this level's name set.
			InheritedAttribute inherited = new InheritedAttribute(baseClass, previous);
			addToList(baseClass, classes, inherited, visitedAttributes, attributeNames);			
		}
		
		// scan members, stopping once an already visited member is met
		Object[] members = clazz.getChildren(true)[1].getChildren(true);
		for (int memberIndex = 0; memberIndex < members.length; memberIndex++)
		{
			IDomComponent member = (IDomComponent)members[memberIndex];
			String memberName = member.getAttribute("name");
			// This is decided before the name is recorded. A name already seen in a base class or
			// an earlier member is marked not unique.
			boolean isUnique = !attributeNames.contains(memberName);
			boolean isInternal = memberName.startsWith("_");
			// skip if attribute begin with _, a private attribute. don't display those.
			if (!isInternal)
			{
				attributeNames.add(memberName);
				// The key is plain concatenation. For example, class "Part" and member "id" give
				// "Partid".
				String memberKey = className + memberName;
				if (visitedAttributes.contains(memberKey))
					return; // skip if visited
				if (member.getAttribute("isToMany").equals("true") || member.getAttribute("isVariableArray").equals("true") ||
					!member.getAttribute("arraySize").equals("1"))    
					continue; // skip if collection or array
				visitedAttributes.add(memberKey);
				
				// The member kind is taken from the component's toString text. Any kind not listed
				// below adds no attribute, but is still marked visited.
				if (member.toString().equals("BasicMember"))
				{
					mAttributes.add(new BasicAttribute(memberName, previous, isUnique, member));
				}
				else if (member.toString().equals("RefMember") || 
							(member.toString().equals("RelationshipMember") &&
								member.getAttribute("isToMany").equals("false")))
				{
					RefAttribute refAttribute = new RefAttribute(className, memberName, previous, isUnique, member);
					mAttributes.add(refAttribute);
					String referencedClass = member.getAttribute("referencedShapeName");
					String referencedClassNamespace = member.getAttribute("referencedShapeNamespace");
					referencedClass = NameSpaceUtil.getQualifiedName(referencedClassNamespace, referencedClass);
					// The referenced class gets a fresh name set, so uniqueness is judged only
					// among members at that level.
					HashSet<String> attrNames = new HashSet<>();
					addToList(referencedClass, classes, refAttribute, visitedAttributes, attrNames);
				}
				else if (member.toString().equals("StringMember"))
				{
					// add the string attribute, plus a char-array view when it holds more than one char
					mAttributes.add(new StringAttribute(memberName, previous, isUnique, member));
					if (!member.getAttribute("fixedLength").equals("1"))   // a single char is same as string
						mAttributes.add(new CharArrayAttribute(memberName, previous, isUnique, member));
				}
				else if (member.toString().equals("DateMember"))
				{
					mAttributes.add(new DateAttribute(memberName, previous, isUnique, member));
				}
				else if (member.toString().equals("DateTimeMember"))
				{
					mAttributes.add(new DateTimeAttribute(memberName, previous, isUnique, member));
				}
				else if (member.toString().equals("TimeMember"))
				{
					// Time members follow the same single-value pattern as dates.
					mAttributes.add(new TimeAttribute(memberName, previous, isUnique, member));			
				}
				else if (member.toString().equals("IntervalMember"))
				{
					mAttributes.add(new IntervalAttribute(memberName, previous, isUnique, member));			
				}
				else if (member.toString().equals("EmbeddedMember"))
				{
					// The embedded class is looked up by its namespace-qualified name.
					String embeddedClass = member.getAttribute("embeddedShapeName");
					String embeddedClassNamespace = member.getAttribute("embeddedShapeNamespace");
					embeddedClass = NameSpaceUtil.getQualifiedName(embeddedClassNamespace, embeddedClass);
					// The embedded attribute itself is not added to the list. It only serves as
					// the previous attribute for the embedded class's members.
					EmbeddedAttribute embeddedAttribute = new EmbeddedAttribute(className, memberName, previous, isUnique, member);
					HashSet<String> attrNames = new HashSet<>();
					addToList(embeddedClass, classes, embeddedAttribute, visitedAttributes, attrNames);
				} 
			}
		}
	}

}
