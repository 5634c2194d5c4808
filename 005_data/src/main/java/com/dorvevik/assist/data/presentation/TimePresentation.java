/*
 * Shows and edits a time attribute. getValue reads the component's "value" attribute and setValue
 * writes it through a command. getValueType reports the fixed code 7, and the type name comes from
 * the component with argument 1.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class TimePresentation extends AttributePresentation {

  /**
   * @see AttributePresentation#getType(IDomComponent)
   */
  public String getType(IDomComponent component) throws CoreException {
    // The same type-name call and argument as the element presentation, so both show matching type
    // names.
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
    // Returned only when reading "value" threw a CoreException.
    return "";
  }
  
  /**
   * @see AttributePresentation#getValueType(IDomComponent)
   */
  public int getValueType(IDomComponent component) {
    return 7;
  }


  public void setValue(IDomComponent component, String value) throws CoreException
  {
    // The string is written unchanged, through CommandProcessor so that the edit runs as a
    // command.
    CommandProcessor.execute(new SetAttributeValueCommand(component, "value", value));
  }
}
