package com.dorvevik.assist.core.model;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.project.FdProject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Abstract base class for classes representing any item in the model tree.
 * 
 */
public abstract class ModelComponent implements IModelComponent {
	/**
	 * Static, so one call to setSupressEvents silences dispatch for every component at once, until
	 * it is set back to false.
	 */
	static private boolean smSupressEvents;
	/**
	 * Sets the flag. If true, no events are dispatched.
	 * 
	 * 
	 * @param supressEvents - if true will suppress events from being fired.
	 */
	public static void setSupressEvents(boolean supressEvents) {
		smSupressEvents = supressEvents;
	}
	
	private String mTypeName;
	
	private FdProject mFdProject;

	private WindowedModelComponentChildList mWindowedChildList;

	/**
	 * Used as a weak set: the value is always TRUE, and the map does not keep an ad hoc child
	 * alive once nothing else refers to it.
	 */
	private WeakHashMap<IModelComponent, Boolean> mAdHockChildren;

	// Flag set after an object has been deleted from the database.
	private boolean mDeleted = false;

	private IModelComponentDefinition mDefinition;
	
	/**
	 * True only while refresh() runs; the finally block there resets it even when refresh throws.
	 */
	private boolean mIsRefreshing;

	private ArrayList<IEventListener> mListeners;

	private ModelComponent mParent;

	/**
	 * Set by addAddHockChild and cleared by setDeleted; events bubble to this node as well as to
	 * the tree parent.
	 */
	private ModelComponent mAdHockParent;
	
	/**
	 * Construction by type. The idea is a "1 stop shop" for mapping object properties
	 * to label values, tree children and images.
	 * 
	 * @param typeName - type name string.
	 * @param fdProject - project whose connection will be used
	 */
	public ModelComponent(String typeName, FdProject fdProject) {
		mTypeName = typeName;
		mDefinition = ModelComponentDefinitionRegistry.getDefinition(typeName);
		mFdProject = fdProject;
	}
	
	/**
	 * Adds a child to the end of the list. If dispatchEvent is true, an add
	 * event will be generated.
	 * 
	 * This method is primarily to be called from polymorphic methods in
	 * subclasses and in IModelComponentChildProvider implementations.
	 * 
	 * 
	 * @param child - model component
	 * @param before - optional parameter indicating where to insert; last if null
	 * @param dispatchEvent - boolean indicator of whether or not yto dispatch an event
	 * @return boolean indicating if the item was truely added
	 * @exception CoreException - may be thrown by implementing classes
	 */
	public boolean addChildToWindowedList(IModelComponent child, IModelComponent before, boolean dispatchEvent)
			throws CoreException {
		// The window is created lazily, so adding the first child also builds the list from the
		// child provider.
		if (mWindowedChildList == null)
			mWindowedChildList = createWindowedChildList();
		return mWindowedChildList.add(child, before, dispatchEvent);
	}

	/**
	 * Adds an "adhock" child, weakly held, and makes this its ad hoc parent
	 * so that its events bubble up to this node.
	 * 
	 * 
	 * @param child - child IModelComponent to be added
	 */
	public void addAddHockChild(IModelComponent child) {
		if (mAdHockChildren == null)
			mAdHockChildren = new WeakHashMap<IModelComponent, Boolean>();
		mAdHockChildren.put(child, Boolean.TRUE);
		((ModelComponent) child).mAdHockParent = this;
	}

	/**
	 * @see com.dorvevik.assist.core.model.IModelComponent#addEventListener(IEventListener) addEventListener
	 */
	public void addEventListener(IEventListener listener) {
		// Listeners offered to a deleted component are dropped without notice.
		if (!mDeleted) {
			if (mListeners == null)
				mListeners = new ArrayList<IEventListener>(1);
			mListeners.add(listener);
		}
	}
	
	// ====================================
	//
	// For Assist API support.
	// Clears the Assist API state of all
	// windowed and ad hoc children.
	//
	// ====================================

