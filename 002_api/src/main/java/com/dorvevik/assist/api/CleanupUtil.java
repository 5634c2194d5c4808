/*
 * Defers deletion of native DOM nodes. Callers queue a native pointer together with its node name,
 * and a later processCleanupList call passes each queued pointer to ooDomNode.JNIDeleteNode and
 * then empties the queue. Both static methods are synchronized on the class, so queuing from a
 * finalizer thread cannot interleave with a drain on another thread.
 */
package com.dorvevik.assist.api;

import java.util.ArrayList;
import java.util.Iterator;

public class CleanupUtil
{
    private static class CleanupItem
    {
        private String mNodeName;
        private long mNodePtr;

        public CleanupItem(long aPtr, String aNodeName)
        {
            mNodePtr = aPtr;
            mNodeName = aNodeName;
        }

        public void cleanUp()
        {
            try 
            {
                ooDomNode.JNIDeleteNode(mNodePtr);
            }
            catch (ooAssistApiException ex)
            {
                System.err.println("Error cleaning up " + mNodeName + " node with pointer value " + Long.toString(mNodePtr) + ".");
            }
        }
    }
    
    private static ArrayList smCleanupList = new ArrayList();
    
    public static synchronized void addToCleanupList(long anItemPtr, String aNodeName)
    {
        smCleanupList.add(new CleanupItem(anItemPtr, aNodeName));
    }
    
    public static synchronized void processCleanupList()
    {
        Iterator itr =  smCleanupList.iterator();
        while (itr.hasNext())
        {
            CleanupItem cleanupItem = (CleanupItem)itr.next();
            cleanupItem.cleanUp();
        }
        // The list is cleared after the loop whatever happened, so an entry whose delete threw is
        // reported once and then dropped, not kept for the next pass.
        smCleanupList.clear();
    }
}
