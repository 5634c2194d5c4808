/*
 * Java wrapper around a native DOM node pointer and the base of the document, element and text
 * wrappers. Each method forwards mCPointer to a native call. The child and sibling getters first
 * drain CleanupUtil's queue, so native nodes queued by clearApiPointer or finalize are deleted
 * before another wrapper is handed out. A zero mCPointer marks a wrapper that is no longer tied to
 * a native node.
 */
package com.dorvevik.assist.api;

public class ooDomNode
{
    /**
     * Zero means detached: clearApiPointer sets it, and both queuing paths skip a zero pointer.
     */
    private long mCPointer = 0;
    
    protected ooDomNode(long aPointer)
    {
        mCPointer = aPointer;
    }

    /**
     * Static, so CleanupUtil can delete a node with only the stored pointer and no wrapper object.
     */
    public static native void JNIDeleteNode(long aDocumentPtr) throws ooAssistApiException;
    protected long ptr() { return mCPointer; }
    
    public void appendChild(ooDomNode newChild) throws ooAssistApiException
    {
        JNIAppendChild(mCPointer, newChild.ptr());
    }
    
    /**
     * The node name is read through the native pointer before it is zeroed, so this must run while
     * the pointer is still valid; if that read throws, the node is never queued.
     */
    public void clearApiPointer()
    {
        // queue the native node for deletion and detach it from this object
        if (mCPointer != 0)
        {
            try 
            {
                CleanupUtil.addToCleanupList(mCPointer, getNodeName());
            }
            catch (ooAssistApiException e)
            {
                System.out.println("Error adding node to cleanup list: " + Long.toString(mCPointer) + " : " + e.getMessage());
            }
        }
        // Cleared even after a failed enqueue, so a later finalize cannot queue this pointer a
        // second time.
        mCPointer = 0;
    }
    
    /**
     * Runs on the finalizer thread, so it only queues the pointer, and deletion waits for the next
     * call that drains the queue. Any exception, including one from getNodeName, is swallowed and
     * the node is then never queued.
     */
    public void finalize() 
    {
        // add pointer value to list so that the node gets removed on the next pass through
        // the toolkit.
        if (mCPointer != 0)
        {
            try 
            {
                CleanupUtil.addToCleanupList(mCPointer, getNodeName());
            }
            catch (Exception ex){}
        }
    }
    
    public ooDomNode getChild(int index) throws ooAssistApiException
    {
        // Queued deletions run here on the calling thread before the lookup, not in finalize.
        CleanupUtil.processCleanupList();
        return JNIGetChild(mCPointer, index);
    }
    
    public ooDomNode getFirstChild() throws ooAssistApiException
    {
        CleanupUtil.processCleanupList();
        return JNIGetFirstChild(mCPointer);
    }
    
    public ooDomNode getLastChild() throws ooAssistApiException
    {
        CleanupUtil.processCleanupList();
        return JNIGetLastChild(mCPointer);
    }
    
    public ooDomNode getNextSibling() throws ooAssistApiException
    {
        CleanupUtil.processCleanupList();
        return JNIGetNextSibling(mCPointer);
    }

    public String getNodeName() throws ooAssistApiException
    {
        return JNIGetNodeName(mCPointer);
    }
    
    /**
     * The base wrapper returns 0, which matches no ooDom node type; subclasses override this with
     * their own code.
     */
    public int getNodeType()
    {
        return 0;
    }
    
    public String getNodeValue() throws ooAssistApiException
    {
        return JNIGetNodeValue(mCPointer);
    }
    
    public ooDomDocument getOwnerDocument() throws ooAssistApiException
    {
        return JNIGetOwnerDocument(mCPointer);
    }
    
    /**
     * Unlike the child and sibling getters, this method and getOwnerDocument do not drain the
     * cleanup queue.
     */
    public ooDomNode getParentNode() throws ooAssistApiException
    {
        return JNIGetParentNode(mCPointer);
    }
    
    public ooDomNode getPreviousSibling() throws ooAssistApiException
    {
        CleanupUtil.processCleanupList();
        return JNIGetPreviousSibling(mCPointer);
    }

    public boolean hasChildNodes() throws ooAssistApiException
    {
        return JNIHasChildNodes(mCPointer);
    }

    public void insertBefore(ooDomNode newChild, ooDomNode refChild) throws ooAssistApiException
    {
        // A null refChild throws NullPointerException at refChild.ptr() instead of passing a zero
        // pointer.
        JNIInsertBefore(mCPointer, newChild.ptr(), refChild.ptr());
    }
    
    public void removeChild(ooDomNode oldChild) throws ooAssistApiException
    {
        JNIRemoveChild(mCPointer, oldChild.ptr());
    }
    
    public void setNodeValue(String nodeValue) throws ooAssistApiException
    {
        JNISetNodeValue(mCPointer, nodeValue);
    }

    /** Privates */
    
    private native void JNIAppendChild(long nodePtr, long newChildPtr) throws ooAssistApiException;
    private native ooDomNode JNIGetChild(long nodePtr, int index) throws ooAssistApiException;
    private native ooDomNode JNIGetFirstChild(long nodePtr) throws ooAssistApiException;
    private native ooDomNode JNIGetLastChild(long nodePtr) throws ooAssistApiException;
    private native ooDomNode JNIGetNextSibling(long nodePtr) throws ooAssistApiException;
    private native String JNIGetNodeName(long nodePtr) throws ooAssistApiException;
    private native String JNIGetNodeValue(long nodePtr) throws ooAssistApiException;
    private native ooDomDocument JNIGetOwnerDocument(long nodePtr) throws ooAssistApiException;
    private native ooDomNode JNIGetParentNode(long nodePtr) throws ooAssistApiException;
    private native ooDomNode JNIGetPreviousSibling(long nodePtr) throws ooAssistApiException;
    private native boolean JNIHasChildNodes(long nodePtr) throws ooAssistApiException;
    private native void JNIInsertBefore(long nodePtr, long newChildPtr, long refChildPtr) throws ooAssistApiException;
    private native void JNIRemoveChild(long nodePtr, long oldChildPtr) throws ooAssistApiException;
    private native void JNISetNodeValue(long nodePtr, String newValue) throws ooAssistApiException;
}
