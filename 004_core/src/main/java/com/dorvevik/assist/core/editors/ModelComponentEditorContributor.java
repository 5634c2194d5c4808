/*
 * Each time an editor is activated, asks its input's model component to ensure a connection; a
 * failure is only printed, so activation still completes.
 */
package com.dorvevik.assist.core.editors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class ModelComponentEditorContributor extends EditorActionBarContributor{ 

	public ModelComponentEditorContributor (){
	super();
	}
	
	public void setActiveEditor(IEditorPart targetEditor){
		super.setActiveEditor(targetEditor);
		// The cast assumes every editor this contributor serves uses a ModelComponentEditorInput.
		ModelComponentEditorInput meei = (ModelComponentEditorInput) targetEditor.getEditorInput();
		
		
		try {
			meei.getModelComponent().ensureConnected(false);
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
