/*
 * Labels a host node as "Host: " followed by its name, so the component passed in must be a
 * HostModelComponent.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;

public class HostPresentation extends FixedImageModelComponentPresentation 
	{
	@Override
	public String getLabelText(IModelComponent in_mc) 
		{
		return "Host: " + ((HostModelComponent) in_mc).getName();
		}
	public boolean supportsPrevious() { return false; }
	}
