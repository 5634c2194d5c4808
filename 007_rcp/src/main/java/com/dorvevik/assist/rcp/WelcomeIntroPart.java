/*
 * Builds the intro page as one wrapping label in a one-column grid and gives that label the focus.
 */
package com.dorvevik.assist.rcp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.IntroPart;

/**
 * The welcome page (Help > Welcome): one page naming the program.
 */
public class WelcomeIntroPart extends IntroPart
{
   /**
    * Set only in createPartControl, so setFocus needs the page to have been built first.
    */
   private Label mLabel;

   public void createPartControl(Composite parent)
   {
      Composite page = new Composite(parent, SWT.NONE);
      page.setLayout(new GridLayout());
      mLabel = new Label(page, SWT.WRAP);
      mLabel.setText("Welcome to Back end, the client for browsing, querying and administering "
            + "an object database federation.\n\nUse File > Open FD to open a federated database by its boot file.");
      // Filling the width and grabbing the spare space gives the label a width, so SWT.WRAP can
      // break the text into lines.
      mLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
   }

   public void setFocus()
   {
      mLabel.setFocus();
   }

   public void standbyStateChanged(boolean standby)
   {
      // The page looks the same in standby.
   }
}
