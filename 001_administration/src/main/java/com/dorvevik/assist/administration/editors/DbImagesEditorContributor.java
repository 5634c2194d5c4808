/*
 * Editor action bar contributor that adds nothing to its inherited default behavior.
 */
package com.dorvevik.assist.administration.editors;

import org.eclipse.ui.part.EditorActionBarContributor;

public class DbImagesEditorContributor
extends EditorActionBarContributor 
{
	public DbImagesEditorContributor()
	{
		super();
	}
}