	public void clearAssistApiState() {
		if (mWindowedChildList != null) {
			Iterator<IModelComponent> childItr = mWindowedChildList.iterator();
			while (childItr.hasNext()) {
				IModelComponent child = (IModelComponent) childItr.next();
				child.clearAssistApiState();
			}
		}

		if (mAdHockChildren != null) {
			Iterator<IModelComponent> childItr = mAdHockChildren.keySet().iterator();
			while (childItr.hasNext()) {
				IModelComponent child = (IModelComponent) childItr.next();
				child.clearAssistApiState();
			}
		}
	}

	/**
	 * @see IModelComponent#demote(IModelComponent) 
	 */
	public void demote(IModelComponent child) throws CoreException {
		if (mWindowedChildList != null) {
			mWindowedChildList.demote(child);
			dispatchEvent(new Event(child, IEvent.DEMOTE));
		}
	}

	/**
	 * Dispatches an event to all the listeners on this component. Ancestors of
	 * this node receive the event as the bubble up.
	 * 
	 * 
	 * @param event - to be dispatched
	 */
	public void dispatchEvent(IEvent event) {
		if (!smSupressEvents) {
			if (mListeners != null) {
				// Iterates over a copy, so a listener may add or remove listeners during
				// handleEvent without disturbing this loop; one removed meanwhile is not called.
				ArrayList<IEventListener> listCopy = new ArrayList<IEventListener>(mListeners);
				Iterator<IEventListener> i = listCopy.iterator();
				while (i.hasNext()) {
					IEventListener listener = (IEventListener) i.next();
					if (mListeners.contains(listener))
						listener.handleEvent(event);
				}
			}
			// A node with both a parent and an ad hoc parent sends the event up both chains.
			if (getParent() != null)
				getParent().dispatchEvent(event);
			if (mAdHockParent != null)
				mAdHockParent.dispatchEvent(event);
		}
	}

	/**
	 * Test to see if the database connection has been closed. If it has been
	 * closed, this will attempt to reopen it through the project.
	 * 
	 * @param retryIfNecessary retry connection if necessary
	 * @return Boolean - the project's result; false if there is no project
	 * @exception CoreException - if there is a problem reconnecting
	 */
	public Boolean ensureConnected(boolean retryIfNecessary) throws CoreException {
		FdProject fdProject = getFdProject();
		if (fdProject != null) {
			return fdProject.ensureConnected(retryIfNecessary);
		}
		return false;
	}

	/**
	 * @see IModelComponent#getAdapter(Class) getAdapter
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * @see IModelComponent#getChildren(boolean) getChildren
	 */
	public final IModelComponent[] getChildren(boolean createIfNeccessary) throws CoreException {
		// With createIfNeccessary false and no window built yet, this returns an empty array
		// without asking any child provider.
		if (mWindowedChildList == null) {
			if (!createIfNeccessary)
				return new IModelComponent[0];
			mWindowedChildList = createWindowedChildList();
		}
		return mWindowedChildList.getChildren();
	}

	/**
	 * Returns the controlling parent of this node; by default this is the
	 * parent.
	 * 
	 * 
	 * @return IModelComponent - the controlling parent
	 */
	public IModelComponent getControllingParent() {
		return getParent();
	}
	
	/**
	 * Returns this IModelComponent's associated IModelComponentDefinition
	 * 
	 * 
	 * @return IModelComponentDefinition
	 */
	public IModelComponentDefinition getDefinition() {
		return mDefinition;
	}

	/**
	 * @see com.dorvevik.assist.core.model.IModelComponent#getNextChildren(int) getNextChildren
	 */
	public void getNextChildren(int maxToGet) throws CoreException {
		if (mWindowedChildList != null)
			mWindowedChildList.getNextChildren(maxToGet);
	}

	/**
	 * @see com.dorvevik.assist.core.model.IModelComponent#getParent() getParent
	 */
	public IModelComponent getParent() {
		return mParent;
	}
	
	public void getPrevChildren(int maxToGet) throws CoreException {
		if (mWindowedChildList != null)
			mWindowedChildList.getPrevChildren(maxToGet);
	}

	/**
	 * @see com.dorvevik.assist.core.model.IModelComponent#hasChildren() hasChildren
	 */
	public boolean hasChildren() throws CoreException {
		// False until a window has been built, even if the child provider would supply children.
		return mWindowedChildList != null && mWindowedChildList.hasChildren();
	}

