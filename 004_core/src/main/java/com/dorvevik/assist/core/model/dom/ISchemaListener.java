/*
 * Listener with callbacks for gaining edits and for no longer having them.
 */
package com.dorvevik.assist.core.model.dom;

public interface ISchemaListener {
	public void onHaveEdits();
	public void onNoLongerHaveEdits();
}
