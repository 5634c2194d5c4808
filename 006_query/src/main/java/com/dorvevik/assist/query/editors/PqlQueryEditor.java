package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PartInitException;

/**
 * The PQL query editor. It shows a query section for the PQL query model
 * component being edited.
 */
public class PqlQueryEditor extends ModelComponentEditor implements
        IQuerySectionHandler {

    /**
     * Id under which the result table's popup menu is registered with the site, so menu
     * contributions can target it.
     */
    private static final String CONTEXT_MENU_ID = "com.dorvevik.assist.query.editors.PqlQueryEditor";

    private EditableQuerySection mQuerySection = new EditableQuerySection(this);

    /**
     * Tells the UI that we are the current parent. Overridden to tell the
     * embedded query section that it should have the focus.
     */
    @Override
    public void setFocus() {
        mQuerySection.setFocus();
    }

    // Multiple selection is allowed in this editor
    @Override
    public boolean allowMultipleSelect() {
        return true;
    }

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        mQuerySection.addControls(getEditorArea(), null);

        // The cast requires the edited component to be a PqlQueryModelComponent. Any other type
        // throws ClassCastException. The title reads as the title text, then the scope label, " of
        // ", and the project label.
        PqlQueryModelComponent pqlQuery = (PqlQueryModelComponent) getModelComponent();
        IModelComponent scope = pqlQuery.getQueryScope();
        String scopeTxt = scope.getDefinition().getPresentation()
                .getLabelText(scope);

        IModelComponent fdProject = ConnectionManager.getCurrentProject();
        String fdName = fdProject.getDefinition().getPresentation()
                .getLabelText(fdProject);

        setEditorTitle(MessageUtil.getString("PqlQueryEditor.title") + scopeTxt
                + " of " + fdName);
        setDescription(MessageUtil.getString("PqlQueryEditor.description"));
        mQuerySection.setPqlQuery(pqlQuery);

        // Called last, after the section's controls have been added, because the menu attaches to
        // the section's result table.
        hookContextMenu();
    }

    @Override
    public void onDoubleClick(IDomComponent object) {
        // If the editor cannot be opened, the problem is reported to the user.
        try {
            CorePlugin.openEditor(object, true);
        } catch (PartInitException e) {
            handleException(e);
        }
    }

    // This editor doesn't support sub-component selection
    @Override
    public void selectSubComponent(IModelComponent subComponent) {
    }

    /**
     * Determines if an Outline View should be displayed for this editor.
     * 
     * @return    TRUE if an Outline View is to be displayed, FALSE if not.
     */
    @Override
    protected boolean doShowOutline() {
        // Since this editor does not use an Outline View, returns FALSE.
        return false;
    }

    private void fillContextMenu(IMenuManager manager) {
        // Named groups where contributions registered for CONTEXT_MENU_ID can be placed.
        manager.add(new Separator("additions"));
        manager.add(new Separator("navigate"));
    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before each showing, so the listener must rebuild it every time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(mQuerySection.getQueryResultTable()
                .getControl());
        mQuerySection.getQueryResultTable().getTable().setMenu(menu);
        // Registers the result table as the selection provider for contributions to this menu.
        getSite().registerContextMenu(CONTEXT_MENU_ID, menuMgr,
                mQuerySection.getQueryResultTable());
    }

}
