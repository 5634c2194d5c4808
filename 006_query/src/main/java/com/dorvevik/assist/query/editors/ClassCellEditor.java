/*
 * Cell editor whose dialog lets the user pick a class from the current project's schema. setup
 * records the initial class name. openDialogBox takes the schema to be the first child of the
 * project's first child and opens SelectClassWizard on it. It returns the chosen class only when
 * the dialog ends with OK.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.SchemaDomComponent;
import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.wizards.SelectClassWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class ClassCellEditor extends QueryCellEditor
{
    private String mClassName;
    private String mInitialValue;
    
    public ClassCellEditor(Composite parent) 
    {
        super(parent);
    }

    public void setup (IPredicateElement predicateElement, String attributeExpression, String className)
    {
        super.setup(predicateElement, attributeExpression);
        mInitialValue = className;
    }

    
    protected Object openDialogBox(Control cellEditorWindow) 
    {
        
        IModelComponent fdComponent = ConnectionManager.getCurrentProject();
        SchemaDomComponent schemaDomComponent = null;
        
        try {
            // Assumes that the first child of the first child is a SchemaDomComponent. A
            // CoreException while loading children leaves the schema null; then no wizard opens
            // and null is returned.
            schemaDomComponent = (SchemaDomComponent)fdComponent.getChildren(true)[0].getChildren(true)[0];
        } catch (CoreException e) {
            schemaDomComponent = null;
        }
        if (schemaDomComponent != null) {
            SelectClassWizard selectClassWizard = new SelectClassWizard(schemaDomComponent, mClassName, mInitialValue);
            WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), selectClassWizard);
            if (dialog.open() == Window.OK)
            {
                return selectClassWizard.getSelectedClass();
            }
            
        }

        return null;
    }
    
}
