/*
 * Builds the actions for each workbench window once in makeActions. It then places those same
 * instances into the menu bar in fillMenuBar and into a single "main" tool bar in fillCoolBar. The
 * workbench calls makeActions before the two fill methods, so every field is set before it is read
 * there. The standard actions come from ActionFactory, while the FD, log and schema actions are
 * local classes. Each connection-aware action is also added to ConnectionManager as a listener and
 * starts disabled. The shown ones then set their enabled state in their own callbacks.
 */
package com.dorvevik.assist.rcp;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.connection.IConnectionListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

// Explanation:
// This class is the primary creator of actions within the client.
//
/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions end up in the menus and in the "main" tool bar.

	// common operations: file, help menus etc.
	private IWorkbenchAction exitAction;
	private IWorkbenchAction aboutAction;
	private IWorkbenchAction helpContentsAction;
	private IWorkbenchAction newWindowAction;
	private IWorkbenchAction showPreferencesAction;
	private IWorkbenchAction backAction;
	private IWorkbenchAction forwardAction;
	

	
	/**
	 * Stays null when the workbench has no intro, which is why fillMenuBar checks it before adding
	 * it to Help.
	 */
	private Action	  introAction;
	
	// file operations: open project, close project, etc.
	private Action fdOpenAction;
	private Action fdDisconnectAction;
	private Action fdDeleteAction;
	private Action fdQueryAction;
	private Action showLogAction;
	private Action commitAction;
	private Action abortAction;
	private Action showOutlineViewAction;
	private Action showErrorLogAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);		
	}

	/**
	 * Every action made here is passed to register, so the advisor disposes of it with the window
	 * and links its action definition id to key bindings.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		// File menu actions (the exit action is in the file menu)
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);
		helpContentsAction = ActionFactory.HELP_CONTENTS.create(window);
		register(helpContentsAction);
		
		// The Welcome action exists only when an intro is configured for the workbench.
		if (window.getWorkbench().getIntroManager().hasIntro())
		{
			introAction = new ShowWelcomeAction("Welcome");
			register(introAction);
		}
		
		// Window menu actions
		newWindowAction = ActionFactory.OPEN_NEW_WINDOW.create(window);
		register(newWindowAction);
		showPreferencesAction = ActionFactory.PREFERENCES.create(window);
		register(showPreferencesAction);
		
		// Navigate menu actions
		backAction = ActionFactory.BACKWARD_HISTORY.create(window);
		register(backAction);
		forwardAction = ActionFactory.FORWARD_HISTORY.create(window);
		register(forwardAction);
		
		// Fd View actions
		showOutlineViewAction = new ShowOutlineAction("Show Outline View", window);
		register(showOutlineViewAction);
		showErrorLogAction = new ShowErrorLogAction("Show Problems View", window);
		register(showErrorLogAction);
		
		
		// File operations actions; all but open start disabled until a project is connected
		fdOpenAction = new FDOpenAction("Open FD", window);
		register(fdOpenAction);
		
		fdDisconnectAction = new FDDisconnectAction("Disconnect FD", window);
		// The cast needs the action class to implement IConnectionListener. FDDisconnectAction
		// does, and its onConnectedToProject enables it for a non-null project and remembers that
		// project for run.
		ConnectionManager.addListener((IConnectionListener) fdDisconnectAction);
		fdDisconnectAction.setEnabled(false);
		register(fdDisconnectAction);

		fdDeleteAction = new FDProjectDeleteAction("Delete FD", window);
		// On each connection callback FDProjectDeleteAction adds itself as a selection listener on
		// the active page. It creates its remove delegate only for a non-null project.
		ConnectionManager.addListener((IConnectionListener) fdDeleteAction);
		fdDeleteAction.setEnabled(false);
		register(fdDeleteAction);
		
		fdQueryAction = new FDQueryAction("Query FD", window);
		ConnectionManager.addListener((IConnectionListener) fdQueryAction);
		fdQueryAction.setEnabled(false);
		register(fdQueryAction);
		
		showLogAction = new ShowLogAction("Open Session Log", window);
		ConnectionManager.addListener((IConnectionListener) showLogAction);
		showLogAction.setEnabled(false);
		register(showLogAction);
		
		commitAction = new SchemaCommitAction("Commit Schema", window);
		// Commit and abort use the connection callback only to find the new project's schema and
		// re-attach to it. Their enabled state changes only through the schema's edit callbacks,
		// so they stay disabled after connecting until edits are reported.
		ConnectionManager.addListener((IConnectionListener) commitAction);
		commitAction.setEnabled(false);
		register(commitAction);
		
		abortAction = new SchemaAbortAction("Abort Schema", window);
		ConnectionManager.addListener((IConnectionListener) abortAction);
		abortAction.setEnabled(false);
		register(abortAction);

	}
	

	/**
	 * The order of the menuBar.add calls is the left-to-right order of the menus: File, Schema,
	 * Navigate, Window, Help, with additions markers placed between them.
	 */
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager("&File",IWorkbenchActionConstants.M_FILE);
		MenuManager helpMenu = new MenuManager("&Help",IWorkbenchActionConstants.M_HELP);
		MenuManager schemaMenu = new MenuManager("&Schema","com.dorvevik.assist.schema.schemaMenu");
		MenuManager windowMenu = new MenuManager("&Window",IWorkbenchActionConstants.M_WINDOW);
		MenuManager navMenu = new MenuManager("&Navigate",IWorkbenchActionConstants.M_NAVIGATE);


		menuBar.add(fileMenu);
		menuBar.add(schemaMenu);
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(navMenu);
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        menuBar.add(windowMenu);
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        menuBar.add(helpMenu);
	    
		
        // File menu
		fileMenu.add(fdOpenAction);
		fileMenu.add(fdDisconnectAction);
		fileMenu.add(fdDeleteAction);
		fileMenu.add(fdQueryAction);
		fileMenu.add(showLogAction);
		// Made fresh here without a title image, not kept in a field and not registered, so the
		// advisor neither disposes of it nor links it to key bindings.
		fileMenu.add(new SelectWorkspaceAction(null));
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);

        // Schema Menu
		schemaMenu.add(commitAction);
		schemaMenu.add(abortAction);
		
		// Window Menu
		windowMenu.add(newWindowAction);
        windowMenu.add(new Separator());
		windowMenu.add(showPreferencesAction);
		windowMenu.add(showOutlineViewAction);
		windowMenu.add(showErrorLogAction);

		// Help Menu
        helpMenu.add(aboutAction);
        helpMenu.add(helpContentsAction);
        // Guards the case where makeActions found no intro and left the field null.
        if (introAction != null) 
        	helpMenu.add(introAction);

        // navigate history actions.
        navMenu.add(backAction);
        navMenu.add(forwardAction);

	}


	/**
	 * Adds one flat tool bar, with text to the right of the images, under the id "main". Its items
	 * are the same action objects as the menu items, so enabling or disabling an action changes
	 * both places.
	 */
	protected void fillCoolBar(ICoolBarManager coolBar) {		
		
		// Tool bar for FD operations
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		ToolBarContributionItem item = new ToolBarContributionItem(toolbar, "main");
		coolBar.add(item);
		toolbar.add(fdOpenAction);
		toolbar.add(fdDisconnectAction);
		toolbar.add(fdDeleteAction);
		toolbar.add(fdQueryAction);
		toolbar.add(showLogAction);
		toolbar.add(new Separator());
		toolbar.add(commitAction);
		toolbar.add(abortAction);
		toolbar.add(new Separator());
		toolbar.add(backAction);
		toolbar.add(forwardAction);
		
	}
}
