/*
 * Base for multi-page model component editors that never save. init accepts only an
 * IModelComponentEditorInput and then subscribes the editor to that component's events, and
 * dispose unsubscribes it. A delete event whose source is the same component closes the editor. An
 * outline page is always offered, and canEdit reports true only when the plugin's connection mode
 * is read-write.
 */
package com.dorvevik.assist.core.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.views.ModelComponentContentOutlinePage;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Simple editor that displays the properties of a model element.
 */
public abstract class ModelComponentMultiEditor extends
		MultiPageEditorPart implements IModelComponentEditor, IEventListener
{

	/**
	 * Constructor for ModelComponentMultiEditor
	 */
	public ModelComponentMultiEditor()
	{
		super();
	}
	
	@Override
	public Object getAdapter(Class key) {
		// Unlike ModelComponentEditor there is no doShowOutline check here, and each request
		// builds a new outline page.
		if (key.equals(IContentOutlinePage.class)) {
			return new ModelComponentContentOutlinePage(this);
		}
		return super.getAdapter(key);
	}


	
	public IModelComponent getModelComponent()
	{
		return getModelComponentEditorInput().getModelComponent();
	}
	/**
	 * Method getModelComponentEditorInput.
	 * @return IModelComponentEditorInput
	 */
	public IModelComponentEditorInput getModelComponentEditorInput()
	{
        return (IModelComponentEditorInput) super.getEditorInput();
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#isSaveAsAllowed()
	 * @return boolean
	 */
	public boolean isSaveAsAllowed()
	{
		return false;
	}
	
	public IModelComponent getSubComponent() 
	{
		return getModelComponentEditorInput().getSubComponent();
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose()
	{
		// Undoes the registration made in init so the component stops notifying this editor once
		// it is disposed.
		getModelComponent().removeEventListener(this);
		super.dispose();
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor)
	{ /* Not used in a read only Editor */ }

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs()
	{ /* Not used in a read only Editor */ }

	public void gotoMarker(IMarker marker)
	{
		/*Do Nothing*/
	}

	/*
	 * @see IEventListener#handleEvent
	 */	
	public void handleEvent(IEvent event)
	{
		// close the editor on event type 5 from its own component
		if (event.getType() == IEvent.DELETE && event.getSource() == getModelComponent())
		{
			// Passing false closes the editor without saving, since these editors have nothing to
			// save.
			getEditorSite().getPage().closeEditor(this, false);
		}
	}
		
	/**
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Checked before super.init so that the cast in getModelComponentEditorInput cannot fail
		// later.
		if (!(input instanceof IModelComponentEditorInput))
		{
			throw new PartInitException("IModelComponentEditorInput Expected"); //$NON-NLS-1$
		}
		super.init(site, input);
		// Must follow super.init, because getModelComponent reads the input that super.init
		// stores.
		getModelComponent().addEventListener(this);
	}
	
	
	protected void handleException(CoreException e)
	{
		// The component's label text is appended to both localized strings, so a component
		// labelled X gets the Error.Title text followed by X as its dialog title.
		String type = getModelComponent().getDefinition()
				.getPresentation().getLabelText(getModelComponent());
		String errorTitle = MessageUtil.getString("Error.Title") + type; //$NON-NLS-1$
		String errorMessage = MessageUtil.getString("Error.Message") + type; //$NON-NLS-1$
		ExceptionHandler.handle(e, getEditorSite().getShell(), errorTitle, errorMessage);
	}

	
	/**
	 * Depends only on the plugin-wide connection mode, not on this editor or its input.
	 */
	public boolean canEdit() {
		return CorePlugin.isConnectionModeReadWrite();
	}

}
