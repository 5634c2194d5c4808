package com.dorvevik.assist.query.predicate.attributes;

import com.dorvevik.assist.core.model.IAttribute;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.editors.ROComboBoxCellEditor;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.PredicateElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * This is the Root base attribute and is the base class for all attribute.
 * THe design of this is that there is attribute that are unique, like int,
 * string and then compound type like ref, toMany. Compound type may have
 * child attribute.
 */
public abstract class Attribute extends PredicateElement implements
		IAttribute {

	// name of this attr without its path
	protected String mLocalName;
	// this attr's parent, or null for top levels
	private Attribute mPrevious;
	// is this attr selected to display as checked checkbox
	private boolean mDoDisplay;
	// true if the attr name is not already used earlier in the chain
	private boolean mIsUnique;
	// full path name, rebuilt by getName() and getDisplayedName()
	private String mName;
	private String mNamespace;

	// denotes an unreachable attribute
	public static final String UNREACHABLE = "UNREACHABLE";
	// subscript of this attr when it is array-like, or -1 if none
	protected long mArrayIndex = -1;
	protected String mArraySize;
	protected static final String MULTI_VALUE_INDICATOR = "[]";
	private static final String TO_MANY_SEPARATOR = MULTI_VALUE_INDICATOR + ".";
	protected static final String SEPARATOR = ".";

	private boolean mIgnorePreviousName = false;

	protected Attribute(String name, Attribute previous, boolean isUnique,
			long arrayIndex) {
		mLocalName = name;
		mPrevious = previous;
		mIsUnique = isUnique;
		mArrayIndex = arrayIndex;
	}

	public void setArrayIndex(long value) {
		mArrayIndex = value;
	}

	public long getArrayIndex() {
		return mArrayIndex;
	}

	public boolean doDisplay() {
		return mDoDisplay;
	}

	public boolean canBeAddedToPredicate() {
		return true;
	}

	public String getDescription() {
		return "";
	}

	public String getLocalName(boolean raw) throws CoreException {
		// -1 means no subscript, so index 0 still prints as "[0]". A raw name never carries the
		// subscript.
		if (!raw && getArrayIndex() > -1)
			return mLocalName + "[" + Long.toString(getArrayIndex()) + "]";
		return mLocalName;
	}

	public String getName() throws CoreException {
		Attribute previous = getPrevious();
		// For a unique name, InheritedAttribute links are skipped so base classes do not appear in
		// the path. A name that repeats an earlier one keeps them in its path.
		if (isUnique())
			while (previous != null && previous instanceof InheritedAttribute) {
				previous = previous.getPrevious();
			}
		
		// With mIgnorePreviousName set, the name is the local name alone. For example, parent name
		// "p", parent separator "." and local name "a" with index 2 give "p.a[2]".
		if (previous != null && !mIgnorePreviousName) {
			mName = previous.getName() + previous.getSeparator()
					+ getLocalName(false);
		} else {
			mName = getLocalName(false);
		}
		return mName;
	}

	public String getDisplayedLocalName(boolean raw) throws CoreException {
		if ((getPrevious() instanceof RefAttribute) && !raw && isArray())
			return "." + mLocalName;
		else if ((getPrevious() instanceof RefAttribute) && !raw
				&& !isArray())
			return "." + mLocalName;
		else
			return mLocalName;
	}

	public String getDisplayedName() throws CoreException {
		Attribute previous = getPrevious();
		if (isUnique())
			while (previous != null && previous instanceof InheritedAttribute) {
				previous = previous.getPrevious();
			}
		
		// Under a RefAttribute no separator is added, because getDisplayedLocalName already starts
		// with ".". This branch applies even when mIgnorePreviousName is set.
		if (previous != null && (previous instanceof RefAttribute) ) {
			mName = previous.getDisplayedName()
					+ getDisplayedLocalName(false);
		} else if (previous != null && !mIgnorePreviousName) {
			mName = previous.getDisplayedName() + previous.getSeparator()
					+ getDisplayedLocalName(false);
		} else {
			mName = getDisplayedLocalName(false);
		}
		return mName;
	}
	
	public void SetIgnorePreviousName(boolean flag) {
		mIgnorePreviousName = flag;
	}

	public String getNamespace() {
		return mNamespace;
	}

	/**
	 * Display.getCurrent() returns null off the UI thread, so this must be called on it.
	 */
	public Color getPredicateTextColor() {
		return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
	}

	public Attribute getPrevious() {
		return mPrevious;
	}

	public String getSeparator() {
		return "";
	}

	public String getValue(IDomComponent object, boolean nativeValueOnly)
			throws CoreException {
		IDomComponent dataMember = getDataMember(object, true);
		// A member that cannot be found yields the UNREACHABLE marker instead of a value. setValue
		// ignores such members.
		if (dataMember == null) {
			return UNREACHABLE;
		}
		return getDataValue(dataMember, nativeValueOnly);
	}

	public void setDoDisplay(boolean doDisplay) {
		mDoDisplay = doDisplay;
	}

	public void setValue(IDomComponent object, String value)
			throws CoreException {
		IDomComponent dataMember = getDataMember(object, true);
		if (dataMember != null) {
			setDataValue(dataMember, value);
		}
	}

	/**
	 * Get the actual data memeber that one can manipulate. For example, you
	 * cannot get a string's value from an attribute directly, but need the
	 * actual string member.
	 */
	protected IDomComponent getActualDataMember(IDomComponent dataMember)
			throws CoreException {
		return dataMember;
	}

	/**
	 * value for display, should be implemented in children if you want to
	 * override
	 * 
	 * @param nativeValueOnly boolean indicating whether only the native value
	 *            should be returned and not any decorations
	 * @throws CoreException
	 */
	protected String getDataValue(IDomComponent dataMember,
			boolean nativeValueOnly) throws CoreException {
		return "";
	}

	protected boolean isUnique() {
		return mIsUnique;
	}

	public boolean isRefCollection() {
		return false;
	}

	/**
	 * type, should be implemented in children
	 */
	public int getMemberType() {
		return 0;
	}

	/**
	 * value, should be implemented in children if you want to override
	 * 
	 * @throws CoreException
	 */
	protected void setDataValue(IDomComponent dataMember, String value)
			throws CoreException {
		// do nothing
	}

	/**
	 * If the first is true, we get the exact attribute, otherwise we get the
	 * children Member if this membership is char[n]-like
	 * 
	 * @throws CoreException
	 */
	private IDomComponent getDataMember(IDomComponent object, boolean first)
			throws CoreException {
		// Resolves the parent chain first, from the root down. Each ancestor is resolved with
		// first set to false, so getActualDataMember applies to it. If an ancestor is not found,
		// the search falls back to the object passed in and does not fail.
		if (mPrevious != null) {
			IDomComponent obj = mPrevious.getDataMember(object, false);
			if (obj != null)
				object = obj;
		}
		Object[] dataMembers = object.getChildren(true);
		for (int index = 0; index < dataMembers.length; index++) {
			IDomComponent dataMember = (IDomComponent) dataMembers[index];
			// The first child whose name attribute equals mLocalName wins. If no child matches,
			// the result is null.
			if (dataMember.getAttribute("name").equals(mLocalName)) {
				return first ? dataMember : getActualDataMember(dataMember);
			}
		}
		return null;
	}

	public List<Attribute> getAttributesWithSubscriptsInPath() {
		// Collected from this attribute up to the root, so the leaf comes first.
		List<Attribute> ret = new ArrayList<Attribute>();
		Attribute previous = this;
		while (previous != null) {
			if (previous instanceof CharArrayAttribute) {
				ret.add(previous);
			}
			previous = previous.getPrevious();
		}
		return ret;
	}

	public List<Attribute> getMultiElementAttributes() {
		// Same order as above, leaf first.
		List<Attribute> ret = new ArrayList<Attribute>();
		Attribute previous = this;
		while (previous != null) {
			if (previous.isMultiElementAttribute()) {
				ret.add(previous);
			}
			previous = previous.getPrevious();
		}
		return ret;
	}
	
	public String[] getOperatorComboOptions() {
		String[] options = null;
		int valueType = getType();
		
		// BOOLEAN is tested first, so a type with both BOOLEAN and SIMPLE bits gets equality
		// options only. CHAR must match exactly. Any other type yields null.
		if ((valueType & IPredicateElement.BOOLEAN) != 0) {
			options = ROComboBoxCellEditor.EQUALITY_OPTIONS;
		} else if ((valueType & IPredicateElement.SIMPLE) != 0 || valueType == IPredicateElement.CHAR) {
			options = ROComboBoxCellEditor.RELATIONAL_OPTIONS;
		}
		
		return options;
	}
	
	public boolean isMultiElementAttribute() {
		return false;
	}

	protected boolean isCompletelySubscripted() {
		//need to have at least one element of the path have a
		//subscript and ALL multi-element elements have subscript
		//logic:  if has a subscript, then we assume all true and then
		//set to false if we find one that does not have a subscript
		boolean allHaveIndex = true;
		boolean hasMultiElementAttribute = false;
		
		Attribute previous = this;
		while (previous != null) {
			if (previous.isMultiElementAttribute()) {
				hasMultiElementAttribute = true;
				if (previous.getArrayIndex() == -1) {
					allHaveIndex = false;
				}
			}
			previous = previous.getPrevious();
		}
		
		return hasMultiElementAttribute && allHaveIndex;
	}
	
}
