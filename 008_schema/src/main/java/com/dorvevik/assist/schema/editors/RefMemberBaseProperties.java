/*
 * Builds the property rows for a reference member: a label for the referenced class with a Select
 * button that opens a class-picking wizard, and a yes/no combo bound to the member's "isShort"
 * attribute. The controls are created in the constructor right after the superclass, so subclasses
 * can append more rows below them. The combo writes its value through CommandProcessor, and
 * refresh reads the member's attributes back into both controls.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.wizards.SelectReferencedClassWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RefMemberBaseProperties extends MemberProperties 
{
    /**
     * Index 0 means "false" and index 1 means "true", both in onSetIsShort and in refresh.
     */
    private static final String[] YES_NO = new String[] {"no","yes"};  //$NON-NLS-1$//$NON-NLS-2$
    
    /*********************************************************************************************************/
    /*
     * Constructor
     */
    
    public RefMemberBaseProperties(Composite parent, ClassEditor classEditor) 
    {
        super(parent, classEditor);
        createContents();
    }

    /*********************************************************************************************************/
    /*
     * Event Handlers
     */ 
    
    protected void onSetIsShort()
    {
        String value = mIsShortCombo.getSelectionIndex() == 0 ? "false" : "true";  //$NON-NLS-1$//$NON-NLS-2$
        try 
        {
            // A command runs only when the stored value differs, so choosing the current value
            // does nothing.
            if(!getMember().getAttribute("isShort").equals(value)) //$NON-NLS-1$
            {
                // evolveIfNecessary runs before the attribute change is executed.
                evolveIfNecessary();
                CommandProcessor.execute(new SetAttributeValueCommand(
                    getMember(), "isShort", value, true, false, false)); //$NON-NLS-1$
            }
        } 
        catch (CoreException e) 
        {
            e.printStackTrace();
            // Re-reads the attributes so the combo shows the stored value again after a failed
            // change.
            refresh();
        }
    }

    protected void onSelectReferencedClass()
    {
        SelectReferencedClassWizard wizard = new SelectReferencedClassWizard();
        // The wizard is given the workbench and the member whose referenced class it sets.
        wizard.init(getClassEditor().getSite().getWorkbenchWindow().getWorkbench(),
                    getMember());
        WizardDialog dialog = 
             new WizardDialog(getClassEditor().getSite().getShell(), wizard);
        // The dialog's return code is not used here.
        dialog.open();
    }

    /*********************************************************************************************************/
    /*
     * Internal Implementation
     */

    /**
     * Creates the Ref Member Properties.
     */
    private void createContents() 
    {
        // The order of these add calls is the order of the rows in the panel.
        addLabel("ReferencedClass"); //$NON-NLS-1$
        mReferencedClassLabel = addValueLabel();        
        mSelectReferencedClassButton = addButton("Select"); //$NON-NLS-1$
        mSelectReferencedClassButton.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent event) 
            {
                onSelectReferencedClass();
            }
        });
        addLabel("IsShort"); //$NON-NLS-1$
        mIsShortCombo = addCombo(YES_NO);
        mIsShortCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) 
            {
                onSetIsShort();
            }
        });
        addSpacer();
        // Called after every control is added.
        prepareScrolling();
    }
	  
    
	@Override
	protected void refresh()
	{
	    super.refresh();
	    
	    String referenced;
	    boolean isNew;
	    boolean isProposed;
	    boolean isShort;
	    
	    // All four attributes are read together; if any read fails, the method returns before any
	    // control is changed.
	    try
        {
	        // Builds the qualified name from the referenced namespace and class name.
	        referenced = NameSpaceUtil.getQualifiedName(
                getMember().getAttribute("referencedShapeNamespace"),  //$NON-NLS-1$
                getMember().getAttribute("referencedShapeName")); //$NON-NLS-1$
	        isNew = getMember().getAttribute("isNew").equals("true"); //$NON-NLS-1$ //$NON-NLS-2$
	        isProposed = getMember().getAttribute("isProposed").equals("true");        //$NON-NLS-1$ //$NON-NLS-2$
	        isShort = getMember().getAttribute("isShort").equals("true");         //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (CoreException e)
        {
            e.printStackTrace();
            return;
        }
	    // An empty result means no class is referenced yet.
	    if (referenced.equals("")) //$NON-NLS-1$
	    {
	        mReferencedClassLabel.setText("Not Set");
	    }
	    else
	    {
	        mReferencedClassLabel.setText(referenced);
	    }
	    // The referenced class can be changed only while the member is both new and proposed.
	    mSelectReferencedClassButton.setEnabled(isNew && isProposed);
	    mIsShortCombo.select(isShort ? 1 : 0);
	}
	    
    /*********************************************************************************************************/
    /*
     * Fields
     */
    
    private Label mReferencedClassLabel;
    private Button mSelectReferencedClassButton;
    protected Combo mIsShortCombo;    
}
