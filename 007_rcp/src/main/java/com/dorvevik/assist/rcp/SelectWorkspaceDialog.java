package com.dorvevik.assist.rcp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user choose the workspace folder. The choice is remembered in the configuration area,
 * outside any workspace, and Application uses it from the next start on.
 */
public class SelectWorkspaceDialog extends TitleAreaDialog
{
   private static final String WORKSPACE_FILE = "workspace";

   private final boolean mSwitching;
   private final Image mTitleImage;
   private Text mWorkspaceText;

   /**
    * @param switching true when the running client switches to another workspace
    * @param titleImage the image of the title area, or null
    */
   public SelectWorkspaceDialog(boolean switching, Image titleImage)
   {
      super(Display.getDefault().getActiveShell());
      mSwitching = switching;
      mTitleImage = titleImage;
   }

   /**
    * Returns the workspace folder chosen last, or null when none was chosen yet.
    */
   public static String getLastWorkspace()
   {
      File file = getWorkspaceFile();
      if (!file.isFile())
         return null;
      try
      {
         return Files.readString(file.toPath()).trim();
      }
      catch (IOException e)
      {
         return null;
      }
   }

   /**
    * The file holding the choice, in this plug-in's folder of the configuration area. Reading it
    * does not fix the workspace before Application sets it, as the preference service would, and
    * a clean start (-clean, which wipes the bundles' data areas) keeps it.
    */
   private static File getWorkspaceFile()
   {
      File folder = new File(Platform.getConfigurationLocation().getURL().getFile(), Activator.PLUGIN_ID);
      folder.mkdirs();
      return new File(folder, WORKSPACE_FILE);
   }

   protected void configureShell(Shell shell)
   {
      super.configureShell(shell);
      shell.setText(mSwitching ? "Switch Workspace" : "Select Workspace");
   }

   protected Control createDialogArea(Composite parent)
   {
      Composite area = (Composite) super.createDialogArea(parent);
      setTitle("Workspace");
      setMessage("Choose the folder in which the client keeps its projects and settings.");
      if (mTitleImage != null)
         setTitleImage(mTitleImage);

      Composite row = new Composite(area, SWT.NONE);
      row.setLayout(new GridLayout(3, false));
      row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      new Label(row, SWT.NONE).setText("Workspace:");
      mWorkspaceText = new Text(row, SWT.BORDER);
      mWorkspaceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      // Starts from the last choice, else from the workspace in use.
      String workspace = getLastWorkspace();
      Location instanceLocation = Platform.getInstanceLocation();
      if (workspace == null && instanceLocation.isSet())
         workspace = new File(instanceLocation.getURL().getFile()).getPath();
      if (workspace != null)
         mWorkspaceText.setText(workspace);

      Button browse = new Button(row, SWT.PUSH);
      browse.setText("Browse...");
      browse.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setFilterPath(mWorkspaceText.getText());
            String folder = dialog.open();
            if (folder != null)
               mWorkspaceText.setText(folder);
         }
      });
      return area;
   }

   protected void okPressed()
   {
      String workspace = mWorkspaceText.getText().trim();
      if (workspace.length() == 0)
      {
         setErrorMessage("Enter a workspace folder.");
         return;
      }
      try
      {
         Files.writeString(getWorkspaceFile().toPath(), workspace);
      }
      catch (IOException e)
      {
         setErrorMessage("The workspace choice could not be saved: " + e.getMessage());
         return;
      }
      super.okPressed();
   }
}