	public boolean isDeleted() {
		return mDeleted;
	}

	/**
	 * Checks if this node is the same as another node. By default a node is
	 * only the same as itself.
	 *  
	 * This is used in the viewer to determine what is selected when the tree or
	 * graph structure changes.
	 * 
	 * @param other The node to which to compare this one.
	 * 
	 * @return true if the nodes are the same; false otherwise.
	 */
	public boolean isSameNode(IModelComponent other) {
		return other == this;
	}

	/**
	 * Override in subclasses if they need to support the
	 * modelComponentRefreshed().
	 *  
	 */
	public void onPostRefresh() {
		if (mWindowedChildList != null) {
			Iterator<IModelComponent> existingItr = mWindowedChildList.iterator();
			while (existingItr.hasNext()) {
				final IModelComponent existing = (IModelComponent) existingItr.next();
				existing.onPostRefresh();
			}
		}
	}

	/**
	 * @see IModelComponent#promote(IModelComponent) promote
	 */
	public void promote(IModelComponent child) throws CoreException {
		if (mWindowedChildList != null)
		{
			mWindowedChildList.promote(child);
			dispatchEvent(new Event(child, IEvent.PROMOTE));
		}
	}

	/**
	 * Refreshes the list of children based on object-based information from the
	 * current session and the children providers. The existing children and the
	 * new children are compared for changes in position and existence. If the
	 * list has changed the list will be changed to the new list and event
	 * dispatched. If dodeep is true, the refresh will be deep; meaning all the
	 * children will be refreshed as well.
	 * 
	 * 
	 * @param doDeep
	 *            indicator of whether to do a deep refresh
	 * @exception CoreException
	 *            may be thrown by implementing classes
	 */
	public void refresh(boolean doDeep) throws CoreException {
		// Deleted nodes and nodes whose children were never built are skipped.
		if (isDeleted())
			return;
		// If this node doesn't have a window of children, nothing to do.
		if (mWindowedChildList == null)
			return;
		mIsRefreshing = true;
		try {
			ArrayList<Event> events = new ArrayList<Event>();
			boolean listChanged = false;
			// Must be built before mWindowedChildList is replaced: it copies the current window
			// size and offset.
			WindowedModelComponentChildList updatedList = createWindowedChildList();
			ArrayList<IModelComponent> updatedArrayList = updatedList.getArrayList();
			// Order matters. processUpdatedList removes every matched child from the old list, so
			// processExistingList sees only unmatched leftovers and deletes them. Run the other
			// way round, every existing child would be deleted.
			listChanged = processUpdatedList(updatedArrayList, events);
			// processExistingList is the left operand, so the short-circuit never skips it.
			listChanged = processExistingList(events) || listChanged;
			mWindowedChildList = updatedList;
			if (doDeep)
				refreshChildren();
			// The list-changed event is queued after the change and removal events, so it is
			// dispatched last.
			if (listChanged)
				events.add(new Event(this, IEvent.CHANGE));
			// Events go out only after the new list is in place. Removed children have already
			// lost their parent links in setDeleted, so their removal events reach only their own
			// listeners.
			Iterator<Event> itr = events.iterator();
			while (itr.hasNext()) {
				Event event = (Event) itr.next();
				event.getSource().dispatchEvent(event);
			}
		} finally {
			mIsRefreshing = false;
		}
	}

	/**
	 * Removes an element from the child list and dispatches an event (if
	 * necessary).
	 * 
	 * 
	 * @param child model component
	 * @param dispatchEvent - boolean indicator for dispatching Event
	 * @exception CoreException -  may be thrown by implementing classes
	 */
	public void removeChildFromList(IModelComponent child, boolean dispatchEvent) throws CoreException {
		// Order: descendants first. Then the child's own event while its parent link still lets it
		// bubble. Then setDeleted cuts that link, and last the child leaves the list.
		propagateDeleteToChildren(child, dispatchEvent);
		if (dispatchEvent)
			child.dispatchEvent(new Event(child, IEvent.DELETE));
		if (child instanceof ModelComponent)
			((ModelComponent) child).setDeleted();
		if (mWindowedChildList != null)
			mWindowedChildList.remove(child, dispatchEvent);
	}

