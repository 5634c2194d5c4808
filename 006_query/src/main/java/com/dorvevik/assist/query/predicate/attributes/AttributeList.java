/*
 * Builds every attribute path that can be reached from one class, using a map from class names to
 * DOM class descriptions. It produces a map from full attribute path names to Attribute objects, a
 * set of completion proposals, and a map from reference member names to referenced class names.
 * The constructor runs addToList, which first walks base classes, wrapping each in an
 * InheritedAttribute. It then walks the class's own members, creating one typed attribute per
 * member kind, and recurses into referenced, to-many and embedded classes while the recursion
 * level stays above zero. setClassName empties the collections and rebuilds them for another
 * class.
 */
package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class AttributeList {

	/**
	 * Keyed by each attribute's getName() full path, so a later attribute whose full path matches
	 * an earlier one replaces it in the map.
	 */
	private Map<String, Attribute> mAttributes = new HashMap<String, Attribute>();
	/**
	 * Each class component holds its base list in child 0 and its member list in child 1;
	 * addToList reads both by those positions.
	 */
	private HashMap<String, IDomComponent> mClasses;
	private String mClassName;
	private Attribute mPrevious;
	/**
	 * Holds keys made of class name plus member name whose target class has already been expanded,
	 * so each key is expanded at most once per build.
	 */
	private HashSet<String> mVisitedClasses = new HashSet<String>();
	/**
	 * Member names already seen in the class being walked and its bases; a member is unique only
	 * if its name is not in here yet.
	 */
	private HashSet<String> mAttributeNames = new HashSet<String>();
	/**
	 * Depth budget: each expansion of a referenced, to-many or embedded class lowers it by one,
	 * and expansion stops at zero.
	 */
	private int mRecursive = 0;

	public AttributeList(String className,
			HashMap<String, IDomComponent> classes, Attribute previous,
			int recursiveLevel) throws CoreException {
		mClassName = className;
		mClasses = classes;
		mPrevious = previous;
		mRecursive = recursiveLevel;
		addToList(className, classes, previous, mVisitedClasses,
				mAttributeNames, recursiveLevel);
	}

	/**
	 * @return the mAttributes
	 */
	public Map<String, Attribute> getAttributesMap() {
		// Returns the live map itself, so changes a caller makes to it show up in this list.
		return mAttributes;
	}

	public Collection<Attribute> getAttributes() {
		// The values view is backed by the map, so it changes when setClassName rebuilds the list.
		return mAttributes.values();
	}

	public String getClassName() {
		return mClassName;
	}

	public void setClassName(String className) throws CoreException {
		mClassName = className;
		// Clearing first removes the entries of the previous class, including the visited keys, so
		// the new class is expanded from scratch with the original classes map, previous attribute
		// and depth.
		clear();
		mProposals.clear();
		mRefAttributeMap.clear();
		addToList(mClassName, mClasses, mPrevious, mVisitedClasses,
				mAttributeNames, mRecursive);
	}

	/**
	 * Field initializers run before the constructor body whatever their textual position, so this
	 * set and the map below already exist when the constructor calls addToList.
	 */
	private Set<String> mProposals = new HashSet<String>();

	/**
	 * Keyed by the bare member name, so two reference members that share a name in different
	 * classes leave only the last referenced class name.
	 */
	private Map<String, String> mRefAttributeMap = new HashMap<String, String>();

	public Set<String> getProposals() {
		return mProposals;
	}

	public Map<String, String> getRefAttributeMap() {
		return mRefAttributeMap;
	}

	/**
	 * Leaves mProposals and mRefAttributeMap untouched; setClassName clears those two itself.
	 */
	public void clear() {
		mAttributes.clear();
		mVisitedClasses.clear();
		mAttributeNames.clear();
	}

	private boolean shouldAddCollectionAttribute(Attribute previous) {
		// Collection attributes replace ordinary ones only when the parent exists and reports
		// itself as a reference collection.
		return (previous != null) && previous.isRefCollection();
	}

	private void addCollectionAttribute(String memberName, Attribute previous,
			boolean isUnique, String typeName, IDomComponent member)
			throws CoreException {
		CollectionAttribute colAttribute = new CollectionAttribute(memberName,
				previous, isUnique, typeName, member);
		// A non-null previous must be a RefAttribute here, because the cast would fail otherwise.
		if (previous != null) {
			((RefAttribute) previous).addChild(colAttribute);
		}
		mAttributes.put(colAttribute.getName(), colAttribute);
		// Both the bare local name and the full path are offered as proposals, so the user can
		// complete either form.
		mProposals.add(colAttribute.getLocalName(false));
		mProposals.add(colAttribute.getName());
	}

	private void addJArrayAttribute(String memberName, Attribute previous,
			boolean isUnique, String typeName, IDomComponent member)
			throws CoreException {
		// Unlike the other member kinds, this is used for every JArrayMember, whatever kind of
		// parent it has.
		JArrayAttribute jarrayAttribute = new JArrayAttribute(memberName,
				previous, isUnique, typeName, member);
		if (previous != null) {
			((RefAttribute) previous).addChild(jarrayAttribute);
		}
		mAttributes.put(jarrayAttribute.getName(), jarrayAttribute);
		mProposals.add(jarrayAttribute.getLocalName(false));
		mProposals.add(jarrayAttribute.getName());
	}

	private void addToList(String className,
			HashMap<String, IDomComponent> classes, Attribute previous,
			HashSet<String> visitedAttributes, HashSet<String> attributeNames,
			int recursiveLevel) throws CoreException {
		IDomComponent clazz = classes.get(className);
		// An unknown class name adds nothing and raises no error.
		if (clazz == null) {
			return;
		}
		// The base list comes from the first child of the class component.
		Object[] bases = clazz.getChildren(true)[0].getChildren(true);
		for (int baseIndex = 0; baseIndex < bases.length; baseIndex++) {
			IDomComponent base = (IDomComponent) bases[baseIndex];
			String baseClass = base.getAttribute("baseShapeName");
			String baseClassNamespace = base
					.getAttribute("baseShapeNamespace");
			baseClass = NameSpaceUtil.getQualifiedName(baseClassNamespace,
					baseClass);

			// Bases with these three names are not expanded; every other base is walked before the
			// class's own members.
			if (!baseClass.equals("ooObj")
					&& !baseClass.equals("ooContObj")
					&& !baseClass.equals("ooGCContObj")) {
				// The base walk shares the same name set and the same depth, so base members take
				// part in the uniqueness check and walking a base does not use up depth.
				InheritedAttribute inherited = new InheritedAttribute(
						baseClass, previous);
				addToList(baseClass, classes, inherited, visitedAttributes,
						attributeNames, recursiveLevel);
			}

		}
		Object[] members = clazz.getChildren(true)[1].getChildren(true);
		for (int memberIndex = 0; memberIndex < members.length; memberIndex++) {
			IDomComponent member = (IDomComponent) members[memberIndex];
			String memberName = member.getAttribute("name");
			// Uniqueness is checked before the internal-name test, so skipped underscore names
			// never enter the set. Example: if base B declares id and class A also declares id, B
			// is walked first, so A's id gets isUnique false.
			boolean isUnique = !attributeNames.contains(memberName);
			boolean isInternal = memberName.startsWith("_");
			if (isInternal) { // skip internal attributes (names starting with "_")
				continue;
			}
			attributeNames.add(memberName);
			// A plain concatenation, for example class Person with member address gives the key
			// Personaddress.
			String memberKey = className + memberName;
			// The kind of member is chosen from the component's toString() text.
			if (member.toString().equals("BasicMember")) {
				BasicAttribute attribute = new BasicAttribute(memberName,
						previous, isUnique, member);
				// Under a reference collection, a CollectionAttribute is stored instead, and the
				// BasicAttribute built above is not kept.
				if (shouldAddCollectionAttribute(previous)) {
					addCollectionAttribute(memberName, previous, isUnique,
							null, member);
				} else {
					if (previous instanceof RefAttribute) {
						((RefAttribute) previous).addChild(attribute);
						mAttributes.put(attribute.getName(), attribute);
						mProposals.add(attribute.getLocalName(false));
						mProposals.add(attribute.getName());
					} else {
						mAttributes.put(attribute.getName(), attribute);
						mProposals.add(attribute.getLocalName(false));
						mProposals.add(attribute.getName());
					}
				}
			} else if (member.toString().equals("RefMember")
					|| (member.toString().equals("RelationshipMember") && member
							.getAttribute("isToMany").equals("false"))) {
				// Built in both branches, because the collection branch still needs its referenced
				// class name for mRefAttributeMap.
				RefAttribute refAttribute = new RefAttribute(className,
						memberName, previous, isUnique, member);
				if (shouldAddCollectionAttribute(previous)) {
					addCollectionAttribute(memberName, previous, isUnique,
							null, member);
					mRefAttributeMap.put(memberName,
							refAttribute.getReferencedClassName());
				} else {
					if (previous instanceof RefAttribute) {
						((RefAttribute) previous).addChild(refAttribute);
						mAttributes.put(refAttribute.getName(), refAttribute);
						mRefAttributeMap.put(memberName,
								refAttribute.getReferencedClassName());
						mProposals.add(refAttribute.getLocalName(false));
						mProposals.add(refAttribute.getName());
					} else {
						mAttributes.put(refAttribute.getName(), refAttribute);
						mRefAttributeMap.put(memberName,
								refAttribute.getReferencedClassName());
						mProposals.add(refAttribute.getLocalName(false));
						mProposals.add(refAttribute.getName());
					}
				}
				// visitedAttributes is shared across the whole build. Meeting a class and member
				// key that was already expanded skips its expansion, which stops reference cycles
				// from recursing forever. A key is marked only where its target is expanded.
				if (recursiveLevel <= 0 || visitedAttributes.contains(memberKey)) {
					continue;
				}
				// The key is marked before recursing, so a reference path that loops back to the
				// same class and member stops there.
				visitedAttributes.add(memberKey);
				String referencedClass = member
						.getAttribute("referencedShapeName");
				String referencedClassNamespace = member
						.getAttribute("referencedShapeNamespace");
				referencedClass = NameSpaceUtil.getQualifiedName(
						referencedClassNamespace, referencedClass);
				// A fresh name set means uniqueness starts over inside the referenced class.
				// Example with depth 2: A's reference to B expands B at depth 1, B's reference to
				// C expands C at depth 0, and C's reference members are added but not expanded.
				HashSet<String> attrNames = new HashSet<String>();
				if (recursiveLevel > 0) {
					addToList(referencedClass, classes, refAttribute,
							visitedAttributes, attrNames, recursiveLevel - 1);
				}
			} else if (member.toString().equals("RelationshipMember")
					&& member.getAttribute("isToMany").equals("true")) {
				ToManyAttribute toManyAttribute = new ToManyAttribute(
						className, memberName, previous, isUnique, member);
				// The to-many attribute is always stored. When the parent is a RefAttribute, a
				// collection attribute for the same member is added as well.
				mAttributes.put(toManyAttribute.getName(), toManyAttribute);
				mProposals.add(toManyAttribute.getLocalName(false));
				mProposals.add(toManyAttribute.getName());
				if (previous instanceof RefAttribute) {
					addCollectionAttribute(memberName, previous, isUnique,
							null, member);
				}
				if (recursiveLevel <= 0 || visitedAttributes.contains(memberKey)) {
					continue;
				}
				visitedAttributes.add(memberKey);
				String referencedClass = member
						.getAttribute("referencedShapeName");
				String referencedClassNamespace = member
						.getAttribute("referencedShapeNamespace");
				referencedClass = NameSpaceUtil.getQualifiedName(
						referencedClassNamespace, referencedClass);
				// this should/must be an empty set
				HashSet<String> attrNames = new HashSet<String>();
				if (recursiveLevel > 0) {
					addToList(referencedClass, classes, toManyAttribute,
							visitedAttributes, attrNames, recursiveLevel - 1);
				}
			} else if (member.toString().equals("StringMember")) {
				StringAttribute attribute = new StringAttribute(memberName,
						previous, isUnique, member);
				if (shouldAddCollectionAttribute(previous)) {
					addCollectionAttribute(memberName, previous, isUnique,
							null, member);
				} else {
					if (previous instanceof RefAttribute) {
						((RefAttribute) previous).addChild(attribute);
						mAttributes.put(attribute.getName(), attribute);
						mProposals.add(attribute.getLocalName(false));
						mProposals.add(attribute.getName());
					} else {
						mAttributes.put(attribute.getName(), attribute);
						mProposals.add(attribute.getLocalName(false));
						mProposals.add(attribute.getName());
					}
				}
				// Unless fixedLength is "1", a CharArrayAttribute is added too. It is keyed by its
				// full name, like the others, and is left out under a reference collection.
				if (!member.getAttribute("fixedLength")
						.equals("1")) {
					CharArrayAttribute charArrayAttribute = new CharArrayAttribute(
							memberName, previous, isUnique, member);
					if (!shouldAddCollectionAttribute(previous)) {
						mAttributes.put(charArrayAttribute
								.getName(), charArrayAttribute);
						mProposals.add(charArrayAttribute.getLocalName(false));
						mProposals.add(charArrayAttribute.getName());
					}
				}
			} else if (member.toString().equals("DateMember")) {
				DateAttribute attribute = new DateAttribute(memberName,
						previous, isUnique, member);
				if (shouldAddCollectionAttribute(previous)) {
					addCollectionAttribute(memberName, previous, isUnique,
							null, member);
				} else {
					mAttributes.put(attribute.getName(), attribute);
					mProposals.add(attribute.getLocalName(false));
					mProposals.add(attribute.getName());
				}
			} else if (member.toString().equals("DateTimeMember")) {
				DateTimeAttribute attribute = new DateTimeAttribute(
						memberName, previous, isUnique, member);
				if (shouldAddCollectionAttribute(previous)) {
					addCollectionAttribute(memberName, previous, isUnique,
							null, member);
				} else {
					mAttributes.put(attribute.getName(), attribute);
					mProposals.add(attribute.getLocalName(false));
					mProposals.add(attribute.getName());
				}
			} else if (member.toString().equals("TimeMember")) {
				TimeAttribute attribute = new TimeAttribute(memberName,
						previous, isUnique, member);
				if (shouldAddCollectionAttribute(previous)) {
					addCollectionAttribute(memberName, previous, isUnique,
							null, member);
				} else {
					mAttributes.put(attribute.getName(), attribute);
					mProposals.add(attribute.getLocalName(false));
					mProposals.add(attribute.getName());
				}
			} else if (member.toString().equals("IntervalMember")) {
				IntervalAttribute attribute = new IntervalAttribute(
						memberName, previous, isUnique, member);
				if (shouldAddCollectionAttribute(previous)) {
					addCollectionAttribute(memberName, previous, isUnique,
							null, member);
				} else {
					mAttributes.put(attribute.getName(), attribute);
					mProposals.add(attribute.getLocalName(false));
					mProposals.add(attribute.getName());
				}
			} else if (member.toString().equals("EmbeddedMember")) {
				EmbeddedAttribute embeddedAttribute = new EmbeddedAttribute(
						className, memberName, previous, isUnique, member);
				mAttributes.put(embeddedAttribute.getName(), embeddedAttribute);
				mProposals.add(embeddedAttribute.getLocalName(false));
				mProposals.add(embeddedAttribute.getName());
				if (recursiveLevel <= 0 || visitedAttributes.contains(memberKey)) {
					continue;
				}
				visitedAttributes.add(memberKey);
				if (recursiveLevel > 0) {
					String embeddedClass = member
							.getAttribute("embeddedShapeName");
					HashSet<String> attrNames = new HashSet<String>();
					addToList(embeddedClass, classes, embeddedAttribute,
							visitedAttributes, attrNames, recursiveLevel - 1);
				}
			} else if (member.toString().equals("JArrayMember")) {
				addJArrayAttribute(memberName, previous, isUnique, null, member);
			}
		} // end loop
	}

	public static AttributeList createAttributeList(String className,
			HashMap<String, IDomComponent> classes, Attribute previous,
			int recursiveLevel) throws CoreException {
		AttributeList attributeList = new AttributeList(className, classes,
				previous, recursiveLevel);
		// Tags every attribute collected, including those from bases and expanded classes, with
		// the class the list was built for.
		Collection<Attribute> attributes = attributeList.getAttributes();
		for (Attribute attr : attributes) {
			attr.setResultAssociatedClass(className);
		}
		return attributeList;
	}
}
