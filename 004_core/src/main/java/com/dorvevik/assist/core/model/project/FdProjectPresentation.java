/*
 * Tells the viewer how to draw an FdProject node. The label is the Eclipse project's name and the
 * icon comes from the workbench's shared images. The remaining flags turn off outline expansion
 * and the child-list options.
 */
package com.dorvevik.assist.core.model.project;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Presentation of an Objectivity project.  
 * <p>
 * Currently uses different images for opened and closed projects.
 */
public class FdProjectPresentation implements IModelComponentPresentation
{
	public Image getImage( IModelComponent element )
	{
		FdProject project = (FdProject) element;
		// An open project shows a folder icon, a closed one the closed-project icon, so the icon
		// tracks the project's current state on each call.
		String imageKey = project.getProject().isOpen() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_PROJECT_CLOSED;
		return PlatformUI.getWorkbench().getSharedImages().getImage( imageKey );
	}
	
	public void setImageDescriptor( ImageDescriptor descriptor )
	{
	}
	
	public ImageDescriptor getImageDescriptor( IModelComponent element )
	{
		// No descriptor is offered and setImageDescriptor ignores its argument, so getImage is the
		// only image source.
		return null;
	}
	
	public String getLabelText( IModelComponent element )
	{
		FdProject project = (FdProject) element;
		return project.getProject().getName();
	}
	
	public boolean isSortable() 
	{
		return true;
	}
	
	public boolean expandInOutline()
	{
		return false;
	}
	
	public boolean showAllChildren()
	{
		return false;
	}
	
	public boolean supportsPrevious()
	{
		return false;
	}
	
	public boolean useAllChildsChildren()
	{
		return false;
	}
	
	public boolean useFirstChildsChildren()
	{
		return false;
	}
}
