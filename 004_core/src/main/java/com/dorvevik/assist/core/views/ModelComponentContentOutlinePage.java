/*
 * Shows the tree of the editor's model component in the workbench outline and routes actions on
 * its nodes back to the model and the editor. createControl sets up the viewer with content and
 * label providers, a per-definition filter and a sorter, then wires the open action and the
 * context menu. The viewer is added to ModelTreeRefresherExtensionPoint so that tree changes
 * refresh it, and a dispose listener removes it again. Opening a marker node loads more children
 * of its parent. Opening any other model component asks the editor to select it.
 */
package com.dorvevik.assist.core.views;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.editors.IModelComponentEditor;
import com.dorvevik.assist.core.extensionPoints.ModelTreeRefresherExtensionPoint;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.ModelLabelProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * This provides an outline view of a Model Editor.
 * 
 */
public class ModelComponentContentOutlinePage extends ContentOutlinePage
{
    /**
     * Source of the tree input and target of selectSubComponent when a normal node is opened; set
     * once in the constructor.
     */
    private IModelComponentEditor mEditor;
    
    /**
     * Same viewer as getTreeViewer(), cached once createControl has run; used for the refresher
     * registration and by the dispose listener.
     */
    private TreeViewer mViewer;
    
    /**
     * The ctor
     */
    public ModelComponentContentOutlinePage(IModelComponentEditor editor)
    {
        super();
        
        mEditor = editor;
    }
    
    /**
     * Called when the outline is opened.
     */
    public void createControl(Composite parent)
    {
        // Must run first: it creates the tree viewer that getTreeViewer() returns, which every
        // later step uses.
        super.createControl(parent);
        
        mViewer = getTreeViewer();

        mViewer.setContentProvider(new ModelContentProvider());
        mViewer.setLabelProvider(new ModelLabelProvider());
        
        // Hides a child when its definition's IModelComponentFilter rejects it; children whose
        // definition has no filter stay visible.
        ViewerFilter filter = new ModelComponentViewFilter();
        mViewer.addFilter(filter);
        
        //Set the input.
        //Use setRedraw to prevent it from opening all over the place.
        mViewer.getControl().setRedraw(false);
        mViewer.setInput(mEditor.getModelComponent());
        // Whether the whole tree starts expanded is decided by the presentation of the root
        // component's definition, not by this page.
        if ( mEditor.getModelComponent().getDefinition().getPresentation().expandInOutline())
        	mViewer.expandAll();
        mViewer.getControl().setRedraw(true);
        
        // Added after the input is set; setting a sorter makes the viewer refresh, so the nodes
        // are then reordered by ModelComponentSorter.
        mViewer.setSorter(new ModelComponentSorter());
        
        // Both hooks need the viewer created by super.createControl, so they come after it.
        hookOpenAction();
        hookContextMenu();
        
        //Add this viewer to the set of objects to update if the tree changes.
        ModelTreeRefresherExtensionPoint.addTreeViewer(mViewer);
        
        //Remove the viewer on dispose.
        mViewer.getTree().addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // Without this removal the refresher would keep holding the disposed viewer in its
                // list.
                ModelTreeRefresherExtensionPoint.removeTreeViewer(mViewer);
            }
        });
    }
    
    /**
     * Called when the context menu for the outline is shown.
     */
    private void fillContextMenu(IMenuManager manager)
    {
        // Called on every show, because setRemoveAllWhenShown empties the menu first; these named
        // groups are where contributions registered against the menu id are placed.
        manager.add(new Separator("additions"));
        manager.add(new Separator("extended"));
        manager.add(new Separator("navigate"));
    }
    
    /**
     * Creates the context menu for the outline and registers it with the site.
     */
    private void hookContextMenu()
    {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(getTreeViewer().getControl());
        getTreeViewer().getControl().setMenu(menu);
        // The menu is attached to the tree control and registered under this id with the viewer as
        // selection provider, so other plug-ins can add entries to it.
        getSite().registerContextMenu("com.dorvevik.assist.core.outline", menuMgr, getTreeViewer());
    }
    
    /**
     * A Model is opened, when a item in the outline view is double clicked on.
     */
    private void hookOpenAction()
    {
        getTreeViewer().addOpenListener(new IOpenListener()
        {
            public void open(OpenEvent event)
            {
                ISelection selection = event.getSelection();
                // The tree viewer's selection is structured; with an empty selection
                // getFirstElement gives null and the instanceof test below skips it.
                Object obj = ((IStructuredSelection) selection).getFirstElement();
                if (obj instanceof IModelComponent)
                {
                    IModelComponent modelComponent = (IModelComponent)obj;
                    
                    	// Nodes are recognized by their toString text; a node printing as
                    	// PrevMarker makes its parent load previous children, passing 20, instead
                    	// of opening anything in the editor.
                    	if ( ((Object)modelComponent).toString().equals("PrevMarker") )
                    	{
                    		try
                        	{
                        		modelComponent.getParent().getPrevChildren(20);
                        	}
                        	catch (CoreException e)
        					{
                        		// Failures are reported to the user through ExceptionHandler on
                        		// the active workbench shell; nothing is rethrown.
                        		String title = MessageUtil.getString("PrevMarker.Error.Title");
                                String message = MessageUtil.getString("PrevMarker.Error.Message");
                                ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
        					}
                    	}
                    	else
                    	{
                        	// The else below belongs to this unbraced if: a NextMarker node makes
                        	// its parent load next children, and any other component is handed to
                        	// the editor's selectSubComponent.
                        	if ( ((Object)modelComponent).toString().equals("NextMarker") )
                            	try
                            	{
                            		modelComponent.getParent().getNextChildren(20);
                            	}
                            	catch (CoreException e)
            					{
            						String title = MessageUtil.getString("NextMarker.Error.Title");
            						String message = MessageUtil.getString("NextMarker.Error.Message");
            						ExceptionHandler.handle(e, CorePlugin.getActiveWorkbenchShell(), title, message);
            					}
                            else
                            	mEditor.selectSubComponent((IModelComponent)obj);
                    	}
                }
            }
        });
    }
}
