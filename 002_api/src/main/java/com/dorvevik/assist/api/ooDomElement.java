/*
 * Element node wrapper that reads and writes attributes by passing its native pointer and the
 * attribute name to native calls. Its private constructor leaves creation to native code, and
 * getNodeType reports ELEMENT_NODE without a native call.
 */
package com.dorvevik.assist.api;

public class ooDomElement extends ooDomNode
{
    private ooDomElement(long cPtr)
	{
		super(cPtr);
	}
	
    public void setAttribute(String name, String value) throws ooAssistApiException
    {
        JNISetAttribute(ptr(), name, value);
    }
    
    public String getAttribute(String name) throws ooAssistApiException
    {
        return JNIGetAttribute(ptr(), name);
    }
    
    public int getNodeType()
    {
		return ooDom.ELEMENT_NODE;
    }
    
    /** Privates */
    
    private native String JNIGetAttribute(long nodePtr, String attributeName) throws ooAssistApiException;
    private native void JNISetAttribute(long nodePtr, String name, String value) throws ooAssistApiException;
    
}
