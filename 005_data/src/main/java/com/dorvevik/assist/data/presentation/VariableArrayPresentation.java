/*
 * Presents a variable-length array. The type name comes from the element type, the
 * namespace-qualified class and the size. The value is the size, followed by a quoted text preview
 * when the array holds int8 elements. setValue changes the size through a command and then
 * refreshes the component. The text preview skips non-printable codes and stops at the first zero.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class VariableArrayPresentation extends AttributePresentation {
 
  /**
   * @see AttributePresentation#getType(IDomComponent)
   */
  public String getType(IDomComponent component) {
    // These defaults stay in place for any attribute not read before a CoreException, so a type
    // name is still built.
    String baseType = "";
    String referencedClass = "";
    String size = "";
    String nameSpace = "";
    boolean isShort = false;
    try {
      baseType = component.getAttribute("type");
      nameSpace = component.getAttribute("specifiedClassNameSpace");
      referencedClass = component.getAttribute("specifiedClass");
      size = component.getAttribute("size");
      isShort = component.getAttribute("isShort").equals("true");
    } catch (CoreException e) {
      e.printStackTrace();
    }
    // The class is qualified even for basic types, where the result is not used.
    String qualifiedClassName = NameSpaceUtil.getQualifiedName(nameSpace,
      referencedClass);
    // "ref" and "embedded" pick class-based names, and the short flag matters only for "ref". Any
    // other type string is treated as a basic type name.
    if (baseType.equals("ref"))
      return MemberTypeNameUtil.getVArrayOfRefDataTypeName(qualifiedClassName,
        size, isShort);
    else if (baseType.equals("embedded"))
      return MemberTypeNameUtil.getVArrayOfEmbeddedDataTypeName(
        qualifiedClassName, size);
    else
      return MemberTypeNameUtil.getVArrayOfBasicDataTypeName(baseType, size);
  }
  
  public void setValue(IDomComponent component, String value) throws CoreException
  {
    // load the current array elements before changing the size
    component.getChildren(true);

    // The size change goes through a command so that it joins the command history.
    CommandProcessor.execute(
        new SetAttributeValueCommand(component, "size", value,
            true,
            true,
            false)
        );
    // The component is refreshed after the size change so that its state follows the new size.
    component.refresh(false);
  }
  
  /**
   * @see AttributePresentation#getValue(IDomComponent, boolean)
   */
  public String getValue(IDomComponent component, boolean nativeValueOnly) {
    try {
      // With nativeValueOnly set, no preview is built and only the size is returned.
      String textValue = nativeValueOnly ? "" : getTextValue(component);
      if (!textValue.equals(""))
        textValue = " \"" + textValue + '\"';
      // For size "3" and int8 children 65, 66, 0, this gives 3 "AB".
      String retVal = component.getAttribute("size") + textValue;
      return retVal;
    }
    catch (CoreException e) {
    }
    // Reached only after a CoreException.
    return "";
  }
  
  /**
   * @see AttributePresentation#getValueType(IDomComponent)
   */
  public int getValueType(IDomComponent component) {
    return 1;
  }
  
  // Only print ascii letters 32-126, tab,cr,nl
  private static boolean isPrintable(int c) {
    // Tab, newline and carriage return are the only control codes accepted.
    switch (c) {
      case '\t' :
        return true;
      case '\n' :
        return true;
      case '\r' :
        return true;
    }
    // Otherwise only codes 32 to 126 pass.
    return (c > 31) && (c < 127);
  }
  
  private String getTextValue(IDomComponent component) {
    String type = "";
    String value = "";
    try {
      type = component.getAttribute("type");

      // Only int8 arrays produce text, and any other type returns "".
      if (type.equals("int8")) {
        IModelComponent[] children = component.getChildren(true);
        for (int i = 0, length = children.length; i < length; i++) {
          IDomComponent child = (IDomComponent) children[i];
          int intValue = Integer.parseInt(child.getAttribute("intValue"));
          // A zero element ends the text, and later elements are not read.
          if (intValue == 0) {        // end of string
            break;
          }
          else if (isPrintable(intValue)) { // real character, and not a control character such as 0-31
            value += (char)intValue;
          }
          // else skip the character and continue
        }
      }
    }
    catch (CoreException e) {
    }

    // After a CoreException, whatever text was built so far is returned.
    return value;
  }

  
}
