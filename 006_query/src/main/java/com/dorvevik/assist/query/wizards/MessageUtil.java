/*
 * Returns texts from the bundle com.dorvevik.assist.query.wizards.messages, loaded once when the
 * class is loaded. A missing key gives "!key!". format passes the looked-up text to MessageFormat
 * to fill in arguments.
 */
package com.dorvevik.assist.query.wizards;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of this package in its messages.properties.
 */
public class MessageUtil
{
   private static final ResourceBundle RESOURCE_BUNDLE =
         ResourceBundle.getBundle("com.dorvevik.assist.query.wizards.messages");

   public static String getString(String key)
   {
      try
      {
         return RESOURCE_BUNDLE.getString(key);
      }
      catch (MissingResourceException e)
      {
         return '!' + key + '!';
      }
   }

   public static String format(String key, Object[] args)
   {
      // Placeholders such as {0} take args by index, and MessageFormat treats single quotes in the
      // text as quoting. A missing key gives "!key!", which has no placeholders, so args are then
      // ignored.
      return MessageFormat.format(getString(key), args);
   }
}
