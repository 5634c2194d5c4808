/*
 * Shows and edits one time element through its "value" attribute, which serves as the display
 * value and is the only thing setValue writes. No getValueType is defined here, so the inherited
 * one applies.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class TimeElementPresentation extends AttributePresentation
{
  public TimeElementPresentation()
  {
    super();
  }
  
  /**
   * @see AttributePresentation#getType(IDomComponent)
   */
  public String getType(IDomComponent component) throws CoreException {
    // The type name is built from the component itself with the fixed argument 1.
    return MemberTypeNameUtil.getTimeTypeName(component, 1);
  }
  
  /**
   * @see AttributePresentation#getValue(IDomComponent, boolean)
   */
  public String getValue(IDomComponent component, boolean nativeValueOnly) {
    try {
      return component.getAttribute("value");
    } catch (CoreException e) {
      e.printStackTrace();
    }
    // Reached only after a CoreException, so the display shows an empty value.
    return "";
  }
  
  public void setValue(IDomComponent component, String value) throws CoreException
  {
    // The new value replaces "value" as given, with no parsing or checking here.
    CommandProcessor.execute(new SetAttributeValueCommand(component, "value", value));
  }
}
