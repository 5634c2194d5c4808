/*
 * Wraps a main model component and an optional sub-component as workbench editor input, taking the
 * name, tooltip and image from the main component's presentation. The name is also captured once
 * at construction into a separate editor name that callers may replace. equals uses that captured
 * name for DOM-backed components that have no DOM element, and otherwise node sameness plus the
 * same project instance. The workbench relies on equals to decide whether an editor for this input
 * is already open.
 */
package com.dorvevik.assist.core.editors;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.DomComponent;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input corresponding to a model component.
 */
public class ModelComponentEditorInput implements IModelComponentEditorInput
{	
            /**
             * Constructor for ModelComponentEditorInput
             * @param mainComponent @param subComponent
             */
            public ModelComponentEditorInput(IModelComponent mainComponent, IModelComponent subComponent)
            {
                        mMainComponent = mainComponent;
                        mSubComponent = subComponent;
                        // Snapshot of the presentation label at construction; later label changes
                        // do not reach it unless setEditorInputName is called, whereas getName
                        // recomputes the label on each call.
                        mEditorName = getName();
            }
            /**
             * Method getModelComponent.
             * @return IModelComponent
             */
            public IModelComponent getModelComponent()
            {
                        return mMainComponent;
            }
            /**
             * @see org.eclipse.ui.IEditorInput#exists()
             */
            public boolean exists()
            {
                        // Returning false means the workbench does not list this input among
                        // recently opened editors.
                        return false;
            }
            /**
             * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
             */
            public ImageDescriptor getImageDescriptor()
            {
                        IModelComponentPresentation presentation = mMainComponent.getDefinition().getPresentation();
                        return presentation.getImageDescriptor(mMainComponent);
            }
            /**
             * @see org.eclipse.ui.IEditorInput#getName()
             */
            public String getName()
            {
                        IModelComponentPresentation presentation = mMainComponent.getDefinition().getPresentation();
                        return presentation.getLabelText(mMainComponent);
            }
            /**
             * @see org.eclipse.ui.IEditorInput#getPersistable()
             */
            public IPersistableElement getPersistable()
            {
                        // With no persistable element, an editor on this input cannot be restored
                        // when the workbench restarts.
                        return null;
            }
            /**
             * @see org.eclipse.ui.IEditorInput#getToolTipText()
             */
            public String getToolTipText()
            {
                        return getName();
            }
            /**
             * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
             */
            public Object getAdapter(Class adapter)
            {
                        // No adapter is offered for any type.
                        return null;
            }
            /**
             * Returns the subComponent.
             * @return IModelComponent
             */
            public IModelComponent getSubComponent()
            {
                        return mSubComponent;
            }
            
            public boolean equals(Object obj)
            {
            	if(!(obj instanceof ModelComponentEditorInput))
            	{
            		return false;
            	}

            	ModelComponentEditorInput correspondingModelComponent = (ModelComponentEditorInput) obj;
				if (mMainComponent instanceof DomComponent)
				{
					DomComponent comp = (DomComponent) mMainComponent;
					// A DOM component without its element cannot be compared as a node, so it is
					// matched by the captured editor name and by the identical project object.
					if (comp.getDomElement() == null)
					{
						return getEditorInputName().equals(correspondingModelComponent.getEditorInputName())
								&& mMainComponent.getFdProject() == correspondingModelComponent.mMainComponent.getFdProject();
					}
				}
            	// Since && binds tighter than ||, the project check applies only together with
            	// isSameNode.
            	return  correspondingModelComponent == mMainComponent 
            			|| correspondingModelComponent.mMainComponent.isSameNode(mMainComponent)
							&& mMainComponent.getFdProject() == correspondingModelComponent.mMainComponent.getFdProject();
            }
			public void setEditorInputName(String name)
			{
				mEditorName = name;
			}
			public String getEditorInputName()
			{
				return mEditorName;
			}
            // The component whose properties are to be displayed.
            private IModelComponent mMainComponent;
            // The subComponent within the compoent that properties are to be displayed for.
            private IModelComponent mSubComponent;
			private String mEditorName;
}
