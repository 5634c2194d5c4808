package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.PerspectiveFactory;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Creates the initial layout for the perspective.
 */
public class Perspective extends PerspectiveFactory
{

	WizardNewProjectCreationPage mCreationPage;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout)
	{
		// The parent layout must add the explorer view first, or getViewLayout has nothing to
		// return. Several actions find the explorer by this id and cast it, so it has to stay
		// open.
		super.createInitialLayout(layout);
		// Visual indication (the little x goes away) that you cannot close the explorer.
		layout.getViewLayout("com.dorvevik.assist.core.views.FdExplorer")
				.setCloseable(false);
	}
}
