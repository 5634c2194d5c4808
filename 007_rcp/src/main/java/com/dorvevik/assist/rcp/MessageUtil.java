/*
 * Every lookup goes to one bundle loaded when the class initializes, and getString never lets a
 * missing key throw.
 */
package com.dorvevik.assist.rcp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of this package in its messages.properties.
 */
public class MessageUtil
{
   private static final ResourceBundle RESOURCE_BUNDLE =
         ResourceBundle.getBundle("com.dorvevik.assist.rcp.messages");

   public static String getString(String key)
   {
      try
      {
         return RESOURCE_BUNDLE.getString(key);
      }
      catch (MissingResourceException e)
      {
         // A missing key "Title" shows as "!Title!" on screen.
         return '!' + key + '!';
      }
   }
}
