package com.dorvevik.assist.core.editors;

import com.dorvevik.assist.core.model.IModelComponent;

/**
 * Interface for a model component editor
 */
public interface IModelComponentEditor 
{
	/**
	 * 
	 * @return Returns the component being edited by this editor
	 */
	public IModelComponent getModelComponent();

	/**
	 * 
	 * @return Returns the input for this editor
	 */
	public IModelComponentEditorInput getModelComponentEditorInput();
	
	/**
	 * 
	 * @return Returns the current sub component selection for this editor.
	 */
	public IModelComponent getSubComponent();
	
	/**
	 * Select a sub component within this editor.
	 * 
	 * @param subComponent The sub component in the editor to select.
	 */
	public void selectSubComponent(IModelComponent subComponent);
	
	/**
	 * 
	 * @return Returns whether this editor can be edited or "read only".
	 */
	public boolean canEdit();
}
