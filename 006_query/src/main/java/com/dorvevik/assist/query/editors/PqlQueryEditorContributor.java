package com.dorvevik.assist.query.editors;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Contributes to UI elements of its related editor. Currently contributor does
 * not require any action.
 */
public class PqlQueryEditorContributor extends EditorActionBarContributor {
}
