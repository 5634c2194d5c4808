/*
 * Document node wrapper whose methods pass its own native pointer to native calls that return the
 * root element or a new element wrapper. The private constructor leaves creation to native methods
 * such as JNICreateDocument.
 */
package com.dorvevik.assist.api;

public class ooDomDocument extends ooDomNode
{
	private ooDomDocument(long cPtr)
    {
        super(cPtr);
    }
    
    public ooDomElement getDocumentElement() throws ooAssistApiException
    {
        return JNIGetDocumentElement(ptr());
    }
    
    public ooDomElement createElement(String elementName) throws ooAssistApiException
    {
        return JNICreateElement(ptr(), elementName);
    }
    
    /** Privates */
    
    private native ooDomElement JNICreateElement(long documentPtr, String name) throws ooAssistApiException;
    private native ooDomElement JNIGetDocumentElement(long nodePtr) throws ooAssistApiException;
}
