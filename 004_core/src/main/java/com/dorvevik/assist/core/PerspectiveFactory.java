package com.dorvevik.assist.core;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The core perspective (CorePlugin.PERSPECTIVE_ID): the FD explorer left of the editor area, with
 * places kept for the outline below it and for the log under the editors.
 */
public class PerspectiveFactory implements IPerspectiveFactory
{
   public static final String FD_EXPLORER_ID = "com.dorvevik.assist.core.views.FdExplorer"; //$NON-NLS-1$

   public static final String LOG_VIEWER_ID = "com.dorvevik.assist.core.views.logViewer"; //$NON-NLS-1$

   public void createInitialLayout(IPageLayout layout)
   {
      String editorArea = layout.getEditorArea();
      layout.setEditorAreaVisible(true);
      layout.addView(FD_EXPLORER_ID, IPageLayout.LEFT, 0.3f, editorArea);
      layout.addPlaceholder(IPageLayout.ID_OUTLINE, IPageLayout.BOTTOM, 0.6f, FD_EXPLORER_ID);
      layout.addPlaceholder(LOG_VIEWER_ID, IPageLayout.BOTTOM, 0.75f, editorArea);
   }
}
