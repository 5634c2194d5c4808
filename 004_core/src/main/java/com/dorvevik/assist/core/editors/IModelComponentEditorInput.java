package com.dorvevik.assist.core.editors;

import com.dorvevik.assist.core.model.IModelComponent;

import org.eclipse.ui.IEditorInput;

/**
 * Interface for a model component editor input
 */
public interface IModelComponentEditorInput extends IEditorInput
{
	/**
	 * 
	 * @return Returns the model component associated with this editor input.
	 */
	public IModelComponent getModelComponent();

	/**
	 * 
	 * @return Returns the selected sub component associated with this editor input.
	 */
	public IModelComponent getSubComponent();

	/**
	 * set the editor input name
	 * 
	 * @param name
	 */
	public void setEditorInputName(String name);
	
	/**
	 * Return the editor input name
	 */
	public String getEditorInputName();
}
