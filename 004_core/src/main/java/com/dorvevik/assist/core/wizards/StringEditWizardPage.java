package com.dorvevik.assist.core.wizards;

import com.dorvevik.assist.core.util.HexUtil;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Page with a text field and, when hex is supported, a checkbox to edit the value as hex digits.
 * A value with the "--HEX--: " prefix is shown in hex mode without the prefix; getValue adds the
 * prefix back while hex mode is on.
 */
public class StringEditWizardPage extends WizardPage
{
   private static final String HEX_PREFIX = "--HEX--: "; //$NON-NLS-1$

   private boolean mSupportsHex;
   private boolean mSingleLine;
   private int mMaxLen;

   private String mInitialValue;
   private Text mTextEdit;
   private Button mHexRepresentationButton;

   protected StringEditWizardPage(String initialValue, boolean supportsHex, boolean singleLine, int maxLen,
         String title, String description)
   {
      super("StringEditor"); //$NON-NLS-1$
      mInitialValue = initialValue;
      mSupportsHex = supportsHex;
      mSingleLine = singleLine;
      mMaxLen = maxLen;
      setTitle(title);
      setDescription(description);
      // verifyText sets the real state once the text is shown.
      setPageComplete(false);
   }

   public void createControl(Composite parent)
   {
      Composite composite = new Composite(parent, SWT.NONE);
      setControl(composite);
      composite.setLayoutData(new GridData(GridData.FILL_BOTH));
      composite.setLayout(new GridLayout());

      mTextEdit = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
      mTextEdit.setLayoutData(new GridData(mSingleLine ? GridData.FILL_HORIZONTAL : GridData.FILL_BOTH));
      mTextEdit.setFont(new Font(Display.getCurrent(), new FontData("courier new", 10, SWT.NORMAL))); //$NON-NLS-1$
      mTextEdit.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent e)
         {
            setPageComplete(verifyText());
         }
      });

      if (mSupportsHex)
      {
         mHexRepresentationButton = new Button(composite, SWT.CHECK);
         mHexRepresentationButton.setText("Edit as HEX");
         mHexRepresentationButton.addSelectionListener(new SelectionAdapter()
         {
            public void widgetSelected(SelectionEvent event)
            {
               onHexRepresentationSelected();
            }
         });
      }
      showInitialValue();
   }

   /**
    * Replaces the value the page starts from; shown at once when the page already has its control.
    */
   public void setInitialValue(String initialValue)
   {
      mInitialValue = initialValue;
      if (mTextEdit != null)
         showInitialValue();
   }

   public String getValue()
   {
      if (inHexMode())
         return HEX_PREFIX + mTextEdit.getText();
      return mTextEdit.getText();
   }

   protected void onHexRepresentationSelected()
   {
      // Toggling converts the current text between plain and formatted hex; the modify event
      // revalidates it.
      if (mHexRepresentationButton.getSelection())
         mTextEdit.setText(HexUtil.doHexFormat(HexUtil.getHexFromString(mTextEdit.getText())));
      else
         mTextEdit.setText(HexUtil.stripHexFormat(HexUtil.getStringFromHex(mTextEdit.getText())));
   }

   protected boolean verifyText()
   {
      String s = mTextEdit.getText();
      if (inHexMode() && !s.matches("[a-fA-F0-9\n\r]*")) //$NON-NLS-1$
      {
         setErrorMessage("Invalid character(s) for HEX value.");
         return false;
      }
      // A maxLen of 0 turns off both length checks.
      if (mMaxLen != 0)
      {
         if (inHexMode())
         {
            String stripped = HexUtil.stripHexFormat(s);
            // since we want this byte oriented, an odd length is invalid
            if (stripped.length() % 2 != 0)
            {
               setErrorMessage("Invalid length: must have even number of HEX characters.");
               return false;
            }
            else if (stripped.length() > mMaxLen * 2)
            {
               setErrorMessage("Invalid length: " + (mMaxLen * 2) + " max allowable HEX characters.");
               return false;
            }
         }
         else if (s.length() > mMaxLen - 1)
         {
            setErrorMessage("Invalid length: " + (mMaxLen - 1) + " max allowable (allowing for null terminator).");
            return false;
         }
      }
      setErrorMessage(null);
      return true;
   }

   private void showInitialValue()
   {
      String value = mInitialValue;
      if (mHexRepresentationButton != null)
      {
         boolean hex = value.startsWith(HEX_PREFIX);
         if (hex)
            value = value.substring(HEX_PREFIX.length());
         mHexRepresentationButton.setSelection(hex);
      }
      mTextEdit.setText(value);
      mTextEdit.setFocus();
      // Selects all the text so that typing replaces it.
      mTextEdit.setSelection(0, value.length());
   }

   private boolean inHexMode()
   {
      // Always false when hex is unsupported, since the checkbox is then never created.
      return mHexRepresentationButton != null && mHexRepresentationButton.getSelection();
   }
}
