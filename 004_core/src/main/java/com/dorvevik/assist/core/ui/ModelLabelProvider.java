/*
 * Labels model components by asking the presentation of each component's definition for its image
 * and text, so both methods need the definition and the presentation to be present. The listener
 * methods keep no listeners. isLabelProperty returns false, so no property change alone makes a
 * viewer relabel an element.
 */
package com.dorvevik.assist.core.ui;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Viewer label provider for viewing Model components in a TableViewer or TreeViewer.
 */
public class ModelLabelProvider implements ILabelProvider
{
	public Image getImage(Object element)
	{
		IModelComponent							modelComponent;
		IModelComponentPresentation				presentation;
		Image									image;
		
		modelComponent = (IModelComponent)element;
		presentation = modelComponent.getDefinition().getPresentation();
		image = presentation.getImage(modelComponent);
		
		return image;
	}
	
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}
	
	public String getText(Object element)
	{
		IModelComponent							modelComponent;
		IModelComponentPresentation				presentation;
		String									text;
		
		modelComponent = (IModelComponent)element;
		presentation = modelComponent.getDefinition().getPresentation();
		text = presentation.getLabelText(modelComponent);
		
		return text;
	}
	
	public void addListener(ILabelProviderListener listener)
	{
	}
	
	public void dispose()
	{
	}
	
	public void removeListener(ILabelProviderListener listener)
	{
	}
}
