/*
 * Clears the embedded class of the selected member by setting its embeddedShapeNumber attribute to
 * "0". The member from the superclass is first swapped for its proposed version through
 * EvolveUtil, and the edit then runs as a command through CommandProcessor. Each step reports its
 * own failure through ExceptionHandler, using title and message keys looked up with MessageUtil.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;

public class ClearEmbeddedClassActionDelegate extends MemberActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    public void run(IAction action)
    /*-----------------------------------------------------------------------------------*/
        { 
        // Get the correct member.
        IDomComponent embedded = getMember();         
        try
            {
            // The edit targets the proposed version of the member rather than the selected one.
            embedded = EvolveUtil.getProposedMember(embedded);      
            }
        catch (CoreException coreException)
            {
            String title = MessageUtil.getString("Evolve.Error.Title");
            String message = MessageUtil.getString("Evolve.Error.Message");
            ExceptionHandler.handle(coreException, getShell(), title, message);
            // If the proposed member cannot be obtained, the error is reported and the action
            // stops, so no attribute is changed.
            return;
            }
        
        try
            {
            // "0" is written as the shape number, which is what this action uses to mean that no
            // embedded class is set.
            CommandProcessor.execute(new SetAttributeValueCommand(embedded, "embeddedShapeNumber", "0", true, false, false));
            }
        catch (CoreException e)                                                  
            {
            // A failing command has its own message keys, separate from the evolve lookup failure
            // above.
            String title = MessageUtil.getString("ClearEmbedded.Error.Title");
            String message = MessageUtil.getString("ClearEmbedded.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
            }
        }
    }
