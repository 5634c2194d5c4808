package com.dorvevik.assist.api;

/**
 * This abstract class is used to receive callbacks from the native layer for
 * items written to the ooAssist log.
 */
public abstract class ooLogListener 
{ 
    /**
     * A handler method to be implemented to capture each log item.
     * @param timeStamp the time stamp of the log item
     * @param label the label of the log item
     * @param text the text of the log item
     */
    public abstract void onLogItem(int timeStamp, String label, String text); 

    /* static setup */

    public static void setListener(ooLogListener l)
    {
        // There is one static listener. Setting a new one replaces the old, and null stops
        // delivery.
        smListener = l;    
    }

    /* statics */    
    
    private static native void JNIRegisterClass();
    
    /**
     * The library must be loaded before JNIRegisterClass, itself a native method, can be bound.
     */
    static //static initializer
    {
        ooAssistApi.init();
        JNIRegisterClass(); //register our callback
    }

    /* use by native code */

    @SuppressWarnings("unused")
    private static void jniOnLogItem(int timeStamp, String label, String text)
    {
        // Log items that arrive while no listener is set are dropped.
        if(smListener != null)
            smListener.onLogItem(timeStamp, label, text);
    }
    
    /* statics */
    
    private static ooLogListener smListener;
    
}
