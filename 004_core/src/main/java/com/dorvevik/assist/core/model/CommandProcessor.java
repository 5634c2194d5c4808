/*
 * Holds one static assist API session and wraps each command's execute in the transaction handling
 * its flags ask for. Between commands the session sits in a read transaction begun with begin(1,
 * 8). Update commands commit that, run inside begin(2, 0), then commit and reopen a read
 * transaction. mUpdateCommandNestCount lets nested update commands share the outer transaction,
 * which is committed only when the count returns to zero. startup must run first, directly or
 * through a newSession command, because the other paths use mSession without creating it.
 */
package com.dorvevik.assist.core.model;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooSession;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.views.LogViewer;

import org.eclipse.core.runtime.CoreException;

/**
 * Command processor used to manage the assist api session and to process all
 * assist api commands on the managed session.
 */
public class CommandProcessor
{
   private static final String SESSION_NAME = "Assist";

   private static ooSession mSession;
   /**
    * Depth of update commands in progress. Example: an outer update command executes an inner one;
    * the count goes 0 to 1 and the update transaction begins, then to 2, the inner finish drops it
    * to 1 without a commit, and the outer finish drops it to 0 and commits.
    */
   private static int mUpdateCommandNestCount = 0;

   /**
    * Commits any open work before destroying the session, then leaves mSession null.
    */
   public static void clear() throws CoreException
   {
      try
      {
         if (mSession != null)
         {
            mSession.commit();
            mSession.destroy();
            mSession = null;
         }
      }
      catch (ooAssistApiException e)
      {
         throw CorePlugin.createCoreException(e);
      }
   }

   public static void execute(ICommand command) throws CoreException
   {
      try
      {
         if (command.doLog())
         {
            LogViewer.addToLog("Command Start", command.getName());
         }
         if (command.newSession())
         {
            startup();
         }
         if (command.ignoreOffline())
         {
            mSession.setIgnoreOffline(true);
         }

         if (command.needsUpdateTransaction())
         {
            if (mUpdateCommandNestCount == 0)
            {
               beginUpdate();
            }
            mUpdateCommandNestCount++;
         }
         else if (command.noTransaction())
         {
            // noTransaction commands run with the read transaction committed; a new read
            // transaction is begun after they finish.
            commitRead();
         }
         try
         {
            command.execute();
         }
         catch (CoreException | RuntimeException e)
         {
            // A failure inside the command aborts the open transaction, resets the nest count and
            // reopens a read transaction, then rethrows the original exception unchanged.
            abortUpdate();
            throw e;
         }
         if (command.needsUpdateTransaction())
         {
            mUpdateCommandNestCount--;
            if (mUpdateCommandNestCount == 0)
            {
               commitUpdate();
               // Reconnect happens only after the outermost update commits.
               if (command.needsRestart())
               {
                  ConnectionManager.getCurrentProject().reconnect();
               }
            }
         }
         else if (command.noTransaction())
         {
            beginRead();
            if (command.needsRestart())
            {
               ConnectionManager.getCurrentProject().reconnect();
            }
         }
         if (command.doLog())
         {
            LogViewer.addToLog("Command Finish", command.getName());
         }
      }
      catch (ooAssistApiException e)
      {
         LogViewer.addToLog("Command Error", command.getName() + " " + e.getMessage());
         // API exceptions thrown by the transaction calls are logged with the command name and
         // wrapped in a CoreException.
         throw CorePlugin.createCoreException(e);
      }
   }

   public static void startup() throws CoreException
   {
      try
      {
         // Commits and destroys any previous session before a new one is created.
         clear();
         mSession = ooSession.createSession(SESSION_NAME);
         // begin read transaction
         mSession.begin(1, 8);
      }
      catch (ooAssistApiException e)
      {
         throw CorePlugin.createCoreException(e);
      }
   }

   /**
    * Resets the nest count to 0 so that a later update command opens a fresh transaction. A read
    * transaction is begun on both the success and the failure path.
    */
   private static void abortUpdate() throws ooAssistApiException
   {
      mUpdateCommandNestCount = 0;
      try
      {
         mSession.setIgnoreOffline(false);
         mSession.abort();
      }
      catch (ooAssistApiException e)
      {
         // begin read transaction and throw execption
         mSession.begin(1, 8);
         throw e;
      }
      // begin read transaction
      mSession.begin(1, 8);
   }

   private static void beginRead() throws ooAssistApiException
   {
      mSession.begin(1, 8);
   }

   /**
    * Ends the current read transaction before the update transaction is opened; if commit throws,
    * abort is used instead.
    */
   private static void beginUpdate() throws ooAssistApiException
   {
      try
      {
         mSession.commit();
      }
      catch (ooAssistApiException e)
      {
         // already in transaction so abort
         mSession.abort();
      }
      // begin update transaction
      mSession.begin(2, 0);
   }

   private static void commitRead() throws ooAssistApiException
   {
      // commit read transaction
      mSession.setIgnoreOffline(false);
      mSession.commit();
   }

   /**
    * On a failed commit the session is aborted and returned to a read transaction before the
    * exception is rethrown, so later commands still find a transaction open.
    */
   private static void commitUpdate() throws ooAssistApiException
   {
      try
      {
         mSession.setIgnoreOffline(false);
         mSession.commit();
      }
      catch (ooAssistApiException e)
      {
         // abort and start read transaction and throw exception
         mSession.abort();
         mSession.begin(1, 8);
         throw e;
      }
      // begin read transaction
      mSession.begin(1, 8);
   }
}
