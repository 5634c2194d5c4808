package com.dorvevik.assist.administration.editors;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Currently does nothing.
 */
public class HostsEditorContributor extends EditorActionBarContributor {

}
