package com.dorvevik.assist.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Used for window list classes.
 * 
 */
public class NextMarker extends ModelComponent {
	/**
	 * Standard Constructor
	 * 
	 * 
	 * @param parent -
	 *            IModelComponent
	 */
	public NextMarker(IModelComponent parent) throws CoreException {
		// Uses the parent's project and links to the parent at once, so its events bubble up.
		super("NextMarker", parent.getFdProject());
		setParent(parent);
	}

	/**
	 * @see com.dorvevik.assist.core.model.ModelComponent#getChildProvider()
	 */
	public IModelComponentChildProvider getDefaultChildProvider() {
		return null;
	}

	/**
	 * @see IModelComponent#isSameNode(IModelComponent)
	 */
	@Override
	public boolean isSameNode(IModelComponent other) {
		// Never matches any node, itself included.
		return false;
	}
}