	/**
	 * Removes the given listener from the set of listeners
	 * 
	 * 
	 * @param listener
	 *            to remove
	 */
	public void removeEventListener(IEventListener listener) {
		if (mListeners != null)
			mListeners.remove(listener);
	}

	/**
	 * Clears the flag marking this model component as deleted.
	 * 
	 * 
	 */
	public void resetDeleted() {
		mDeleted = false;
	}

	/**
	 * Method for resetting assist API state. For each client, subclasses
	 * should overwrite this method.
	 * 
	 * @param other IModelComponent
	 */
	public void setAssistApiStateEqualTo(IModelComponent other) {
	}

	/**
	 * Flags this model component as having been deleted in the database.
	 * 
	 * 
	 */
	public void setDeleted() throws CoreException {
		mDeleted = true;
		// Detaching means later events from this node no longer bubble to either parent.
		setParent(null);
		mAdHockParent = null;
	}

	/**
	 * Sets the parent of the node
	 * 
	 * 
	 * @param parent to set
	 */
	public void setParent(IModelComponent parent) throws CoreException {
		// The parent must be a ModelComponent or null; any other type fails this cast.
		mParent = (ModelComponent) parent;
	}

	/**
	 * Tests a ModelComponent's ' attributes.
	 * 
	 * Supports
	 *    typeName
	 *    isFirstChild
	 *    isLastChild
	 *    previous.
	 *    next.
	 *    parent.
	 *    firstChild.
	 *    lastChild.
	 *    preference.aPlugin.aPreference
	 *    hasPlacementModel
	 * 
	 * @param target test target
	 * @param name attribute name, possibly prefixed with a dot-terminated path
	 * @param value attribute value
	 * @return true if the attribute has the given value
	 */
	public boolean testAttribute(Object target, String name, String value) {
		if (name.equals("typeName")) {
			return mTypeName.equals(value);
		} else if (name.equals("isFirstChild")) {
			if (mParent == null)
				return false;
			boolean isFirstChild = mParent.getCurrentChildList().getArrayList().get(0) == this;
			// Only the exact strings "true" and "false" can match; any other value yields false.
			return isFirstChild ? value.equals("true") : value.equals("false");
		} else if (name.equals("isLastChild")) {
			if (mParent == null)
				return false;
			ArrayList parentsChildren = mParent.getCurrentChildList().getArrayList();
			boolean isLastChild = parentsChildren.get(parentsChildren.size() - 1) == this;
			return isLastChild ? value.equals("true") : value.equals("false");
		} else if (name.startsWith("previous.")) {
			// ---
			// If the node's parent isn't resolved, fail.
			// ---
			if (mParent == null)
				return false;
			// ---
			// If node's parent doesn't indicate this node is preceded by
			// another node, fail.
			// ---
			ArrayList parentsChildren = mParent.getCurrentChildList().getArrayList();
			// A result below 1 covers both "not found" (-1) and "first child" (0).
			int index = parentsChildren.indexOf(this);
			if (index < 1)
				return false;
			ModelComponent previous = (ModelComponent) parentsChildren.get(index - 1);
			// Strips "previous." (9 chars), so "previous.parent.typeName" goes on testing
			// "parent.typeName" on the previous sibling.
			return previous.testAttribute(target, name.substring(9), value);
		} else if (name.startsWith("next.")) {
			// ---
			// If the node's parent isn't resolved, fail.
			// ---
			if (mParent == null)
				return false;
			// ---
			// If node's parent doesn't indicate this node is followed
			// by another node, fail.
			// ---
			ArrayList parentsChildren = mParent.getCurrentChildList().getArrayList();
			int index = parentsChildren.indexOf(this);
			// For 3 children only indexes 0 and 1 have a next sibling; index 2 is greater than 3 -
			// 2 and fails.
			if (index > parentsChildren.size() - 2)
				return false;
			ModelComponent next = (ModelComponent) parentsChildren.get(index + 1);
			// Strips "next." (5 chars).
			return next.testAttribute(target, name.substring(5), value);
		} else if (name.startsWith("parent.")) {
			if (mParent == null)
				return false;
			// Strips "parent." (7 chars).
			return mParent.testAttribute(target, name.substring(7), value);
		} else if (name.startsWith("firstChild.")) {
			if (mWindowedChildList == null || mWindowedChildList.size() == 0)
				return false;
			ModelComponent child = (ModelComponent) mWindowedChildList.getArrayList().get(0);
			// Strips "firstChild." (11 chars).
			return child.testAttribute(target, name.substring(11), value);
		} else if (name.startsWith("lastChild.")) {
			if (mWindowedChildList == null || mWindowedChildList.size() == 0)
				return false;
			ModelComponent child = (ModelComponent) mWindowedChildList.getArrayList().get(
					mWindowedChildList.size() - 1);
			// Strips "lastChild." (10 chars).
			return child.testAttribute(target, name.substring(10), value);
		} else if (name.startsWith("preference.")) {
			// The last dot splits the plugin id from the preference, so plugin ids may contain
			// dots. For example, "preference.com.x.pref" gives plugin "com.x" and preference
			// "pref". A dot before 12 means an empty plugin id.
			int dotPos = name.lastIndexOf(".");
			if (dotPos < 12)
				return false;
			String pluginId = name.substring(11, dotPos);
			String preference = name.substring(dotPos + 1);
			IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore(pluginId);
			if (preferenceStore == null)
				return false;
			String preferenceValue = preferenceStore.getString(preference);
			if (preferenceValue == null)
				return false;
			return preferenceValue.equals(value);
		} else if (name.equals("hasPlacementModel")) {
			// Any value other than "true" is treated as asking for false.
			if (value.equals("true"))
				return ConnectionManager.getCurrentProject().hasPlacementModel();
			else
				return !ConnectionManager.getCurrentProject().hasPlacementModel();
		}
		// Unknown attribute names never match.
		return false;
	}

