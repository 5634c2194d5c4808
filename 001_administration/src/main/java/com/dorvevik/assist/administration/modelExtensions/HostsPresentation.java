/*
 * Labels the hosts node with the fixed text "Hosts" and reports that it does not support a
 * previous item.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;

public class HostsPresentation extends FixedImageModelComponentPresentation 
	{
	@Override
	public String getLabelText(IModelComponent in_mc) 
		{
		return "Hosts";
		}
	
	public boolean supportsPrevious() { return false; }
	}
