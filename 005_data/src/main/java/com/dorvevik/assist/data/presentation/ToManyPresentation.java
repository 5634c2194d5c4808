/*
 * Presents a to-many relationship read-only: the type names the "specifiedClass" target and the
 * value is the "size" attribute. No setValue is defined here.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;

import org.eclipse.core.runtime.CoreException;

public class ToManyPresentation extends AttributePresentation {
  /**
   * @see AttributePresentation#getType(IDomComponent)
   */
  public String getType(IDomComponent component) {
    try {
      // The true argument marks the relationship as to-many when building the type name.
      return MemberTypeNameUtil.getRelationshipTypeName(component
          .getAttribute("specifiedClass"), true);
    } catch (CoreException e) {
      e.printStackTrace();
    }
    return "";
  }
  
  /**
   * @see AttributePresentation#getValue(IDomComponent, boolean)
   */
  public String getValue(IDomComponent component, boolean nativeValueOnly) {
    try {
      // The shown value is the stored size, not the related objects themselves.
      return component.getAttribute("size");
    } catch (CoreException e) {
      e.printStackTrace();
    }
    return "";
  }
}
