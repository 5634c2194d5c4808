/*
 * Presents a to-one relationship. The type name comes from the referenced class, and the value
 * shown and edited is the "oid" attribute. setValue ignores empty input, so this path can never
 * clear the reference.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class ToOnePresentation extends AttributePresentation {
  /**
   * @see AttributePresentation#getType(IDomComponent)
   */
  public String getType(IDomComponent component) {
    try {
      String referencedClass = component.getAttribute("class");
      // When "class" is empty, the declared "specifiedClass" is used instead, so a type name can
      // still be shown.
      if (referencedClass.equals(""))
        referencedClass = component.getAttribute("specifiedClass");
      
      // false marks the relationship as to-one, unlike the true used by the to-many presentation.
      return MemberTypeNameUtil.getRelationshipTypeName(referencedClass, false);
    } catch (CoreException e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public void setValue(IDomComponent component, String value) throws CoreException
  {
    // An empty string leaves "oid" untouched instead of writing "".
    if (!value.equals(""))
      CommandProcessor.execute(
          new SetAttributeValueCommand(component, "oid", value,
              true,
              true,
              false)
          );
  }
  
  /**
   * @see AttributePresentation#getValue(IDomComponent, boolean)
   */
  public String getValue(IDomComponent component, boolean nativeValueOnly) {
    try {
      return component.getAttribute("oid");
    } catch (CoreException e) {
      e.printStackTrace();
    }
    // Reached only after a CoreException.
    return "";
  }

  
  /**
   * @see AttributePresentation#getValueType(IDomComponent)
   */
  public int getValueType(IDomComponent component) {
    // Fixed value-type code for this presentation.
    return 5;
  }
}