	/**
	 * Returns the string representation of the associated model component.
	 * 
	 * 
	 * @return String - string representation of the associated model component.
	 */
	@Override
	public String toString() {
		// areTheSameItem compares these strings, so two nodes can only match when their type names
		// are equal.
		return mTypeName;
	}
	
	public IModelComponentChildProvider getChildProvider() {
		// A child provider registered for the type overrides the default one.
		if (mDefinition != null && mDefinition.getChildProvider() != null)
			return mDefinition.getChildProvider();
		return getDefaultChildProvider();
	}
	
	// ===
	// protected
	// ===
	
	protected WindowedModelComponentChildList getCurrentChildList() {
		return mWindowedChildList;
	}
	
	protected boolean haveNullChildList() {
		return mWindowedChildList == null;
	}
	
	protected boolean isRefreshing() {
		return mIsRefreshing;
	}

	/**
	 * Clears the windowed child list which will cause the list ro be rebuilt
	 * on the next refresh.
	 */
	protected void clearWindowedChildList() {
		// After this, refresh() returns at once and hasChildren() is false until getChildren(true)
		// or addChildToWindowedList builds a new list.
		mWindowedChildList = null;
	}
	
	// ===
	// private
	// ===
	
	/*
	 * Returns true iff the two nodes are the same.
	 * 
	 * @param The first node being compared.
	 * 
	 * @param The second node being compared.
	 * 
	 * @return true if the nodes are the same; false otherwise.
	 */
	private boolean areTheSameItem(IModelComponent existing, IModelComponent updated) throws CoreException {
		// Type names must match before any registered compare is asked; with no compare, the same
		// type means the same item.
		if (!existing.toString().equals(updated.toString()))
			return false;
		IModelComponentCompare compare = existing.getDefinition().getCompare();
		if (compare == null)
			return true;
		return compare.areTheSameItem(existing, updated);
	}

