/*
 * Contract for registering and unregistering tree viewers with a refresher.
 */
package com.dorvevik.assist.core.views;

import org.eclipse.jface.viewers.TreeViewer;

public interface IModelTreeRefresher 
{
	
	public void addTreeViewer(TreeViewer viewer);
	
	public void removeTreeViewer(TreeViewer viewer);

}
