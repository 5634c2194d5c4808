package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;
import com.dorvevik.assist.core.wizards.IRemovePerformer;
import com.dorvevik.assist.schema.modelExtensions.NameSpaceRemovePerformer;

/**
 * The action used to delete name spaces.
 */
public class DeleteNameSpacesActionDelegate extends RemoveActionDelegate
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
        // Dialog texts are looked up through MessageUtil under keys starting
        // "DeleteNameSpacesActionDelegate".
        return MessageUtil.getString("DeleteNameSpacesActionDelegate.operating");
        }

    /**
     * Gets the text use in the confirmation dialog to describe the operation
     * performed by this action.
     * 
     * @return A String containing the operation message.
     */ 
    public String getOperationText()
        {
        return MessageUtil.getString("DeleteNameSpacesActionDelegate.operation");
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
        return MessageUtil.getString("DeleteNameSpacesActionDelegate.type");
        }

    /**
     * Gets the warning text to use in the confirmation dialog to describe the warning
     * consequences of the operation performed by this action.
     * 
     * @return A String containing the warning message.
     */ 
    public String getWarningText()
        {
        return MessageUtil.getString("DeleteNameSpacesActionDelegate.warning");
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
        // Namespace removal is handed to NameSpaceRemovePerformer. A new instance is created on
        // every call, so no state carries over between removals.
        return new NameSpaceRemovePerformer();
        }
    }
