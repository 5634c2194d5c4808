package com.dorvevik.assist.core.model;

/**
 * Abstract class defining the common implementations for the ICommand interface
 * methods.
 */
public abstract class Command implements ICommand
{
   /**
    * Subclass defaults: logged, with no session or transaction flag set. CommandProcessor then
    * runs the command in whatever transaction is already open.
    */
   public boolean doLog()
   {
      return true;
   }

   public boolean ignoreOffline()
   {
      return false;
   }

   public boolean needsRestart()
   {
      return false;
   }

   public boolean needsUpdateTransaction()
   {
      return false;
   }

   public boolean newSession()
   {
      return false;
   }

   public boolean noTransaction()
   {
      return false;
   }
}
