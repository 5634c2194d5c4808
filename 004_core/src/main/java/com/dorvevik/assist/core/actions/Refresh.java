/*
 * Refreshes one model component inside the workbench window's progress service and shows a dialog
 * when it fails. performRefresh does nothing for a null component; otherwise it runs the runnable
 * from getRunnable. That runnable ensures the component is connected, calls
 * CommandProcessor.startup if the flag is set, refreshes, and then calls onPostRefresh. Each
 * CoreException is wrapped in an InvocationTargetException so performRefresh can report it.
 */
package com.dorvevik.assist.core.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Responsible for performing a refresh operation for
 * a given {@link IModelComponent} selection in the
 * Assist.
 *
 */
public class Refresh
{
	private IModelComponent mToBeRefreshed;
	private IWorkbenchPart mWorkbenchPart;
	/**
	 * When true, CommandProcessor.startup runs after connecting and before the refresh.
	 */
	private boolean mRefreshTransactions;

	/**
	 * Constructor.
	 * @param workbenchPart the current {@link IWorkbenchPart}.
	 * @param toBeRefreshed the given {@link IModelComponent}.
	 * @param refreshTransactions flag to refresh transactions.
	 */
	public Refresh(
		IWorkbenchPart workbenchPart, IModelComponent toBeRefreshed, boolean refreshTransactions)
	{
		mWorkbenchPart = workbenchPart;
		mToBeRefreshed = toBeRefreshed;
		mRefreshTransactions = refreshTransactions;
	}
	
	/**
	 * Perform the refresh operation.
	 */
	public void performRefresh()
	{
		if(mToBeRefreshed == null)
		{
			return;
		}
		
		IWorkbenchWindow workbenchWindow =
			mWorkbenchPart.getSite().getWorkbenchWindow();

		try
		{
			// The first false keeps the runnable on the calling UI thread, and the second makes it
			// non-cancelable.
			workbenchWindow.run(false, false, getRunnable());
		}
		catch(InvocationTargetException ite)
		{
			String errorTitle =
				MessageUtil.getString("Refresh.Error.Title");
			
			String errorMessage =
				MessageUtil.getString("Refresh.Error.Message");
				
			ExceptionHandler.handle(
				ite,
				workbenchWindow.getShell(),
				errorTitle,
				errorMessage);
		}
		catch(InterruptedException ie)
		{
			// no-op
		}
	}
	
	private IRunnableWithProgress getRunnable()
	{
		return new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException
			{  
				IProgressMonitor progressMonitor = monitor ;
				
				// A NullProgressMonitor is used when no monitor is passed, so the progress calls
				// below need no null checks.
				if(progressMonitor == null) {
					progressMonitor = new NullProgressMonitor() ;
				}
				
				String taskTitle = MessageUtil.getString("Refresh.Task");
				// Two units: one after connecting and the optional startup, one after refresh and
				// onPostRefresh.
				progressMonitor.beginTask(taskTitle, 2) ;
					
				try
				{
					// A CoreException here skips the refresh and reaches the outer catch.
					mToBeRefreshed.ensureConnected(true);
					
					if(mRefreshTransactions)
					{
						CommandProcessor.startup();
					}
					
					progressMonitor.worked(1) ;
					
					try
					{
						// A failing refresh skips onPostRefresh and comes back wrapped to
						// performRefresh, which shows the error dialog.
						mToBeRefreshed.refresh(true);
					}
					catch(CoreException refreshEx)
					{
						throw new InvocationTargetException(refreshEx);
					}
					
					mToBeRefreshed.onPostRefresh();
					
					progressMonitor.worked(1) ;
				}
				catch(CoreException coreEx)
				{
					throw new InvocationTargetException(coreEx);
				}
				finally
				{
					// done runs on success and on every thrown exception, so the task is always
					// closed.
					progressMonitor.done();
				}
			}
		};
	}
}
