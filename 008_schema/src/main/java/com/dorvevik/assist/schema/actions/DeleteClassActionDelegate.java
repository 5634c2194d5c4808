package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.RemoveChildCommand;
import com.dorvevik.assist.core.wizards.IRemovePerformer;
import com.dorvevik.assist.schema.EvolveUtil;

import org.eclipse.core.runtime.CoreException;

/**
 * Remove action for top-level classes. It supplies the confirmation-dialog texts and a performer
 * that takes each class out of its namespace.
 */
public class DeleteClassActionDelegate extends RemoveActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    //-----------------------------------------------------------------------------------
    // Public interface of RemoveActionDelegate
    //-----------------------------------------------------------------------------------

    /**
     * Gets the text use in the confirmation dialog when this action is executing.
     * 
     * @return A String containing the operating message.
     */ 
    public String getOperatingText()
        {
        // Every dialog text is looked up through MessageUtil under a key starting
        // "DeleteClassesActionDelegate".
        return MessageUtil.getString("DeleteClassesActionDelegate.operating");
        }

    /**
     * Gets the text use in the confirmation dialog to describe the operation
     * performed by this action.
     * 
     * @return A String containing the operation message.
     */ 
    public String getOperationText()
        {
        return MessageUtil.getString("DeleteClassesActionDelegate.operation");
        }

    /**
     * Gets the text use in the confirmation dialog to describe the type
     * of component handled by this action.
     * 
     * @return A Sting containing the type of component handled by this 
     *         performer.
     */ 
    public String getTypeText()
        {
        return MessageUtil.getString("DeleteClassesActionDelegate.type");
        }

    /**
     * Gets the warning text to use in the confirmation dialog to describe the warning
     * consequences of the operation performed by this action.
     * 
     * @return A String containing the warning message.
     */ 
    public String getWarningText()
        {
        return MessageUtil.getString("DeleteClassesActionDelegate.warning");
        }
    
	/**
	 * Get the appropriate remove performer for this remove action.  The remove performer
     * may wish model relationship removal occurring when an object is removed.  For 
     * example, it may wish to execute a delete member 
     * command for all referencing component before removing a domain component.
	 *
	 */ 
    protected IRemovePerformer getRemovePerformer()
        /*-----------------------------------------------------------------------------------*/
        {
        // A fresh performer is returned on each call. It holds no state of its own.
        return new ClassRemovePerformer();
        }
    
	/**
	 * ClassRemovePerformer is a RemovePerformer which will disconnect a top level class from
     * the shape which it defines and remove that shape from the schema.
	 */ 
	class ClassRemovePerformer implements IRemovePerformer
		/*-----------------------------------------------------------------------------------*/
		{ 
        /**
         * @see IRemovePerformer#performRemove(IModelComponent)
         */
        public void performRemove(IModelComponent child) throws CoreException
            /*-----------------------------------------------------------------------------------*/
            {
            // Remove the top level class and its shape from the schema.
            IDomComponent namespace = (IDomComponent)(child.getControllingParent());
            // Both casts are unchecked, so the child must be a DOM class whose controlling parent
            // is a DOM namespace.
            IDomComponent clazz = (IDomComponent)child;
            // The class's first child is taken as its shape. A class with no children throws
            // ArrayIndexOutOfBoundsException before anything is removed.
            IDomComponent shape = EvolveUtil.getProposedShape((IDomComponent)(clazz.getChildren(true)[0]));
            // The removal runs as a command through the command processor, with the namespace as
            // the parent losing the child.
            CommandProcessor.execute(new RemoveChildCommand(namespace, clazz));
            }

        /**
         * @see IRemovePerformer#willRemove(IModelComponent)
         */
        public boolean willRemove(IModelComponent child) throws CoreException
            /*-----------------------------------------------------------------------------------*/
			{
            // Every class offered is accepted for removal. No condition is checked here.
            return true;
			}
		}
}
