/*
 * Builds a three-column form whose starting values come from the current FD project, and
 * revalidates through handleEvent, the Modify listener, whenever the output folder text changes.
 * The overwrite choice is written back to the current project on each click; the other values are
 * only read back through the getters. The getters read the widgets, so they are usable only after
 * createControl.
 */
package com.dorvevik.assist.codeGen.wizards;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the output folder, the project name and type, the language and whether existing files
 * are overwritten. The fields start with the values last used in the current FD project; the
 * page is complete once an output folder is given.
 */
public class CodeGenerationWizardPage extends WizardPage implements Listener
{
   public CodeGenerationWizardPage()
   {
      super("CodeGeneration");
      setTitle(MessageUtil.getString("CodeGenerationPage.Title"));
      setDescription(MessageUtil.getString("CodeGenerationPage.Description"));
      // Starts incomplete; the check at the end of createControl sets the real state.
      setPageComplete(false);
   }

   public void createControl(Composite parent)
   {
      // A current project is required here; every starting value except the language is read from
      // it.
      FdProject project = ConnectionManager.getCurrentProject();
      Composite composite = new Composite(parent, SWT.NONE);
      setControl(composite);
      // The three columns hold the label, the field and the Browse button; the other rows span the
      // last two.
      composite.setLayout(new GridLayout(3, false));

      new Label(composite, SWT.NONE).setText(MessageUtil.getString("CodeGenerationPage.OutputDir"));
      mOutputDirText = new Text(composite, SWT.SINGLE | SWT.BORDER);
      mOutputDirText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      mOutputDirText.setText(project.getLastGeneratedProjectDir());
      // The listener is added after the initial setText, so filling in the stored folder sends no
      // event and cannot show an error.
      mOutputDirText.addListener(SWT.Modify, this);
      Button browseButton = new Button(composite, SWT.PUSH);
      browseButton.setText(MessageUtil.getString("CodeGenerationPage.Browse"));
      browseButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setMessage(MessageUtil.getString("CodeGenerationPage.BrowseMessage"));
            dialog.setFilterPath(getProjectOutputDir());
            // Choosing a folder sets the text, which fires the Modify listener and revalidates the
            // page.
            String directory = dialog.open();
            // Cancel returns null and keeps the folder typed so far.
            if (directory != null)
               mOutputDirText.setText(directory);
         }
      });

      new Label(composite, SWT.NONE).setText(MessageUtil.getString("CodeGenerationPage.ProjectName"));
      mProjectNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
      mProjectNameText.setLayoutData(spanTwo());
      // The project name is not checked and may stay empty.
      mProjectNameText.setText(project.getLastGeneratedProjectName());

      // The item index is the FdProject project-type constant, NO_PROJECT to MAKE_FILE_PROJECT.
      new Label(composite, SWT.NONE).setText(MessageUtil.getString("CodeGenerationPage.ProjectType"));
      mProjectTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
      for (int type = FdProject.NO_PROJECT; type <= FdProject.MAKE_FILE_PROJECT; type++)
         mProjectTypeCombo.add(MessageUtil.getString("CodeGenerationPage.ProjectType." + type));
      mProjectTypeCombo.setLayoutData(spanTwo());
      // Combo.select ignores an index outside the list and leaves nothing selected; getProjectType
      // then returns -1.
      mProjectTypeCombo.select(project.getLastGeneratedProjectType());

      Group languageGroup = new Group(composite, SWT.NONE);
      languageGroup.setText(MessageUtil.getString("CodeGenerationPage.Language"));
      languageGroup.setLayout(new GridLayout());
      GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
      groupData.horizontalSpan = 3;
      languageGroup.setLayoutData(groupData);
      mCppButton = new Button(languageGroup, SWT.RADIO);
      mCppButton.setText(MessageUtil.getString("CodeGenerationPage.Cpp"));
      // C++ is selected on every opening; the language is not restored from the project. The Java
      // radio needs no field, since the two radios in the group exclude each other.
      mCppButton.setSelection(true);
      new Button(languageGroup, SWT.RADIO).setText(MessageUtil.getString("CodeGenerationPage.Java"));

      mOverwriteButton = new Button(composite, SWT.CHECK);
      mOverwriteButton.setText(MessageUtil.getString("CodeGenerationPage.Overwrite"));
      mOverwriteButton.setSelection(project.getLastGeneratedFileOverwrite());
      mOverwriteButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            // Reads the current project again at click time and saves the choice at once, so it
            // persists even if the wizard is cancelled.
            ConnectionManager.getCurrentProject().setLastGeneratedFileOverwrite(Boolean.valueOf(overwriteExistingFiles()));
         }
      });

      // A null event marks the first check, so a stored empty folder leaves the page incomplete
      // without an error message.
      handleEvent(null);
   }

   /**
    * Checks the output folder after each change. The first check, with no event, only sets the
    * page state, so an empty page opens without an error.
    */
   public void handleEvent(Event event)
   {
      // Only emptiness is checked, after trimming. A text of three spaces counts as empty and
      // gives the NoOutputDir error once typed, while a folder that does not exist still completes
      // the page.
      boolean complete = getProjectOutputDir().length() > 0;
      setErrorMessage(complete || event == null ? null : MessageUtil.getString("CodeGenerationPage.NoOutputDir"));
      setPageComplete(complete);
   }

   public String getProjectOutputDir()
   {
      return mOutputDirText.getText().trim();
   }

   public String getProjectName()
   {
      return mProjectNameText.getText().trim();
   }

   public int getProjectType()
   {
      // The index is returned unchanged and equals the chosen project-type constant.
      return mProjectTypeCombo.getSelectionIndex();
   }

   /**
    * True for C++ DDL and source files, false for Java files.
    */
   public boolean generateCpp()
   {
      return mCppButton.getSelection();
   }

   public boolean overwriteExistingFiles()
   {
      return mOverwriteButton.getSelection();
   }

   private GridData spanTwo()
   {
      // Fills the two columns to the right of a label in the three-column grid.
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 2;
      return data;
   }

   private Text mOutputDirText;
   private Text mProjectNameText;
   private Combo mProjectTypeCombo;
   private Button mCppButton;
   private Button mOverwriteButton;
}
