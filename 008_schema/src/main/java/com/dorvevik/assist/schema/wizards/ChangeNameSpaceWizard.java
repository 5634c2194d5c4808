/*
 * Moves every class in the workbench selection into a namespace that the user picks from a list of
 * the module's namespaces. init keeps the whole selection and takes the module to be the
 * grandparent of the first selected class; the page then lists that module's children.
 * performFinish wraps the chosen namespace in a ChangeNameSpaceCommand and runs it through
 * CommandProcessor. The command sets each selected class's namespace attribute to the target's
 * name and then refreshes the module.
 */
package com.dorvevik.assist.schema.wizards;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.Command;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.EvolveUtil;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class ChangeNameSpaceWizard extends Wizard 
{
	public ChangeNameSpaceWizard() {
		super();
	}

	@Override
	public void addPages() {
		super.addPages();
		
		mChangeNameSpaceWizardPage = new ChangeNameSpaceWizardPage(mModule);
		
		addPage(mChangeNameSpaceWizardPage);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection _selection) {
		mSelection = _selection;
		
		// Get the module. The selection is a class selection, so we have
		// to find the grandparent of the class.		
		IDomComponent firstClass = (IDomComponent) _selection.getFirstElement();
		// The chain is class → namespace → module, so the first selected element must sit exactly
		// two levels below its module. The other selected classes are taken to share that module.
		IDomComponent firstClassNameSpace = (IDomComponent) firstClass.getParent();
		mModule = (IDomComponent) firstClassNameSpace.getParent();
		
		setWindowTitle(MessageUtil.getString("ChangeNameSpaceWizard.Title"));
	}
	
	public boolean performFinish() 
	{
		try 
		{
			// The page stays incomplete until a namespace row is selected, so getNameSpace is
			// non-null when Finish is enabled.
			ChangeNameSpaceCommand command = new ChangeNameSpaceCommand(mSelection, mChangeNameSpaceWizardPage.getNameSpace());
			CommandProcessor.execute(command);	
		}
		catch(CoreException e) 
		{
		    String title   = MessageUtil.getString("ChangeNameSpaceWizard.Error.Title");
			final String message = MessageUtil.getString("ChangeNameSpaceWizard.Error.Message");
			ExceptionHandler.handle(e, getShell(), title, message);
			return false;
		}
			
		return true;
	}
	
	/**
	 * This is an inner class, so execute reads the enclosing wizard's mModule as well as its own
	 * selection and namespace.
	 */
	class ChangeNameSpaceCommand extends Command 
	{
		public ChangeNameSpaceCommand(IStructuredSelection sel, IDomComponent _namespace) 
		{
			mSelection = sel;
			mNameSpace = _namespace;
		}

		public String getName() 
		{
			return "Change enclosing namespace";
		}

		public void execute() throws CoreException 
		{
			// This is called before any class attribute is changed.
			mModule.ensureConnected(false);
			
			try
			{
    			// Get the name of the destination namespace
    			String nameSpaceName = mNameSpace.getAttribute("name");
    
    			// Loop through all the selected classes; set their namespace attribute.
    			Iterator itr = mSelection.iterator();
    			// Every selected element is cast to IDomComponent, so the selection must contain
    			// only components.
    			while (itr.hasNext()) 
    			{
    				IDomComponent clazz = (IDomComponent) itr.next();
    				// The class's first child is read at index 0, so each selected class must have
    				// at least one child; the proposed shape obtained from it is not stored.
    				clazz.getDomElement().setAttribute("namespace", nameSpaceName);
    				
    				// Obtain the proposed shape for the class's first child.
    				EvolveUtil.getProposedShape((IDomComponent)clazz.getChildren(true)[0]);
    			}
			}
		    catch (ooAssistApiException e)
		    {
		        // Converting the API error here means a failure partway through the loop skips the
		        // refresh below.
		        throw CorePlugin.createCoreException(e);                
		    }
			
			// The refresh runs once, after all classes have been updated.
			mModule.refresh(true);
		}
		
		private IDomComponent mNameSpace;
		private IStructuredSelection mSelection;
	}

	private IStructuredSelection mSelection;
	private ChangeNameSpaceWizardPage mChangeNameSpaceWizardPage;
	private IDomComponent mModule;
}