	/**
	 * Creates a WindowedModelComponentChildList object with the correct window
	 * size. If a list already exists, the returned value will have the same
	 * size as the existing list.
	 * 
	 * 
	 * @return WindowedModelComponentChildList; will have same size as
	 *         existing list or 20 if no list exists
	 * @exception CoreException may be thrown by implementing classes
	 */
	private WindowedModelComponentChildList createWindowedChildList() throws CoreException {
		int windowSize;
		int listOffset;
		// An existing window keeps its size and offset across a rebuild. A first window is 20
		// wide, or Integer.MAX_VALUE when the presentation asks for all children, and it starts at
		// offset 0.
		if (mWindowedChildList != null) {
			windowSize = mWindowedChildList.getWindowSize();
			listOffset = mWindowedChildList.getListOffset();
		} else {
			if (mDefinition != null && mDefinition.getPresentation() != null
					&& mDefinition.getPresentation().showAllChildren()) {
				windowSize = Integer.MAX_VALUE;
			} else {
				windowSize = 20;
			}
			listOffset = 0;
		}
		return new WindowedModelComponentChildList(this, windowSize, listOffset);
	}

	/**
	 * Returns the matching child in the existing child list. If null is
	 * returned there is no matching child node in the existing list.
	 * 
	 * 
	 * @param updated IModelComponent
	 * @return Matching
	 * @exception CoreException may be thrown by implementing classes
	 */
	private Matching getMatchingExisting(IModelComponent updated) throws CoreException {
		if (mWindowedChildList == null)
			return null;
		// A linear scan where the earliest match wins; among duplicates, the first existing entry
		// is reused.
		for (int index = 0; index < mWindowedChildList.getArrayList().size(); index++) {
			IModelComponent child = (IModelComponent) mWindowedChildList.getArrayList().get(index);
			if (areTheSameItem(child, updated)) {
				Matching matching = new Matching();
				matching.mMatching = child;
				matching.mMatchingIndex = index;
				return matching;
			}
		}
		return null;
	}

	/**
	 * Returns True iff the updated node represents a different child state from
	 * the existing child state. Returns true if any data in the node is
	 * different.
	 * 
	 * 
	 * @param existing IModelComponent
	 * @param updated IModelComponent
	 *            
	 * @return boolean indicating if the node has changed
	 * @exception CoreException - may be thrown by implementing classes
	 */
	private boolean nodeHasChanged(IModelComponent existing, IModelComponent updated) throws CoreException {
		IModelComponentCompare compare = existing.getDefinition().getCompare();
		// Without a registered compare, a matched child is never reported as changed.
		if (compare == null)
			return false;
		return compare.itemHasChanged(existing, updated);
	}

	/**
	 * Runs through the remaining existing items, marks them deleted and queues
	 * a removal event for each.
	 * 
	 * 
	 * @param events  list
	 * @return boolean indicating whether the list changed
	 * @exception CoreException may be thrown by implementing classes
	 */
	private boolean processExistingList(ArrayList<Event> events) throws CoreException {
		if (mWindowedChildList == null)
			return false;
		boolean listChanged = false;
		Iterator<IModelComponent> existingItr = mWindowedChildList.iterator();
		while (existingItr.hasNext()) {
			// Any leftover means a child disappeared, so the list has changed.
			listChanged = true;
			IModelComponent existing = (IModelComponent) existingItr.next();
			if (existing instanceof ModelComponent)
				((ModelComponent) existing).setDeleted();
			events.add(new Event(existing, IEvent.DELETE));
		}
		// Cleared so that the old list holds no deleted children once it is discarded.
		mWindowedChildList.clear();
		return listChanged;
	}

