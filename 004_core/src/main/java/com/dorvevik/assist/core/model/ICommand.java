package com.dorvevik.assist.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Command interface implemented by all commands to be managed and executed by the command processor.
 */
public interface ICommand
{
   /**
    * Returns true if the execution of this command should be written to the standard model log, returns false otherwise.
    * @return True if the execution of this command should be written to the standard model log, returns false otherwise.
    */
   public boolean doLog();
   
   /**
    * Executes this command.
    * @throws CoreException
    */
   public void execute() throws CoreException;
   
   /**
    * Returns the name of this command.
    * @return The name of this command.
    */
   public String getName();
   
   /**
    * Returns true if offline should be ignored for executing this command, returns false otherwise.
    * @return True if offline should be ignored for executing this command, returns false otherwise.
    */
   public boolean ignoreOffline();
   
   /**
    * Returns true if the current asist api session must be ended and restarted, returns false otherwise.
    * @return True if the current asist api session must be ended and restarted, returns false otherwise.
    */
   public boolean needsRestart();
   
   /**
    * Returns true if this command needs to nest within an existing update transaction, returns false otherwise.
    * @return True if this command needs to nest within an existing update transaction, returns false otherwise.
    */
   public boolean needsUpdateTransaction();
   
   /**
    * Returns true if this command should be executed in a new assist api session, returns false otherwise.
    * @return True if this command should be executed in a new assist api session, returns false otherwise.
    */
   public boolean newSession();
   
   /**
    * Returns true if this command should be executed outside of an assist api session, returns false otherwise.
    * @return True if this command should be executed outside of an assist api session, returns false otherwise.
    */
   public boolean noTransaction();
}
