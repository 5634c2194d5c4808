/*
 * Checked exception thrown by the native calls across this package's API.
 */
package com.dorvevik.assist.api;

public class ooAssistApiException extends Exception {

    public ooAssistApiException()
    {
        
    }
    
    public ooAssistApiException(String msg)
    {
        super(msg);
    }
}
