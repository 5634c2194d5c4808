package com.dorvevik.assist.api.stub;

/**
 * Stand-in for the engine's error reports: a failure with the message the engine shows. The JNI entry points turn it
 * into an ooAssistApiException; the command-line tools print it.
 */
public class FdException extends RuntimeException
{
   public FdException(String message)
   {
      super(message);
   }
}
