/*
 * Splits underscore-joined class names in a module into a dotted namespace and a short class name.
 * selectionChanged resolves a module from the first selected element: a schema gives its first
 * child and a module is used as is. run executes an ExtractNameSpaceCommand through
 * CommandProcessor. That command reads the children of the module's first child and handles each
 * non-internal class whose name contains an underscore. For such a class it sets the namespace
 * attribute on the class's DOM element and renames the class's proposed shape. A CoreException
 * from run is reported in the active part's shell.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ExtractNameSpaceActionDelegate implements IObjectActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    /**
     * Module chosen by the last selection change, and read by the inner command when it executes.
     * It is null for unrecognised elements or unreadable schema children.
     */
    private IDomComponent mModule;
    /**
     * Stored by setActivePart. Only the error path in run uses it, as the source of the dialog's
     * shell.
     */
    private IWorkbenchPart mWorkbenchPart;
    
    
    /**
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction action, IWorkbenchPart targetPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
        /*-----------------------------------------------------------------------------------*/
        {
        mWorkbenchPart = targetPart;
        }
    
    /**
     * @see IActionDelegate#run(IAction action)
     */
    public void run(IAction action)
        /*-----------------------------------------------------------------------------------*/
        {
        // Without a module there is nothing to process, so no command is created.
        if (mModule == null)
            {
            return;
            }
        try
            {
            // The whole extraction is one command, so every class rename runs inside a single
            // CommandProcessor execution.
            ExtractNameSpaceCommand command = new ExtractNameSpaceCommand();
            CommandProcessor.execute(command); 
            }
        catch (CoreException coreException)
            {
            // The error texts come from the ChangeNameSpaceWizard message keys.
            String title = MessageUtil.getString("ChangeNameSpaceWizard.Error.Title");
            String message = MessageUtil.getString("ChangeNameSpaceWizard.Error.Message");
            ExceptionHandler.handle(coreException, mWorkbenchPart.getSite().getShell(), title, message);                    
            }
        }

    /**
     * @see IActionDelegate#selectionChanged(IAction action, ISelection selection)
     */
    public void selectionChanged(IAction action, ISelection selection)
        /*-----------------------------------------------------------------------------------*/
        {
        // A null first element leaves mModule unchanged from the previous selection.
        Object selected = ((IStructuredSelection)selection).getFirstElement();
        if (selected != null)
            {
            // Only "Schema" and "Module" are recognised, by exact toString text. A selected
            // namespace falls to the final branch and clears the module.
            if (selected.toString().equals("Schema"))
                {
                IModelComponent schema = (IModelComponent)selected;
                try
                    {
                    // The schema's first child is taken as the module. A CoreException while
                    // reading it clears the target.
                    mModule = (IDomComponent)(schema.getChildren(true)[0]);
                    }
                catch (CoreException coreException)
                    {
                    mModule = null;
                    }
                }
            else if (selected.toString().equals("Module"))
                {
                mModule = (IDomComponent)selected;
                }
            else
                {
                mModule = null;
                }
            }
        }

    /**
     * Inner command that does the extraction on the outer class's mModule, so it must run after a
     * selection change has set a module.
     */
    class ExtractNameSpaceCommand extends Command
        /*-----------------------------------------------------------------------------------*/
        {
        public String getName()
            /*-----------------------------------------------------------------------------------*/
            {
            // Fixed name returned for this command.
            return "Extract namespaces";
            }
        
        public void execute() throws CoreException
            /*-----------------------------------------------------------------------------------*/
            {
            // The module's connection is ensured before its children are read.
            mModule.ensureConnected(false);
            // Only the children of the module's first child are scanned, so classes held under any
            // other child of the module are not touched.
            Object[] defaultNamespaceClasses = mModule.getChildren(true)[0].getChildren(true);
            
            // Loop through the top level classes.
            for (int i = 0;  i < defaultNamespaceClasses.length; i++)
                {
                // Each child is cast to IDomComponent, which assumes every child of that namespace
                // is a DOM component.
                IDomComponent clazz = (IDomComponent)defaultNamespaceClasses[i];
                
                // Skip any internal classes.
                if (!clazz.getAttribute("isInternal").equals("true"))
                    {
                    // Get the original class name.
                    String composedClassName = clazz.getAttribute("name");

                    // Use it to compute the class name and namespace.
                    String className = extractClassName(composedClassName);
                    // For example, "com_dorvevik_Foo" gives namespace "com.dorvevik" and class "Foo".
                    String nameSpaceName = extractNameSpaceName(composedClassName);

                    // A name with no underscore yields null here, so that class keeps its current
                    // name and namespace.
                    if (nameSpaceName != null) 
                        {
                        // The namespace attribute is written directly on the DOM element, while
                        // the short name is applied to the proposed shape through a separate
                        // SetAttributeValueCommand.
                        try
                            {
                            // Update the class namespace.
                            clazz.getDomElement().setAttribute("namespace", nameSpaceName);
                            
                            // Get the correct shape.
                            IDomComponent latestShape = EvolveUtil.getProposedShape((IDomComponent)clazz.getChildren(true)[0]);

                            // The rename is applied to the proposed version of the class's first
                            // child, not to the class element itself.
                            CommandProcessor.execute(new SetAttributeValueCommand(latestShape, "name", className));
                            }
                        catch (ooAssistApiException e)
                            {
                            // The API exception is wrapped as a CoreException to match execute's
                            // throws clause. It leaves execute at once, so the remaining classes
                            // are not processed.
                            throw CorePlugin.createCoreException(e);
                            }
                        }
                    }
                }
            
            // The module is refreshed once, after the whole loop.
            mModule.refresh(true);
            }
        }
    
    /**
     * Examples: "com_dorvevik_Foo" gives "Foo". "Foo" has no underscore and is returned unchanged. A
     * trailing underscore, as in "Foo_", gives "".
     */
    private static String extractClassName(String className)
        /*-----------------------------------------------------------------------------------*/
        {
        // The class name should be everything after the last underscore.
        int lastUnderscorePos = className.lastIndexOf("_");
        // lastIndexOf returns -1 when there is no underscore.
        if (lastUnderscorePos != -1)
            {
            // With "a_b_C", the last underscore is at index 3, so substring(4) gives "C".
            return className.substring(lastUnderscorePos + 1);
            }
        else
            {
            // With no underscore, the whole name is the class name.
            return className;
            }
        }

    /**
     * Examples: "com_dorvevik_Foo" gives "com.dorvevik". "Foo" gives null. A leading underscore, as in
     * "_Foo", gives "".
     */
    private static String extractNameSpaceName(String className)
        /*-----------------------------------------------------------------------------------*/
        {
        // The namespace is everything before the last underscore, with underscores replaced by dots.
        int lastUnderscorePos = className.lastIndexOf("_");
        // The split point is the last underscore, which keeps this method consistent with
        // extractClassName.
        if (lastUnderscorePos != -1)
            {
            // With "org_x_Bar", the last underscore is at index 5, so the prefix is "org_x".
            String packageName = className.substring(0, lastUnderscorePos);
            // replaceAll treats "_" as a regex, but it has no special meaning there, so every
            // underscore becomes a dot: "org_x" becomes "org.x".
            return packageName.replaceAll("_", ".");
            }
        else
            {
            // null rather than an empty string marks a name with no namespace part, and the
            // command tests for this to skip the class.
            return null;
            }
           
        }

    }
