/*
 * Eclipse wizard that collects class shapes from the current selection and generates either C++ (a
 * DDL file plus a source file) or Java files for each one. addPages relies on init having filled
 * mNodes, and picks either an empty-project page or the options page. performFinish runs the inner
 * Generate operation in the wizard container, then stores the chosen project settings and lists
 * any members that could not be generated. Generate reads the output directory, the target
 * language and the overwrite flag from the options page.
 */
package com.dorvevik.assist.codeGen.wizards;

import com.dorvevik.assist.codeGen.NameSpaceUtil;
import com.dorvevik.assist.codeGen.cpp.CppClass;
import com.dorvevik.assist.codeGen.java.JavaClass;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;

public class CodeGenerationWizard extends Wizard
{
  static private final String CPP_PATH = "src";
  static private final String JAVA_PATH = "";

  public CodeGenerationWizard()
  {
    super();
    // Lets the container show a progress area while performFinish runs Generate.
    setNeedsProgressMonitor(true);
  }

  public void addPages()
  {
    super.addPages();
    
    // A selection that yields no shapes gets only a notice page instead of the generation options.
    if(mNodes.isEmpty())
    {
      addPage( new EmptyProjectWizardPage() );
    }
    else
    {
      mCodeGenerationWizardPage = new CodeGenerationWizardPage();
      addPage( mCodeGenerationWizardPage );
    }
  }
 
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    // Clearing first keeps a reused wizard from holding shapes from an earlier selection.
    mNodes.clear();
    try 
    {
      // A schema node (its toString is "Schema") is walked schema, module, namespace, class. It
      // keeps each class that is neither internal nor marked deleted and is not named
      // ooInlineVArray, ooShortInlineVArray or with the ooString_ prefix.
      if (selection.getFirstElement().toString().equals("Schema"))
      {
        IModelComponent schema = (IModelComponent) selection.getFirstElement();
        IModelComponent modules[] = schema.getChildren(true);
        for (int moduleIndex = 0; moduleIndex < modules.length; moduleIndex++)
        {
          IModelComponent module = modules[moduleIndex];
          IModelComponent nameSpaces[] = module.getChildren(true);
          for (int nameSpaceIndex = 0; nameSpaceIndex < nameSpaces.length; nameSpaceIndex++)
          {
            IModelComponent nameSpace = nameSpaces[nameSpaceIndex];
            IModelComponent classes[] = nameSpace.getChildren(true);
            for (int classIndex = 0; classIndex < classes.length; classIndex++)
            {
              IDomComponent clazz = (IDomComponent)classes[classIndex];
              if (clazz.getAttribute("isInternal").equals("false") &&
                  clazz.getAttribute("markedDeleted").equals("false"))
              {
                String name = clazz.getAttribute("name");                
                if (!name.startsWith("ooString_") &&
                    !name.equals("ooInlineVArray") &&
                    !name.equals("ooShortInlineVArray"))
                {
                  // The class's first child is the shape to generate; Generate later treats that
                  // shape's grandparent as its namespace.
                  Object shapes[] = clazz.getChildren(true);
                  mNodes.add(shapes[0]);
                }
              }
            }
          }
        }
      }
      else
      {
        // Any other selection is taken as class nodes, each contributing its first child.
        Iterator itr = selection.iterator();
        while(itr.hasNext())
        {
          IDomComponent clazz = (IDomComponent)itr.next();
          Object shapes[] = clazz.getChildren(true);
          mNodes.add(shapes[0]);
        }
      }
    } 
    catch (CoreException e)
    {
      // A model error is reported but the wizard still opens, with whatever shapes were collected
      // before the failure.
      String title = MessageUtil.getString("Generate.Error.Title");
      String message = MessageUtil.getString("Generate.Error.Message");
      ExceptionHandler.handle(e, getShell(), title, message);
    }

