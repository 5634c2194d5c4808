/*
 * Adds commit and abort actions for schema edits to the menu bar and toolbar of the active schema
 * editor. Each action is created once per contributor and is pointed at the new editor in
 * setActiveEditor, so the instances placed in the menu and toolbar act on the current editor. Each
 * action wraps an action delegate and sets only its label, tooltip and icon.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.schema.SchemaPlugin;
import com.dorvevik.assist.schema.actions.AbortSchemaChangesActionDelegate;
import com.dorvevik.assist.schema.actions.CommitSchemaChangesActionDelegate;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * 
 * Creates an instance of an Schema Editor contributor.
 * 
 */
public class SchemaEditorContributor extends EditorActionBarContributor {
  AbortAction mAbortAction = new AbortAction();
  CommitAction mCommitAction = new CommitAction();
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorActionBarContributor#setActiveEditor(org.eclipse.ui.IEditorPart)
   */
  public void setActiveEditor(IEditorPart targetEditor) {
    // Passes the new editor to both actions so that their menu and toolbar entries target it.
    super.setActiveEditor(targetEditor);
    mCommitAction.setActiveEditor(targetEditor);
    mAbortAction.setActiveEditor(targetEditor);
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
   */
  public void contributeToMenu(IMenuManager menuManager) {
    super.contributeToMenu(menuManager);
    // Without an Edit menu (the RCP application, which has its own Schema menu) insertAfter would throw.
    if (menuManager.find(IWorkbenchActionConstants.M_EDIT) == null) return;
    // The Schema menu goes right after Edit and holds the same action instances that are added to
    // the toolbar.
    IMenuManager schemaMenu = new MenuManager("Schema", "com.dorvevik.assist.schema");
    menuManager.insertAfter(IWorkbenchActionConstants.M_EDIT, schemaMenu);
    schemaMenu.add(mCommitAction);
    schemaMenu.add(mAbortAction);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
   */
  public void contributeToToolBar(IToolBarManager toolBarManager) {
    super.contributeToToolBar(toolBarManager);
    toolBarManager.add(mCommitAction);
    toolBarManager.add(mAbortAction);
  }
  
  /**
   * Wraps CommitSchemaChangesActionDelegate and takes its icon from the schema plugin's images.
   */
  class CommitAction extends EditorAction {
    public CommitAction() {
      super(new CommitSchemaChangesActionDelegate());
      setText("Activate Schema Changes");
      setToolTipText("Activates (Commits) All Schema Edits");
      setImageDescriptor(SchemaPlugin.getImageDescriptor("Commit.gif"));
    }
  }
  
  /**
   * Wraps AbortSchemaChangesActionDelegate, with the same kind of label, tooltip and icon setup as
   * CommitAction.
   */
  class AbortAction extends EditorAction {
    public AbortAction() {
      super(new AbortSchemaChangesActionDelegate());
      setText("Clear Schema Changes");
      setToolTipText("Clears (Aborts) All Schema Edits");
      setImageDescriptor(SchemaPlugin.getImageDescriptor("Abort.gif"));
    }
  }
    
}
