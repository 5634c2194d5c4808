package com.dorvevik.assist.core;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Reports an error both to the core plug-in's log and to the user.
 */
public class ExceptionHandler
{
   /**
    * Logs the error and shows it in an error dialog. An InvocationTargetException is unwrapped
    * first, and a CoreException shows its own status.
    */
   public static void handle(Throwable e, Shell shell, String title, String message)
   {
      Throwable target = e;
      if (target instanceof InvocationTargetException
            && ((InvocationTargetException)target).getTargetException() != null)
      {
         target = ((InvocationTargetException)target).getTargetException();
      }
      IStatus status;
      if (target instanceof CoreException)
      {
         status = ((CoreException)target).getStatus();
      }
      else
      {
         String text = target.getMessage() != null ? target.getMessage() : target.toString();
         status = new Status(IStatus.ERROR, CorePlugin.PLUGIN_ID, 0, text, target);
      }
      if (CorePlugin.getDefault() != null)
         CorePlugin.getDefault().getLog().log(status);
      ErrorDialog.openError(shell, title, message, status);
   }
}
