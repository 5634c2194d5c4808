package com.dorvevik.assist.rcp;

import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

//------------------------------------------------------------------------------------------------------
//Explanation:
//
//This is the start point for the RCP application. It persists and restores the workbench state
//(layout, current perspective etc.) and opens any boot files given on the command line.

	
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	private static final String PERSPECTIVE_ID = "com.dorvevik.assist.rcp.perspective";

	private Vector<String> bootfiles = new Vector<String>(1);
	
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
	
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// The layout and perspective are saved on exit and restored on the next start.
		configurer.setSaveAndRestore(true); 
	}

	
	/**
	 * Runs after the first window is open, so getActiveWorkbenchWindow has a window to pass to
	 * each open action.
	 */
	public void postStartup()
	{
		super.postStartup();

		boolean moreOptions = true;
		
		String[] cmdLine = Platform.getCommandLineArgs();
		
		/*
		 * Find the boot files. Assume everything after the options are the boot files.
		 */

		int j=cmdLine.length;
		// Every argument starting with "-" is assumed to take one value, and that value is
		// skipped. Example: "-data ws a.boot b.boot" stops at index 2, so j=2.
		for (int i = 0; i < cmdLine.length && moreOptions; i++) 
		{
			if (cmdLine[i].startsWith("-")) 
			{
				i++;	// skip the option's value
			}
			else
			{
				moreOptions = false;
				j = i;
			}
		}
		
		// From the first non-option onward, arguments starting with "-" are dropped. The rest
		// become boot files, here a.boot and b.boot.
		for(int i=j; i < cmdLine.length; i++)
		{
			if(!cmdLine[i].startsWith("-"))
			{
				bootfiles.add(cmdLine[i]);
			}
		}
		
		// Now run the open action for each boot file
		for(int i=0; i < bootfiles.size(); i++)
		{
			// Each boot file is opened in turn. The action itself returns early for a boot file
			// that is already open.
			FDOpenBootfileAction action = new FDOpenBootfileAction("Open FD", PlatformUI.getWorkbench().getActiveWorkbenchWindow(),  bootfiles.elementAt(i));
			action.run();
		}
	}


}
