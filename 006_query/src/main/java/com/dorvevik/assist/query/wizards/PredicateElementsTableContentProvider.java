/*
 * Base tree content provider for predicate-element tables. Subclasses override addElements() to
 * fill mElements, and getElements sorts that list case-insensitively by toString() on every call.
 * While useCache() returns true the list is built once and then reused; a subclass returning false
 * gets a rebuild on every call. Children come from embedded attributes, reference attributes and
 * operators, and parents come from getParentElement.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.attributes.EmbeddedAttribute;
import com.dorvevik.assist.query.predicate.attributes.RefAttribute;
import com.dorvevik.assist.query.predicate.operators.Operator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class PredicateElementsTableContentProvider implements ITreeContentProvider {
	protected ArrayList mElements;

	public PredicateElementsTableContentProvider() {
	}

	public Object[] getElements(Object parent) {
		if (!useCache() || mElements == null) {
			mElements = new ArrayList();
			addElements();
		}
		// The list is re-sorted on every call, even when it comes from the cache.
		Collections.sort(mElements, getComparator());

		return mElements.toArray();
	}

	/**
	 * Orders elements by toString() ignoring case, so "and" sorts before "Between".
	 */
	protected Comparator<Object> getComparator() {
		return new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		};
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	protected void addElements() {
	}

	protected boolean useCache() {
		return true;
	}

	/**
	 * Lets a subclass's addElements() append an array to mElements.
	 */
	protected void addElements(Object[] elements) {
		for (int index = 0; index < elements.length; index++) {
			mElements.add(elements[index]);
		}
	}

	public Object[] getChildren(Object parent) {
		if (parent instanceof EmbeddedAttribute) {
			EmbeddedAttribute parentElement = (EmbeddedAttribute) parent;
			return parentElement.getChildren().toArray();
		} else if (parent instanceof RefAttribute) {
			RefAttribute parentElement = (RefAttribute) parent;
			return parentElement.getChildren().toArray();
		} else if (parent instanceof Operator) {
			Operator parentElement = (Operator) parent;
			return parentElement.getChildren().toArray();
		} else {
			return null;
		}
	}

	public Object getParent(Object obj) {
		IPredicateElement element = (IPredicateElement) obj;
		return element.getParentElement();
	}

	public boolean hasChildren(Object parent) {
		// Only reference attributes and operators report children here. EmbeddedAttribute is not
		// tested, even though getChildren returns its children.
		if (parent instanceof RefAttribute) {
			return ((RefAttribute) parent).hasChildren();
		}
		if (parent instanceof Operator) {
			return ((Operator) parent).hasChildren();
		}
		return false;
	}

}
