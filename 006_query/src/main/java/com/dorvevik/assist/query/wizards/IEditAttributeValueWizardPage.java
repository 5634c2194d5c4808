/*
 * Contract for pages that edit attribute values, exposing string-keyed operator and value maps
 * plus completion and error reporting.
 */
package com.dorvevik.assist.query.wizards;

import java.util.Map;

public interface IEditAttributeValueWizardPage
{
	public Map<String, String> getAttributeOperators();
	public Map<String, String> getAttributeValues();
    public void setPageComplete(boolean complete);
    public void setErrorMessage(String newMessage);
}
