/*
 * Presents a string attribute whose stored text may be hex-encoded, with the component's
 * "hexRepresentation" attribute saying which form the text is in. getValue reads that flag and
 * decodes the text only when it is exactly "true". setValue works the other way: a "--HEX--: "
 * prefix on the input turns the flag on, and its absence turns it off. All writes go through
 * CommandProcessor, and the flag is written before the text.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.core.model.dom.SetTextValueCommand;
import com.dorvevik.assist.core.util.MemberTypeNameUtil;
import com.dorvevik.assist.data.HexUtil;

import org.eclipse.core.runtime.CoreException;

public class StringPresentation extends AttributePresentation {

  /**
   * @see AttributePresentation#getType(IDomComponent)
   */
  public String getType(IDomComponent component) throws CoreException {
    // The type name does not depend on the component, so null is passed.
    return MemberTypeNameUtil.getStringTypeName(null);
  }

  /**
   * @see AttributePresentation#getValue(IDomComponent, boolean)
   */
  public String getValue(IDomComponent component, boolean nativeValueOnly) {
    try {
      // Only the exact string "true" counts as hex; any other attribute value returns the raw
      // text.
      boolean isInHexFormat = component.getAttribute("hexRepresentation").equals("true");
      if (isInHexFormat)
      {
        // Hex formatting is stripped before decoding, so the stored text may carry its display
        // formatting.
        return HexUtil.getStringFromHex(HexUtil.stripHexFormat(component.getText()));
      }
      else
        return component.getText();
    } catch (CoreException e) {
      e.printStackTrace();
    }
    // Reached only when reading the attribute or text threw a CoreException.
    return "";
  }

  /**
   * @see AttributePresentation#getValueType(IDomComponent)
   */
  public int getValueType(IDomComponent component) {
    return 4;
  }

  public void setValue(IDomComponent component, String value) throws CoreException {
    // For "--HEX--: abc", the prefix is cut off, "abc" is stored as the text and the flag becomes
    // "true".
    if (value.startsWith("--HEX--: "))
    {
      value = value.substring("--HEX--: ".length());
      // The command runs only when the flag would change, so an unchanged flag adds no extra
      // command.
      if (!(component.getAttribute("hexRepresentation").equals("true"))) // not already true 
        CommandProcessor.execute(new SetAttributeValueCommand(component, 
                                      "hexRepresentation", "true"));
    }
    else // no hex prefix
    {
      if (!(component.getAttribute("hexRepresentation").equals("false"))) // not already false 
        CommandProcessor.execute(new SetAttributeValueCommand(component, 
                                      "hexRepresentation", "false"));
    }
    // The text is always written, even when only the flag changed.
    CommandProcessor.execute(new SetTextValueCommand(component, value, true, true));
  }

  /* 
   * @see AttributePresentation#supportsHex(IDomComponent)
   */
  public boolean supportsHex(IDomComponent component) { 
    try {
      return component.getAttribute("supportsHex").equals("true");
      
    } catch (CoreException e) {
      e.printStackTrace();
    }
    return false;
    }
}
