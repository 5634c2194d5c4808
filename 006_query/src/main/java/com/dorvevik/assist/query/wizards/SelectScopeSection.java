/*
 * Builds a single-selection tree of the current project's model for choosing a scope, using the
 * model content and label providers. Only "Data", "DbData" and "ContainerData" components are
 * shown, and getScope returns the selected node.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.ModelContentProvider;
import com.dorvevik.assist.core.ui.ModelLabelProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SelectScopeSection
{
	private TreeViewer mScopeTree;

	/**
	 * Returns null when nothing is selected, because the first element of an empty structured
	 * selection is null. The tree exists only after addControls.
	 */
	public IDomComponent getScope()
	{
		IStructuredSelection selection = (IStructuredSelection) mScopeTree.getSelection();
		if (selection == null)
			return null;
		return (IDomComponent) selection.getFirstElement();
	}

	public TreeViewer getScopeTree()
	{
		return mScopeTree;
	}

	public void addControls(Composite parent)
	{
		mScopeTree = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		gd.horizontalSpan = 2;
		mScopeTree.getControl().setLayoutData(gd);
		mScopeTree.setContentProvider(new ModelContentProvider());
		mScopeTree.setLabelProvider(new ModelLabelProvider());
		mScopeTree.addFilter(new ScopeTreeFilter());
		IModelComponent fdNode;
		try
		{
			// The input is the first child of the current project; if reading the children fails,
			// the tree is left with no input.
			fdNode = ConnectionManager.getCurrentProject().getChildren(true)[0];
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			return;
		}
		mScopeTree.setInput(fdNode);
	}

	/**
	 * Matches on toString alone. A rejected node's whole subtree is hidden, so only nodes reached
	 * through kept nodes appear.
	 */
	private class ScopeTreeFilter extends ViewerFilter
	{
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			IModelComponent component = (IModelComponent) element;
			return (component.toString().equals("Data") || component.toString().equals("DbData") || component.toString().equals("ContainerData"));
		}
	}
}
