package com.dorvevik.assist.core.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponentPresentation;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * An {@link IObjectActionDelegate} responsible for setting
 * the specified DOM attribute on the current selection of
 * {@link IDomComponent}s.
 * 
 *
 */
public class SetAttributeActionDelegate
	implements IObjectActionDelegate
{
	private String mAttribute;
	/**
	 * Passed unchanged as the last argument of each SetAttributeValueCommand.
	 */
	private boolean mIgnoreOffline;
	private IStructuredSelection mSelection;
	private String mValue;
	private IWorkbenchPart mWorkbenchPart;
	
	/**
	 * Constructor.
	 * @param attribute the attribute to set.
	 * @param value the value of the attribute to set.
	 * @param ignoreOffline flag passed on to the set-attribute command.
	 */
	public SetAttributeActionDelegate(
		String attribute,
		String value,
		boolean ignoreOffline)
	{
		mAttribute = attribute;
		mValue = value;
		mIgnoreOffline = ignoreOffline;
	}
	
	/**
	 * Returns a error message.
	 * @return a error message.
	 */
	public String getErrorMessage()
	{
		return MessageUtil.getString("SetAttributeActionDelegate.Error.message");
	}
	
	/**
	 * Returns a error title.
	 * @return a error title.
	 */
	public String getErrorTitle()
	{
		return MessageUtil.getString("SetAttributeActionDelegate.Error.title");
	}

	/**
	 * Returns an operation text.
	 * @param domComponent the current {@link IDomComponent}.
	 * @return a {@link String} containing an operation text.
	 */
	public String getOperationText(IDomComponent domComponent)
	{
		String op = MessageUtil.getString("SetAttributeActionDelegate.operation");
		IModelComponentPresentation presentation =
			domComponent.getDefinition().getPresentation();
			
		// The sub-task label joins three parts with single spaces. For example, an operation text
		// "A", a component string "B" and a label "C" give "A B C".
		return op + " " +
			domComponent.toString() + " " + presentation.getLabelText(domComponent);
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		IWorkbenchWindow workbenchWindow =
			mWorkbenchPart.getSite().getWorkbenchWindow();

		try
		{
			// With fork and cancelable both false, this runs in the UI thread and cannot be
			// cancelled. A CoreException from any command comes back wrapped in
			// InvocationTargetException and is shown in one error dialog.
			workbenchWindow.run(false, false, getRunnable());
		}
		catch(InvocationTargetException ite)
		{
			ExceptionHandler.handle(
				ite,
				workbenchWindow.getShell(),
				getErrorTitle(),
				getErrorMessage());
		}
		catch(InterruptedException ie)
		{
			// no-op
		}
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		mSelection = (IStructuredSelection)selection;
	}

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		mWorkbenchPart = targetPart;
	}
	
	private IRunnableWithProgress getRunnable()
	{
		return new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException
			{  
				IProgressMonitor progressMonitor = monitor ;
				
				if(progressMonitor == null) {
					progressMonitor = new NullProgressMonitor() ;
				}
				
				// There is one unit of work per selected element. With an empty selection the task
				// has zero work and the loop does nothing.
				progressMonitor.beginTask("", mSelection.size());
				
				try
				{
					Iterator itr = mSelection.iterator();
					
					while(itr.hasNext())
					{
						// Every selected element must be an IDomComponent, because the cast
						// applies to each one.
						IDomComponent domComponent = (IDomComponent)itr.next();

						progressMonitor.subTask(getOperationText(domComponent));
						
						// Commands run one at a time in selection order. The first CoreException
						// ends the loop, so later elements are not processed.
						CommandProcessor.execute(
							new SetAttributeValueCommand(
								domComponent,
								mAttribute,
								mValue,
								true,
								true,
								mIgnoreOffline));
								
						progressMonitor.worked(1);
					}
				}
				catch(CoreException coreEx)
				{
					throw new InvocationTargetException(coreEx);
				}
				finally
				{
					// Runs on both success and failure, so the task is always closed.
					progressMonitor.done();
				}
			}
		};
	}
}
