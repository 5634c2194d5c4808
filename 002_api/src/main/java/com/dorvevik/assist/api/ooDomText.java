/*
 * Text node wrapper, created only by native code, whose getNodeType reports TEXT_NODE.
 */
package com.dorvevik.assist.api;

public class ooDomText extends ooDomNode
{
    private ooDomText(long cPtr)
	{
		super(cPtr);
	}
	
	public int getNodeType()
	{
		return ooDom.TEXT_NODE;
	}	
}