	/**
	 * Runs through the updated items and checks for matches in the existing.
	 * The existing node is stored in the list in place of the updated node and
	 * is marked for deletion from the existing list
	 * 
	 * 
	 * @param updatedArrayList of updated IModelComponents
	 * @param events - events list
	 * @return boolean indicating whether the list changed
	 * @exception CoreException - may be thrown by implementing classes
	 */
	private boolean processUpdatedList(ArrayList<IModelComponent> updatedArrayList, ArrayList<Event> events)
			throws CoreException {
		if (mWindowedChildList == null)
			return false;
		boolean listChanged = false;
		for (int index = 0; index < updatedArrayList.size(); index++) {
			IModelComponent updated = (IModelComponent) updatedArrayList.get(index);
			Matching matchingExisting = getMatchingExisting(updated);
			if (matchingExisting != null) {
				// Matches are removed from the old list as they are found, so an unchanged order
				// always matches at index 0. Old [A,B,C] and new [A,C]: A matches at 0 and leaves
				// [B,C]; C then matches at 1, so the list has changed.
				if (matchingExisting.mMatchingIndex != 0) {
					listChanged = true;
				}
				// The existing instance replaces the freshly built one, so node identity and
				// listeners survive a refresh; it first takes over the new node's Assist API
				// state.
				matchingExisting.mMatching.setAssistApiStateEqualTo(updated);
				updatedArrayList.set(index, matchingExisting.mMatching);
				// Removing the match lets each existing node pair with at most one updated node.
				mWindowedChildList.getArrayList().remove(matchingExisting.mMatchingIndex);
				if (nodeHasChanged(matchingExisting.mMatching, updated))
					events.add(new Event(matchingExisting.mMatching, IEvent.VALUE_CHANGE));
			} else {
				// No existing match: a new child.
				listChanged = true;
			}
		}
		return listChanged;
	}

	/**
	 * Searches for children of this node and all its children for the
	 * appropriate items and sends delete events for them.
	 * 
	 * 
	 * @param modelComponent -
	 *            the model component to start from
	 * @param dispatchEvent -
	 *            boolean indicator of whether or not to dispatch event
	 * @exception CoreException -
	 *            may be thrown by implementing classes
	 */
	private void propagateDeleteToChildren(IModelComponent modelComponent, boolean dispatchEvent)
			throws CoreException {
		if (modelComponent instanceof ModelComponent) {
			ModelComponent asModelComponent = (ModelComponent) modelComponent;
			// Ad hoc children are deleted first, recursively, and get removal events as well.
			if (asModelComponent.mAdHockChildren != null) {
				Iterator<IModelComponent> adHockItr = asModelComponent.mAdHockChildren.keySet().iterator();
				while (adHockItr.hasNext()) {
					IModelComponent child = (IModelComponent) adHockItr.next();
					propagateDeleteToChildren(child, dispatchEvent);
					if (dispatchEvent)
						child.dispatchEvent(new Event(child, IEvent.DELETE));
					if (child instanceof ModelComponent)
						((ModelComponent) child).setDeleted();
				}
			}
			// A node whose children were never built is not expanded just to delete them.
			if (asModelComponent.mWindowedChildList == null || !asModelComponent.mWindowedChildList.hasChildren())
				return;
		}

		Object[] children;
		try {
			// Any node that is not a ModelComponent reaches here and may have its child list
			// built.
			children = modelComponent.getChildren(true);
		} catch (CoreException e) {
			// Children can't be read; nothing to propagate to.
			return;
		}
		for (int index = 0; index < children.length; index++) {
			IModelComponent child = (IModelComponent) children[index];
			propagateDeleteToChildren(child, dispatchEvent);
			if (dispatchEvent)
				child.dispatchEvent(new Event(child, IEvent.DELETE));
			if (child instanceof ModelComponent)
				((ModelComponent) child).setDeleted();
		}
	}

	/**
	 * Refreshes a model components children.
	 * 
	 * 
	 * @exception CoreException - may be thrown by implementing classes
	 */
	private void refreshChildren() throws CoreException {
		Iterator<IModelComponent> existingItr = mWindowedChildList.iterator();
		while (existingItr.hasNext()) {
			IModelComponent existing = (IModelComponent) existingItr.next();
			try {
				// A failing child is skipped so its siblings are still refreshed.
				existing.refresh(true);
			} catch (CoreException e) {
				// A child that fails to refresh is skipped.
			}
		}
	}

	// ===
	// Subclasses
	// ===

	private class Matching {
		public IModelComponent mMatching;

		public int mMatchingIndex;
	}

	/**
	 * Returns the FdProject associated with this passed in model component.
	 * 
	 * 
	 * @return FdProject - fdProject associated with current ModelComponent
	 */
	public FdProject getFdProject() {
		return mFdProject;
	}
	
}
