/*
 * Shows a yes/no confirmation with a caller-supplied title and message in the title area, parented
 * to the shell active at construction and resizable. Yes is the default button and maps to
 * okPressed, No to cancelPressed, so the return code of open tells the caller which was chosen.
 */
package com.dorvevik.assist.core.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ConfirmDisconnectDialog extends TitleAreaDialog
{
	String mTitle;
	String mMessage;
	
	public ConfirmDisconnectDialog(String title, String message)
	{
	    super(Display.getDefault().getActiveShell());
	    setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);	
	    mTitle = title;
	    mMessage = message;
	}
	
	protected Control createDialogArea(Composite parent)
	{
		setTitle(mTitle);
		setMessage(mMessage);

	    Composite top = (Composite)super.createDialogArea(parent);
	    
	    return null;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
	}
	
	protected void buttonPressed(int buttonId)
	{
		// Any other button id is ignored.
		if (IDialogConstants.YES_ID == buttonId)
		{
			okPressed();
		}
		else if (IDialogConstants.NO_ID == buttonId)
		{
			cancelPressed();
		}
	}
}
