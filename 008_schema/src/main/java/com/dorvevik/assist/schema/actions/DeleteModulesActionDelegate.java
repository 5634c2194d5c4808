package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.actions.RemoveActionDelegate;

/**
 * The action used to delete modules.
 */
public class DeleteModulesActionDelegate extends RemoveActionDelegate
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
        // "DeleteModulesActionDelegate".
        return MessageUtil.getString("DeleteModulesActionDelegate.operating");
        }

    /**
     * Gets the text use in the confirmation dialog to describe the operation
     * performed by this action.
     * 
     * @return A String containing the operation message.
     */ 
    public String getOperationText()
        {
        return MessageUtil.getString("DeleteModulesActionDelegate.operation");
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
        return MessageUtil.getString("DeleteModulesActionDelegate.type");
        }

    /**
     * Gets the warning text to use in the confirmation dialog to describe the warning
     * consequences of the operation performed by this action.
     * 
     * @return A String containing the warning message.
     */ 
    public String getWarningText()
        {
        // This class does not override getRemovePerformer, so removing modules follows what
        // RemoveActionDelegate itself does.
        return MessageUtil.getString("DeleteModulesActionDelegate.warning");
        }
    }
