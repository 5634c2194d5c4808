package com.dorvevik.assist.core.editors;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * FdProject editor contributor.
 */
public class FdProjectEditorContributor extends EditorActionBarContributor
{
}
