package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.editors.IModelComponentEditorInput;
import com.dorvevik.assist.core.editors.ModelComponentEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * Wrapper class for action delegates to make them behave like actions.
 * Usage:
 * 	Create a raw editor action with EditorAction(nonActionDelegate);
 * 	Set the active editor with setActiveEditor(IEditorPart)
 * 	call either action methods such as setEnabled or run.  
 */
public class EditorAction extends Action
{
	private ModelComponentEditor mActiveEditor;
	private IObjectActionDelegate mActionDelegate;
	private IModelComponentEditorInput mEditorInput;
	
	/**
	 * Creates an EditorAction with the given delegate.
	 * @param	IObjectActionDelegate	actionDelegate - delegate to invoke
	 */
	public EditorAction(IObjectActionDelegate actionDelegate)
	{
		mActionDelegate = actionDelegate;
	}
	
	/**
	 * Sets the currently active editor for this action.
	 * @param	IEditorPart	editor - active editor
	 */
	public void setActiveEditor(IEditorPart editor)
	{
		// The editor must be a ModelComponentEditor whose input is an IModelComponentEditorInput,
		// or the casts throw. Call this before run, which uses both fields.
		mActiveEditor = (ModelComponentEditor)editor;
		mEditorInput = (IModelComponentEditorInput)mActiveEditor.getEditorInput();
	}
	
	/**
	 * Returns a selection for the editor.
	 * @param	ModelComponentEditor editor - active editor
	 * @param	IModelComponentEditorInput input - active editor input
	 * @return	{@link ISelection} selection
	 */
	public ISelection getSelection(ModelComponentEditor editor, IModelComponentEditorInput input)
	{
		// The selection always holds just the input's model component.
		return new StructuredSelection(input.getModelComponent());
	}
	
	/**
	 * Runs the associated action delegate.
	 */
	public void run()
	{
		// The delegate gets the selection and the active part before run, as the workbench does
		// for object contributions, because its run may depend on both.
		mActionDelegate.selectionChanged(this, getSelection(mActiveEditor, mEditorInput));
		mActionDelegate.setActivePart(this, mActiveEditor);
		mActionDelegate.run(this);
	}
	
}
