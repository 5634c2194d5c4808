package com.dorvevik.assist.core.views;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.ModelLabelProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * This class is a tree viewer for ModelComponents.
 *
 */
public class ModelTreeViewer extends TreeViewer
{
    /**
     * Field initializers run after the TreeViewer constructor returns, so the provider exists by
     * the time init() uses it.
     */
    private ModelContentProvider mContentProvider = new ModelContentProvider();
    
    /**
     * These ctors are basic TreeViewer ctors.
     */
    public ModelTreeViewer(Composite parent)
    {
        super(parent);
        init();
    }
    
    public ModelTreeViewer(Tree tree)
    {
        super(tree);
        init();
    }
    
    public ModelTreeViewer(Composite parent, int style)
    {
        super(parent, style);
        init();
    }
    
    /**
     * This is called when a tree node is expanded.
     * 
     * Overridden to make sure the ModelComponent is properly connected prior to expanded the node.
     */
    protected void handleTreeExpand(TreeEvent event)
    {
        boolean connected = true;
        boolean errorWhenConnect = false;
        
        IModelComponent component = (IModelComponent) event.item.getData();
    	try
		{
    		// The component is connected before its children are fetched.
    		connected = component.ensureConnected(false);
		}
		catch (CoreException e)
		{
		    errorWhenConnect = true;
		    String errorTitle = MessageUtil.getString("EnsureConnected.Error.Title");
		    String errorMessage = MessageUtil.getString("EnsureConnected.Error.Message");
		    ExceptionHandler.handle(e, getControl().getShell(), errorTitle, errorMessage);
		}
		// When the component reports it is not connected and nothing failed, the expansion is
		// skipped and the tree is left as it is.
		if (!errorWhenConnect && connected)
		{
			// While the children load, the content provider ignores events from this component,
			// and the flag is cleared once expansion returns.
			mContentProvider.setIgnoreEventsComponent(component);
			super.handleTreeExpand(event);
			mContentProvider.setIgnoreEventsComponent(null);
		}
		else
		{
		    //we had an error, so just collapse the tree.
		    if (errorWhenConnect)
		        collapseAll();
		}
    }
    
    /**
     * Intializes ModelTreeViewer
     */
    private void init()
    {
        // All three constructors share this setup, so every instance gets the same providers,
        // sorter and filter.
        this.setContentProvider(mContentProvider);
        this.setLabelProvider(new ModelLabelProvider());
        this.setSorter(new ModelComponentSorter());
        this.addFilter(new ModelComponentViewFilter());
    }
}
