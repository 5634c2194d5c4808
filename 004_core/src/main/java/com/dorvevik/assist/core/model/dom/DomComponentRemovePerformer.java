/*
 * Removes a DOM component from its controlling parent by running a RemoveChildCommand through
 * CommandProcessor, and willRemove accepts every child. Child and parent must both be DomComponent
 * instances, since the command casts them.
 */
package com.dorvevik.assist.core.model.dom;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.wizards.IRemovePerformer;

import org.eclipse.core.runtime.CoreException;

public class DomComponentRemovePerformer implements IRemovePerformer {

	public void performRemove(IModelComponent child) throws CoreException {
		IModelComponent parent = child.getControllingParent();
		CommandProcessor.execute(new RemoveChildCommand((IDomComponent)parent, (IDomComponent)child));
	}

	public boolean willRemove(IModelComponent child) throws CoreException {
		return true;
	}

}
