/*
 * Clears the inverse of the selected relationship member by setting its inverseMemberId attribute
 * to "0". The member from the superclass is replaced by its proposed version through EvolveUtil,
 * and the change then runs as a command through CommandProcessor. A failure in either step is
 * reported through ExceptionHandler with its own MessageUtil title and message, and a failed
 * lookup ends the action before any change.
 */
package com.dorvevik.assist.schema.actions;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.EvolveUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;

public class ClearInverseMemberActionDelegate extends MemberActionDelegate
    /*-----------------------------------------------------------------------------------*/
    {
    public void run(IAction action)
    /*-----------------------------------------------------------------------------------*/
        { 
        // Get the correct member.
        IDomComponent relationship = getMember();         
        try
            {
            // The change is made on the proposed version of the relationship, not on the member as
            // selected.
            relationship = EvolveUtil.getProposedMember(relationship);      
            }
        catch (CoreException coreException)
            {
            String title = MessageUtil.getString("Evolve.Error.Title");
            String message = MessageUtil.getString("Evolve.Error.Message");
            ExceptionHandler.handle(coreException, getShell(), title, message);
            // Returning here means a failed lookup never reaches the command, so the attribute is
            // left as it was.
            return;
            }
                
        try
            {
            // "0" is the id written to mark that no inverse member is set.
            CommandProcessor.execute(new SetAttributeValueCommand(relationship, "inverseMemberId", "0", true, false, false));
            }
        catch (CoreException e)                                                  
            {
            // This key pair is used only when the command itself fails.
            String title = MessageUtil.getString("ClearInverseMember.Error.Title");
            String message = MessageUtil.getString("ClearInverseMember.Error.Message");
            ExceptionHandler.handle(e, getShell(), title, message);
            }
        }
    }
