/*
 * Labels the db images node with the fixed text "Database Images" and reports that it does not
 * support a previous item.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;

public class DbImagesPresentation extends FixedImageModelComponentPresentation 
	{
	@Override
	public String getLabelText(IModelComponent in_mc) 
		{
		return "Database Images";
		}
	public boolean supportsPrevious() { return false; }
	}
