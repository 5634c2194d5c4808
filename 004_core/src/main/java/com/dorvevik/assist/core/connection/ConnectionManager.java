/*
 * Keeps a single open FD connection in static state and announces its changes to registered
 * listeners. connect tells listeners a connection is starting, then runs Connecter in the active
 * workbench window. Connecter first closes any open session through Disconnecter.performDisconnect
 * and then starts the API. If the lock server cannot be reached and the user accepts, it starts in
 * standalone mode instead. disconnect asks the user about uncommitted schema changes before
 * running Disconnecter, and both paths end by telling listeners the new project, or null.
 */
package com.dorvevik.assist.core.connection;

import com.dorvevik.assist.api.CleanupUtil;
import com.dorvevik.assist.api.ooAssistApi;
import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;
import com.dorvevik.assist.core.wizards.AbortChangesDialog;
import com.dorvevik.assist.core.wizards.ConnectionWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ConnectionManager 
{
	/**
	 * Shown through AbortChangesDialog in disconnect when the schema has uncommitted changes.
	 */
	private static final String DISCONNECT_FD_PROJECT_WARNING = 
		"You have uncommitted schema changes in the current FD project. \n" +
		"Are you sure you want to disconnect from the current FD projects and lose your changes? ";
	
	/**
	 * Connecter sets this only after the API and CommandProcessor have started. performDisconnect,
	 * a failed connect, disconnect and setCurrentProject clear or replace it.
	 */
	private static FdProject smCurrentProject;
	private static ArrayList<IConnectionListener> smListeners = new ArrayList<IConnectionListener>();
	
	/**
	 * Set to true by the first onConnectedToProject call with a non-null project, and never reset
	 * here.
	 */
	private static boolean smMadeConnection = false; //whether toolkit has ever connected to an FD in a Workbench session

	/**
	 * Runs one connect attempt, in a form the workbench window can run under a progress monitor.
	 */
	static class Connecter implements IRunnableWithProgress
	{
		private FdProject mFdProject;
		
		public Connecter(FdProject fdProject)
		{
			mFdProject = fdProject;			
		}				
		
		public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException
		{
			// Substituting a NullProgressMonitor lets the monitor calls below skip null checks.
			IProgressMonitor monitor = (pm == null) ? new NullProgressMonitor() : pm;
			monitor.beginTask("Connecting to " + mFdProject.getBootFile(), 2);
			
			try
			{				
				// Closes any previous session first, so only one API session is open at a time;
				// this does nothing if no project is current.
				Disconnecter.performDisconnect();
				monitor.worked(1);
				
				// Try to connect
				try
				{
					ooAssistApi.startup(mFdProject.getBootFile(),false);
					mFdProject.setStandalone(false);
				}
				catch (ooAssistApiException e)
				{
					// Stops the half-started API so that the standalone retry, or a later connect,
					// starts from a stopped state.
					ooAssistApi.shutdown();
					// Only this message text offers the standalone fallback; every other startup
					// error is wrapped and rethrown.
					if (e.getMessage().indexOf("Cannot connect to Lock Server")!=-1)
					{
						// Lock server unreachable: offer to connect in standalone mode
						StringBuilder b=new StringBuilder();
						b.append("The following error occurred while creating connection to the selected FD: \n\n");
						b.append(e.getMessage());
						b.append("\n\n\n\n");
						b.append("To connect to the FD in standalone mode, click Finish. Otherwise, click Cancel.");
						ConnectionWizard wiz=new ConnectionWizard(b.toString());
						
						org.eclipse.jface.wizard.WizardDialog dlg=new org.eclipse.jface.wizard.WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),wiz);
						// A WizardDialog returns 0 when the user clicks Finish; any other result,
						// such as Cancel, ends the connect with an error.
						if (dlg.open()!=0)
						{
							throw new InvocationTargetException(CorePlugin.createCoreException("Cannot connect to the Lock Server"));
						}
						else
						{
							try
							{
								// Connect in standalone mode
								ooAssistApi.startup(mFdProject.getBootFile(),true);
								mFdProject.setStandalone(true);
							}
							catch (ooAssistApiException f)
							{
								throw new InvocationTargetException(CorePlugin.createCoreException(f));
							}
						}						
					}
					else
					{
						throw new InvocationTargetException(CorePlugin.createCoreException(e));
					}
				}
				// Command processing starts only once the API is up. Because performDisconnect has
				// already cleared the current project, any failure before this point leaves it
				// null.
				CommandProcessor.startup();
				smCurrentProject = mFdProject;
				monitor.worked(2);
			}
			catch (CoreException e)
			{
				// Failures are wrapped because run may only throw InvocationTargetException;
				// connect unwraps them again.
				throw new InvocationTargetException(e);
			}
			catch (ooAssistApiException e)
			{
				throw new InvocationTargetException(CorePlugin.createCoreException(e));
			}
			finally
			{
				monitor.done();
			}
		}					
	}
	
	/**
	 * Runs the teardown of the current session under a progress monitor.
	 */
	static class Disconnecter implements IRunnableWithProgress
	{
		private FdProject mFdProject;
		
		public Disconnecter(FdProject fdProject)
		{
			mFdProject = fdProject;			
		}				
		
		/**
		 * This method is static so that Connecter can reuse the same teardown. The order is fixed:
		 * the project clears its API state, garbage collection and finalization run before the
		 * cleanup list is processed, then commands are cleared, and the API is shut down last.
		 */
		public static void performDisconnect() throws CoreException, ooAssistApiException
		{
			if (smCurrentProject != null)
			{
				smCurrentProject.clearAssistApiState();
				System.gc();
				System.runFinalization();
				CleanupUtil.processCleanupList();
				CommandProcessor.clear();
				ooAssistApi.shutdown();
				smCurrentProject = null;
			}
		}

		public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException
		{
			IProgressMonitor monitor = (pm == null) ? new NullProgressMonitor() : pm;
			monitor.beginTask("Disconnecting from " + mFdProject.getBootFile(), 1);
			
			try
			{				
				performDisconnect();		
				monitor.worked(1);
			}
			catch (CoreException e)
			{
				throw new InvocationTargetException(e);
			}
			catch (ooAssistApiException e)
			{
				throw new InvocationTargetException(CorePlugin.createCoreException(e));
			}
			finally
			{
				monitor.done();
			}
		}					
	}
	
	/**
	 * Add a connection listener
	 * 
	 * @param listener
	 */
	public static void addListener(IConnectionListener listener)
	{
		smListeners.add(listener);
	}
	
	/**
	 * Connect to FD
	 * 
	 * @param fdProject
	 * @throws CoreException
	 */
	public static void connect(FdProject fdProject) throws CoreException
	{
		try
		{
			// Listeners hear about the attempt before any teardown or startup begins.
			onConnectingToProject(fdProject);
			
			// With fork false the Connecter runs in the UI thread, which the wizard dialog it may
			// open needs. With cancelable false the user cannot stop it.
			getWorkBenchWindow().run(false, false, new Connecter(fdProject));
		}
		catch (InvocationTargetException e)
		{
			// On failure listeners are told null. A CoreException cause is rethrown as it is, and
			// any other cause is wrapped first.
			smCurrentProject = null;
			onConnectedToProject(null);
			if (e.getCause() instanceof CoreException)
				throw (CoreException)e.getCause();
			else
				throw CorePlugin.createCoreException(e.getCause());
		}
		catch (InterruptedException e)
		{
		}
		
		// Also reached if the run was interrupted, since that exception is swallowed above.
		onConnectedToProject(fdProject);
	}
	
	/**
	 * Disconnect from an FD
	 * 
	 * @param fdProject
	 * @return whether the disconnect went ahead
	 */
	public static boolean disconnect(FdProject fdProject)
	{
		boolean success = true;
		// Compares by identity: for any project other than the current one, nothing happens and
		// true is returned.
		if(fdProject == smCurrentProject)
		{		
			SchemaDomComponent schema = null;
			try 
			{
				// The schema is taken as the first child of the project's first child.
				schema = (SchemaDomComponent)fdProject.getChildren(true)[0].getChildren(true)[0];		
				
				//check if current model is attached to the FD
				if(schema != null && schema.haveUncommittedChanges())
				{
					AbortChangesDialog dialog = new AbortChangesDialog(schema, DISCONNECT_FD_PROJECT_WARNING);
					// Any result other than 0 keeps the connection open and makes the method
					// return false.
					if(dialog.open() != 0)
					{
						success = false;
					}			
				}
				
				if(success)
				{
					getWorkBenchWindow().run(false, false, new Disconnecter(fdProject));
					
					// Clears the field and tells listeners null, so that views drop the
					// disconnected project.
					smCurrentProject = null;
					onConnectedToProject(smCurrentProject);
				}
			} 
			catch (CoreException | InvocationTargetException e) 
			{
				// Errors are shown to the user in a dialog and reported as false, not thrown.
				ExceptionHandler.handle(e, getWorkBenchWindow().getShell(), "Disonnection Error", 
						"Error disconnecting from " + fdProject.getBootFile());
				success = false;
			} 
			catch (InterruptedException e) 
			{
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Return the FD project we are currently connected to
	 */
	public static FdProject getCurrentProject()
	{
		return smCurrentProject;
	}
	
	/**
	 * Set the currently connected project. Use this method carefully!
	 * 
	 * @param project
	 */
	
	public static void setCurrentProject(FdProject project)
	{
		// Changes only the field: no listener is notified and the API is neither started nor
		// stopped.
		smCurrentProject = project;
	}
	
	/**
	 *  Return whether toolkit has ever made a connection during workbench
	 *  session
	 * @return - the smMadeConnection
	 */
	public static boolean getMadeConnection() 
	{
		return smMadeConnection;
	}

	/**
	 * Current workbench window
	 */
	public static IWorkbenchWindow getWorkBenchWindow()
	{
		return CorePlugin.getActivePage().getWorkbenchWindow();
	}

	/**
	 * Remove a listener
	 * 
	 * @param listener
	 */
    public static void removeListener(IConnectionListener listener)
	{
		smListeners.remove(listener);
	}
        
	/**
	 * Notify all listeners that we have connected to a project
	 * 
	 * @param fdProject
	 */
	private static void onConnectedToProject(FdProject fdProject)
	{
		// A null project means a disconnect or a failed connect, so the connection flag and the
		// placement-model query are skipped.
		if (fdProject != null)
		{
			if (!smMadeConnection)
			{
				smMadeConnection = true;
			}
			
			//capture if PM exists in the FD
			fdProject.setHavePlacementModel(ooAssistApi.havePlacementModel());
		}
		
		for (IConnectionListener listener : smListeners)
		{
			listener.onConnectedToProject(fdProject);
		}
	}
	
	/**
	 * Notify all listeners that we are connecting to a project
	 * 
	 * @param fdProject
	 */
	private static void onConnectingToProject(FdProject fdProject)
	{
		for (IConnectionListener listener : smListeners)
		{
			listener.onConnectingToProject(fdProject);
		}
	}
}
