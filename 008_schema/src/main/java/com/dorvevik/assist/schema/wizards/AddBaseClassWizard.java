/*
 * Inserts a new BaseShape element into a shape's Bases list, either with no reference base or
 * before a chosen base. init records the insertion point from the selection. addPages hands it to
 * the single page, and performFinish runs the edit through the wizard container. The edit moves to
 * the latest proposed shape, builds the element from the page's choices, executes an insert
 * command, and then dispatches an event on the shape's parent.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.Event;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.InsertChildCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class AddBaseClassWizard extends Wizard
{
    public void addPages()
    {
        super.addPages();

        // The page is built from the fields set by init, so init must run first.
        mAddBaseClassWizardPage = new AddBaseClassWizardPage(mBases, mBeforeBase);

        addPage(mAddBaseClassWizardPage);
    }

    public void init(IWorkbench workbench, IStructuredSelection aSelection)
    {
        // Selecting the Bases node itself leaves no reference base. Selecting a base inserts
        // before it, and its parent becomes the list.
        IDomComponent pos = (IDomComponent)aSelection.getFirstElement();

        if (pos.getNodeName().equals("Bases"))
        {
            mBases = pos;
            mBeforeBase = null;
        }
        else
        {
            mBeforeBase = pos;
            mBases = (IDomComponent)mBeforeBase.getParent();
        }

        setWindowTitle(MessageUtil.getString("AddBaseClassWizard.Title"));
    }

    public boolean performFinish()
    {
        IRunnableWithProgress op = getRunnable();

        try
        {
            // Runs in the UI thread (fork false) and can be cancelled. A CoreException from the
            // edit arrives wrapped in InvocationTargetException.
            getContainer().run(false, true, op);
            return true;
        }
        catch (InvocationTargetException e)
        {
            String title = MessageUtil.getString("AddBaseClassWizard.Error.Title");
            String message = MessageUtil.getString("AddBaseClassWizard.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
            return false;
        }
        catch (InterruptedException e)
        {
            // On cancellation the wizard stays open and no error dialog is shown.
            return false;
        }
    }

    private IRunnableWithProgress getRunnable()
    {
        return new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor)
                throws InvocationTargetException, InterruptedException
            {
                // Substitutes a no-op monitor when none is given, so the calls below need no null
                // checks.
                monitor = monitor != null ? 
                          monitor : new NullProgressMonitor();
                monitor.beginTask(
                    MessageUtil.getString("AddClassWizard.TaskName"), 1);
                try
                {
                    try
                    {
                        // fix the bases' shape to a latest proposed shape
                        IDomComponent proposedShape = EvolveUtil.getProposedShape(
                            (IDomComponent) mBases.getParent());
                        // take the bases from the proposed shape
                        mBases = (IDomComponent)proposedShape.getChildren(true)[0];

                        // set the attribute from the page
                        ooDomElement baseClass = mBases.getDocument()
                            .createElement("BaseShape");
                        // The new element refers to the chosen base only through its shapeNumber
                        // attribute.
                        IDomComponent baseShapeToSet = mAddBaseClassWizardPage.getBaseShape();
                        baseClass.setAttribute("baseShapeNumber", 
                            baseShapeToSet.getAttribute("shapeNumber"));
                        baseClass.setAttribute("visibility", 
                            mAddBaseClassWizardPage.getVisibility());
                        // Only an insertion before an existing base copies a position onto the new
                        // element.
                        if (mBeforeBase != null)
                        {
                            // fix the before base to a latest proposed shape
                            mBeforeBase = EvolveUtil.getInLatestShape(mBeforeBase);

                            // The position is read from the before-base after it has been mapped
                            // into the latest shape.
                            baseClass.setAttribute("position", 
                                mBeforeBase.getAttribute("position"));
                        }

                        // execute the command
                        InsertChildCommand cmd = new InsertChildCommand(
                            mBases, 
                            DomComponentFactory.create(baseClass, 
                                mBases.getFdProject()), 
                            mBeforeBase, true, false);
                        CommandProcessor.execute(cmd);

                        // Set to notify dirty
                        new Event(proposedShape.getParent(), 2).dispatch();
                        monitor.worked(1);
                    }
                    catch (ooAssistApiException e)
                    {
                        // Turns the API exception into a CoreException so the outer catch can wrap
                        // it for the container.
                        throw CorePlugin.createCoreException(e);
                    }
                }
                catch (CoreException e)
                {
                    // performFinish catches this and reports it through ExceptionHandler.
                    throw new InvocationTargetException(e);
                }
                finally
                {
                    // Closes the monitor on both success and failure.
                    monitor.done();
                }
            }
        };
    }

    /**
     * The Bases list that receives the new element. It is reassigned during the run to the
     * proposed shape's first child.
     */
    private IDomComponent       mBases;
    /**
     * The base to insert before, or null for none. It is also remapped to the latest shape during
     * the run.
     */
    private IDomComponent       mBeforeBase;
    private AddBaseClassWizardPage  mAddBaseClassWizardPage;
}
