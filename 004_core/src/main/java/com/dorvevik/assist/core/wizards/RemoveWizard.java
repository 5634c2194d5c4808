package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentPresentation;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class RemoveWizard extends Wizard
{
    private String mOperationName;
    private String mOperatingName;
    private String mTypeName;
    private String mWarning;
    private IStructuredSelection mSelection;
    private IRemovePerformer mRemovePerformer;
    private RemoveWizardPage mRemoveWizardPage;

    /**
     * Constructor which defines strings used by the wizard.
     * @param operationName Name of the operation, i.e., "Remove".
     * @param operatingName The operating name of the operation, i.e., "Removing".
     * @param typeName The name of the type of object being removed.
     * @param warning Warning text for the user.
     * @param removePerformer The object that performs the removals.
     */
    public RemoveWizard(String operationName, String operatingName, String typeName, String warning, IRemovePerformer removePerformer)
    {
        mOperationName = operationName;
        mOperatingName = operatingName;
        mTypeName = typeName;
        mWarning = warning;
        mRemovePerformer = removePerformer;
        setNeedsProgressMonitor(true);
    }


    /**
     * Adds the needed pages to the wizard.
     * Called by framework.
     */
    public void addPages()
    {
        super.addPages();
        String windowTitle = mOperationName + " the listed " + mTypeName + "s";
        mRemoveWizardPage = new RemoveWizardPage(mSelection, windowTitle, mWarning, mTypeName);
        addPage(mRemoveWizardPage);
    }


    /**
     * Initializes the wizard with the selection to remove.
     * @param workbench
     * @param selection
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        mSelection = selection;
        setWindowTitle(mOperationName);
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish()
    {
        IRunnableWithProgress op = getRunnable();
        try
        {
            getContainer().run(false, true, op);
        }
        catch (InvocationTargetException e)
        {
            String title = MessageUtil.getString("RemoveWizard.Error.Title");
            String message = MessageUtil.getString("RemoveWizard.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
            return false;
        }
        catch (InterruptedException e)
        {
            return false;
        }
        return true;
    }


    private IRunnableWithProgress getRunnable()
    {
        return new IRunnableWithProgress() 
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                if (monitor == null)
                    monitor = new NullProgressMonitor();
                
                // Begin the (possibly long) task
                monitor.beginTask(mOperatingName, mSelection.size());
                
                try
                {
                    // Perform the remove
                    Iterator<IModelComponent> itr = mSelection.iterator();
                    while (itr.hasNext() && !monitor.isCanceled())
                    {
                        // Let the performer decide whether this component is removed
                        IModelComponent comp = (IModelComponent)itr.next();
                        if (mRemovePerformer.willRemove(comp))
                        {
                            // Get the label so the user understands what's being removed.
                            IModelComponentPresentation presentation = comp.getDefinition().getPresentation();
                            String label = (presentation != null) ? presentation.getLabelText(comp) : "";
                            
                            // Perform remove
                            monitor.subTask(mOperatingName + " " + mTypeName + " " + label);
                            mRemovePerformer.performRemove(comp);
                        }
                        monitor.worked(1);
                    }
                }
                catch (CoreException e)
                {
                    throw new InvocationTargetException(e);
                }
                finally
                {
                    monitor.done();
                }
            }
        };
    }
    
}
