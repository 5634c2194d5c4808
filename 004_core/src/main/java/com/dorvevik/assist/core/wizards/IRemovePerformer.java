/*
 * Two-call contract over a model component: a boolean query and a removal action, either of which
 * may throw CoreException.
 */
package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.model.IModelComponent;

import org.eclipse.core.runtime.CoreException;

public interface IRemovePerformer {

	public boolean willRemove(IModelComponent modelComponent) throws CoreException;

	public void performRemove(IModelComponent modelComponent) throws CoreException;
}