    setWindowTitle(MessageUtil.getString("CodeGenerationWizard.Title"));
  }
  
  public boolean performFinish()
  {
    Generate op = new Generate();
    try 
    {
      // With fork false, Generate runs in the UI thread. Errors it throws arrive wrapped in
      // InvocationTargetException, are shown, and refuse the finish.
      getContainer().run(false, true, op);
    } 
    catch (InvocationTargetException e) 
    {
      // display final error.
      String title = MessageUtil.getString("Generate.Error.Title");
      String message = MessageUtil.getString("Generate.Error.Message");
      ExceptionHandler.handle(e, getShell(), title, message);

      return false;
    } 
    catch (InterruptedException e) 
    {
      return false;
    }

    // Save project location information for later times we need to generate.
    ConnectionManager.getCurrentProject().setLastGeneratedProjectDir(mCodeGenerationWizardPage.getProjectOutputDir());
    ConnectionManager.getCurrentProject().setLastGeneratedProjectName(mCodeGenerationWizardPage.getProjectName());
    ConnectionManager.getCurrentProject().setLastGeneratedProjectType(mCodeGenerationWizardPage.getProjectType());

    // Show which members didn't generate.
    Map<String, String> skipped = op.getSkipped();
    // Only the Java path adds entries, so after a C++ run this dialog never appears.
    if(!skipped.isEmpty())
    {
      SkippedWizard wizard = new SkippedWizard(skipped);
      WizardDialog dialog = new WizardDialog(getShell(), wizard);
      dialog.open();
    }

    return true;
  }

  
  class Generate
    implements IRunnableWithProgress
  {
    public Map<String, String> getSkipped()
    {
      return mSkipped;
    }

    public void run(IProgressMonitor monitor) 
      throws InvocationTargetException, InterruptedException
    {
      // A null-object monitor lets the loop below call monitor methods unconditionally.
      if (monitor == null) 
      {
        monitor = new NullProgressMonitor();
      }
      String taskTitle = MessageUtil.getString("Generate.Task");
      monitor.setTaskName(taskTitle);
      // Each shape takes one unit of this total through its own SubProgressMonitor.
      monitor.beginTask(taskTitle, mNodes.size());

      try
      {
        // Generate the ddl and cpp files from the top level method.
        String ddlPath = mCodeGenerationWizardPage.getProjectOutputDir() + File.separatorChar + "ddlFiles";
        String cppPath = mCodeGenerationWizardPage.getProjectOutputDir() + File.separatorChar + "src";
        // Because JAVA_PATH is empty, an output directory "/out" gives "/out//", and namespace
        // directories are appended right after it.
        String javaPath = mCodeGenerationWizardPage.getProjectOutputDir() + File.separatorChar + JAVA_PATH + File.separatorChar;

        Iterator itr = mNodes.iterator();
        while(itr.hasNext())
        {
          IDomComponent shape = (IDomComponent)itr.next();
          IProgressMonitor codeGenMonitor = new SubProgressMonitor(monitor, 1);
          codeGenMonitor.setTaskName(shape.getAttribute("name"));
          codeGenMonitor.beginTask(shape.getAttribute("name"), 1);

          try
          {
            // Each run writes one language only: C++ writes a DDL file and a source file per
            // shape, while Java writes one file per shape.
            if(mCodeGenerationWizardPage.generateCpp())
            {
              CppClass.createDdlFile(ddlPath, shape, mCodeGenerationWizardPage.overwriteExistingFiles());
              CppClass.createCppFile(cppPath, shape, mCodeGenerationWizardPage.overwriteExistingFiles());
            }
            else
            {
              // Gets the directory structure for a java file.
              IDomComponent nameSpace = (IDomComponent)(shape.getParent().getParent());
              String path = javaPath;
              String nameSpaceName = nameSpace.getAttribute("name");
              // An empty or "Default" namespace writes into the Java root. Otherwise the stored
              // underscores become the package's dots and each dot a directory, e.g. "a_b" gives
              // package "a.b" in "a/b".
              if(!nameSpaceName.equals("") && !nameSpaceName.equals("Default"))
              {
                // replaceAll treats backslashes in its replacement as escapes, so a backslash
                // separator is doubled to come out as a single one.
                String sepChar = Character.toString(File.separatorChar);
                if (sepChar.equals("\\"))
                  sepChar = "\\\\";
                nameSpaceName = nameSpaceName.replace('_', '.');
                path += nameSpaceName.replaceAll("\\.", sepChar);
              }

              // createJavaFile fills this map, which is read only when the call returns false.
              // Each key is then stored with the class's qualified name and a dot in front of it.
              Map<String, String> listOfSkippedMembers = new HashMap<String, String>();
              if(!JavaClass.createJavaFile(path, shape, mCodeGenerationWizardPage.overwriteExistingFiles(), listOfSkippedMembers))
              {              
                // Record the members that were skipped for this class.
                String className = shape.getAttribute("name");
                String qualifiedName = NameSpaceUtil.getJavaQualifiedName(nameSpaceName, className);
                for(Map.Entry<String, String> entry : listOfSkippedMembers.entrySet())
                {
                  mSkipped.put(qualifiedName + "." + entry.getKey(), entry.getValue());
                }
              }
            }
          }
          catch(MalformedURLException e)
          {
            // An I/O error on any shape ends the whole run; the finally block still completes that
            // shape's sub-monitor.
            throw new InvocationTargetException(e);
          }
          catch(IOException e)
          {
            throw new InvocationTargetException(e);
          }
          finally
          {
            codeGenMonitor.done();
          }
        }
      }
      catch(CoreException e)
      {
        // Wrapping attribute-read failures lets performFinish report them through the same error
        // dialog.
        throw new InvocationTargetException(e);
      }
      finally
      {
        monitor.done();
      }
    }

    /**
     * Collects entries across all shapes of one run; performFinish reads it after run returns.
     */
    private Map<String, String> mSkipped = new HashMap<String, String>();
  }


  /**
   * Raw list of shape nodes, filled by init and processed in order by Generate.
   */
  private ArrayList mNodes = new ArrayList();
  private CodeGenerationWizardPage mCodeGenerationWizardPage;
}
