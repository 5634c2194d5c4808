/*
 * Runs a schema editor whose area populate builds as stacked sections: an optional modules
 * section, shown only when the schema plugin's showModules is on, then name spaces, then classes.
 * Selection flows downward. onModuleSelected gives the chosen module to the name-spaces section,
 * and onNameSpaceSelected gives the chosen name space to the classes section. After the first
 * populate, one listener on both the schema and core preference stores rebuilds everything when
 * "showModules" or "language" changes, and dispose removes it from both. selectSubComponent drives
 * the same chain from outside to reveal a module, name space or class.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.editors.ModelComponentEditor;
import com.dorvevik.assist.core.editors.ModelComponentEditorInput;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.schema.SchemaPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the editor for a schema.
 * 
 */
public class SchemaEditor extends ModelComponentEditor {
  /**
   * Parent of every section; populate disposes it and builds a new one on each rebuild.
   */
  private Composite mMainComposite;
  private ClassesSection mClassesSection;
  /**
   * Null whenever modules are hidden, which setFocus, selectSubComponent and populate check for.
   */
  private ModulesSection mModulesSection;
  private NameSpacesSection mNameSpacesSection;
  /**
   * One instance is registered with two preference stores, so dispose must remove this same
   * instance from both.
   */
  private IPropertyChangeListener mPreferenceChangeListener;

  /**
   * Create a Schema Editor.
   * 
   */
  public SchemaEditor() {
    super();
    setEditorTitle(MessageUtil.getString("SchemaEditor.Title"));
    setDescription(MessageUtil.getString("SchemaEditor.Description"));
  }

  /**
   * Set focus to this editor.
   * 
   */
  public void setFocus() {
    // Focus goes to the top-most section that exists.
    if (mModulesSection != null) {
      mModulesSection.setFocus();
    } else if (mNameSpacesSection != null) {
      mNameSpacesSection.setFocus();
    } else {
      mClassesSection.setFocus();
    }
  }

  /**
   * Returns true when the connection mode is read-write.
   * 
   */
  public boolean canEdit() {
    return CorePlugin.isConnectionModeReadWrite();
  }

  public void createPartControl(Composite parent) {
    // populate needs the editor area the superclass creates, so it runs after super; the listener
    // is added even if populate failed.
    super.createPartControl(parent);

    try {
      populate();
    } catch (CoreException iae) {
      handleException(iae);
    }
    addPropertyListener();
  }

  public void dispose() {
    SchemaPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
    CorePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(mPreferenceChangeListener);
    super.dispose();
  }

  public void selectSubComponent(IModelComponent subComponent) {
    IModelComponent module = null;
    IModelComponent theNameSpace = null;
    IModelComponent clazz = null;
    // The kind is taken from toString: a Class walks up two parents to its module and a NameSpace
    // walks up one; any other text leaves all three null.
    if (subComponent.toString().equals("Module")) {
      module = subComponent;
    } else if (subComponent.toString().equals("NameSpace")) {
      theNameSpace = subComponent;
      module = theNameSpace.getParent();
    } else if (subComponent.toString().equals("Class")) {
      clazz = subComponent;
      theNameSpace = clazz.getParent();
      module = theNameSpace.getParent();
    }

    if (mModulesSection != null) {
      mModulesSection.selectModule(module);
      // Module selection runs first because it refills the name spaces that the next step selects
      // from; force is false so the classes section is not forced to reload.
      onModuleSelected(false);
    }

    if (theNameSpace != null && mNameSpacesSection != null) {
      mNameSpacesSection.selectNameSpace(theNameSpace);
      onNameSpaceSelected(false);
    }

    if (clazz != null) {
      mClassesSection.selectClass(clazz);
    }
  }

  protected void handleException(CoreException e) {
    String errorTitle = MessageUtil.getString("SchemaEditor.Error.Title");
    String errorMessage = MessageUtil.getString("SchemaEditor.Error.Message");
    ExceptionHandler.handle(e, getEditorSite().getShell(), errorTitle, errorMessage);
  }

  protected void onModuleSelected(boolean force) {
    ISelection selection = mModulesSection.getSelection();
    // Only the first element of the structured selection is used; an empty selection changes
    // nothing.
    Object obj = ((IStructuredSelection) selection).getFirstElement();
    if (obj != null) {
      if (mNameSpacesSection != null) {
        try {
          mNameSpacesSection.setInput((IDomComponent) obj);
        } catch (CoreException nsException) {
          handleException(nsException);
        }
        // Runs even when setInput failed, after the error has been shown.
        mNameSpacesSection.setInitialNameSpaceSelection();
        onNameSpaceSelected(force);
      } else {
        IModelComponent module = (IModelComponent) obj;
        mClassesSection.setInput(module, force);
      }
    }
  }

  protected void onNameSpaceSelected(boolean force) {
    ISelection selection = mNameSpacesSection.getSelection();
    Object obj = ((IStructuredSelection) selection).getFirstElement();
    if (obj != null) {
      mClassesSection.setInput(obj, force);
    }
  }

  private void addPropertyListener() {
    mPreferenceChangeListener = new IPropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        // Only these two preference keys cause a rebuild; other changes in either store are
        // ignored.
        if (event.getProperty().equals("showModules") || event.getProperty().equals("language")) {
          try {
            populate();
            // Lays the area out again so the newly created composite gets its size.
            getEditorArea().layout(true);
          } catch (CoreException e) {
            handleException(e);
          }
        }
      }
    };
    SchemaPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
    CorePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(mPreferenceChangeListener);
  }


  private void populate() throws CoreException {

    // Dispose current composite and its controls
    if (mMainComposite != null) {
      // Disposing the composite also disposes the section controls; the classes section is
      // replaced below in every case.
      mMainComposite.dispose();
      mModulesSection = null;
      mNameSpacesSection = null;
    }

    // Create main composite and add to it
    mMainComposite = new Composite(getEditorArea(), SWT.NONE);
    mMainComposite.setLayout(new GridLayout());
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    mMainComposite.setLayoutData(gd);

    if (SchemaPlugin.getDefault().showModules()) {
      mModulesSection = new ModulesSection(this);
      mModulesSection.addControls(mMainComposite);
    }

    mNameSpacesSection = new NameSpacesSection(this);
    mNameSpacesSection.addControls(mMainComposite);

    mClassesSection = new ClassesSection(this);
    mClassesSection.addControls(mMainComposite);

    // Attach input
    ModelComponentEditorInput input = (ModelComponentEditorInput) getEditorInput();
    if (SchemaPlugin.getDefault().showModules()) {
      mModulesSection.setInput(input.getModelComponent());
      mModulesSection.setInitialModuleSelection();
      onModuleSelected(true);
      if (CorePlugin.getDefault().javaMode()) {
        mNameSpacesSection.setInitialNameSpaceSelection();
        onNameSpaceSelected(true);
      }
    } else {
      // Without a modules section, the first child of the input component is used as the module
      // that supplies the name spaces.
      IModelComponent[] modules = input.getModelComponent().getChildren(true);
      IModelComponent defaultModule = modules[0];
      mNameSpacesSection.setInput((IDomComponent) defaultModule);
      mNameSpacesSection.setInitialNameSpaceSelection();
      onNameSpaceSelected(true);
    }
  }
}
