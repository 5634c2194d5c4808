/*
 * Validates text typed into wizard fields and shows the result on the wizard page. Each verify
 * method returns a WARNING status for empty input, an ERROR status with a localized message for
 * bad input, and otherwise the shared OK status. displayStatus turns such a status into the page's
 * error message or its normal message.
 */
package com.dorvevik.assist.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;

public class Verify
{

    /**
     * Handy method to show a status on a wizard page
     * 
     * @param status
     * @param page
     */
    public static void displayStatus(IStatus status, WizardPage page)
    {
        // An OK status clears both messages, an ERROR sets only the error message, and any other
        // severity, such as WARNING, shows as the normal message.
        if (status.isOK())
        {
            page.setMessage(null);
            page.setErrorMessage(null);
        }
        else if (status.getSeverity() == IStatus.ERROR)
        {
            page.setMessage(null);
            page.setErrorMessage(status.getMessage());
        }
        else
        {
            page.setMessage(null);
            page.setMessage(status.getMessage());
        }
    }

    public static Status verifyFloatString(String valueStr)
    {
        // Empty input is a warning rather than an error, so the page can show a hint without an
        // error message.
        if (valueStr.equals("")) //$NON-NLS-1$
            return new Status(IStatus.WARNING, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("valueEmpty"), null); //$NON-NLS-1$
        try
        {
            // For example, "1.5" passes, while "1,5" throws and yields an ERROR status.
            Float.parseFloat(valueStr);
        }
        catch (RuntimeException e)
        {
            return new Status(IStatus.ERROR, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("InvalidValue"), null); //$NON-NLS-1$
        }
        return smOk;
    }

    public static Status verifyIntString(String valueStr, long minValue, long maxValue)
    {
        if (valueStr.equals("")) //$NON-NLS-1$
            return new Status(IStatus.WARNING, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("valueEmpty"), null); //$NON-NLS-1$
        long value;
        try
        {
            // Parsed as a long before the range check, so with the range 0 to 255 the input "300"
            // gives ValueOutOfRange, while "abc" gives InvalidValue.
            value = Long.parseLong(valueStr);
        }
        catch (RuntimeException e)
        {
            return new Status(IStatus.ERROR, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("InvalidValue"), null); //$NON-NLS-1$
        }
        if (value < minValue || value > maxValue)
            return new Status(IStatus.ERROR, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("ValueOutOfRange"), null); //$NON-NLS-1$
        return smOk;
    }

    public static Status verifySystemName(String systemName, boolean emptyAllowed)
    {
        // When empty input is allowed, "" returns OK at once; otherwise it is a warning.
        if (emptyAllowed == false && systemName.equals("")) //$NON-NLS-1$
            return new Status(IStatus.WARNING, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("SystemNameEmpty"), null); //$NON-NLS-1$
        if (emptyAllowed && systemName.equals("")) //$NON-NLS-1$
            return smOk;
        Matcher matches = smSystemNamePattern.matcher(systemName);
        // matches() needs the whole string to fit the pattern, so "_a1" passes and "1a" or "a-b"
        // fails.
        if (!matches.matches())
        {
            return new Status(IStatus.ERROR, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("InvalidSystemName"), null); //$NON-NLS-1$
        }
        return smOk;
    }

    public static Status verifyCharString(String valueStr, String charType)
    {
        // An unrecognised charType leaves the allowed range at 0 to 0.
        long min = 0x00;
        long max = 0x00;
        if (charType.equals("char")) //$NON-NLS-1$
            max = 0xFF;
        else if (charType.equals("char16")) //$NON-NLS-1$
            max = 0xFFFF;
        else if (charType.equals("char32")) //$NON-NLS-1$
            max = 0x100000000L;

        if (valueStr.equals("")) //$NON-NLS-1$
            return new Status(IStatus.WARNING, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("valueEmpty"), null); //$NON-NLS-1$

        try
        {
            // Input longer than one character is read as a decimal number, and a single character
            // is checked by its code; with "char", "65" and "A" both pass, while "300" fails.
            if (valueStr.length() > 1)
            {
                int intVal = Integer.valueOf(valueStr).intValue();
                if ((min > intVal) || (max < intVal))
                    return new Status(
                        IStatus.ERROR,
                        CorePlugin.PLUGIN_ID,
                        0,
                        MessageUtil.getString("InvalidValue"),
                        null);
            }
            else
            {
                char ch = valueStr.charAt(0);
                if ((min > ch) || (max < ch))
                    return new Status(
                        IStatus.ERROR,
                        CorePlugin.PLUGIN_ID,
                        0,
                        MessageUtil.getString("InvalidValue"),
                        null);
            }
        }
        catch (RuntimeException e)
        {
            return new Status(IStatus.ERROR, CorePlugin.PLUGIN_ID, 0, MessageUtil.getString("InvalidValue"), null); //$NON-NLS-1$
        }
        return smOk;
    }

    public static Status verifyCharString(String valueStr)
    {
    	return verifyCharString(valueStr, "char");
    }
    
    // ------------------------------------------------- Private Data ------
    static Status smOk = new Status(IStatus.OK, CorePlugin.PLUGIN_ID, 0, "", null);

    // Valid C/C++ identifiers
    private static final Pattern smSystemNamePattern = Pattern.compile("^[_a-zA-Z][\\w]*"); //$NON-NLS-1$

}
