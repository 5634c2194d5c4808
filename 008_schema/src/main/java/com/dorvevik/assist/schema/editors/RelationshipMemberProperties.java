/*
 * Shows and edits a relationship member's attributes in a scrolling property panel. The
 * constructor builds label rows with inherited helpers and wires each combo to an onSet handler
 * and the Select button to a wizard. Each onSet handler turns the chosen item into an attribute
 * value and compares it with the member's stored value. Only when they differ does it call
 * evolveIfNecessary and then run a SetAttributeValueCommand through CommandProcessor. refresh
 * reads every attribute back into the widgets and their enabled states, and a failed set ends in
 * refresh so the widgets show the stored values again.
 */
package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.ExceptionHandler;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;
import com.dorvevik.assist.schema.wizards.SelectInverseMemberWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class is the panel for displaying and editing the properties of a relationship member.
 */
public class RelationshipMemberProperties extends RefMemberBaseProperties {
  // Attribute name constants
  private static final String IS_BIDIRECTIONAL_ATTR = "isBidirectional";
  private static final String INVERSE_IS_TOMANY_ATTR = "inverseIsToMany";
  private static final String INVERSE_MEMBER_NAME_ATTR = "inverseMemberName";
  private static final String IS_INLINE_ATTR = "isInline";
  private static final String IS_TO_MANY_ATTR = "isToMany";
  
  private static final String COPY_POLICY_ATTR = "copyPolicy";
  private static final String VERSION_POLICY_ATTR = "versionPolicy";
  private static final String PROPAGATE_LOCKS_ATTR = "propagateLocks";
  private static final String PROPAGATE_DELETE_ATTR = "propagateDelete";

  // Attribute value constants
  private static final String[] YES_NO = { "no", "yes" };
  /**
   * Items are stored verbatim as attribute values, and refresh finds the stored text again in this
   * same array, so the combo items and the array must stay identical.
   */
  private static final String[] COPY_POLICY = { "copy", "drop", "move" };
  /**
   * Like COPY_POLICY, the item text is the stored value; "none" sits at index 0 here only.
   */
  private static final String[] VERSION_POLICY = { "none", "copy", "drop", "move" };

  private Label mIsBidirectionalLabel;
  private Label mInverseMemberLabel;
  private Label mInverseIsToManyLabel;
  private Combo mIsToManyCombo;
  private Combo mIsInlineCombo;

  private Combo mCopyPolicyCombo;
  private Combo mVersionPolicyCombo;
  private Combo mPropagateLocksCombo;
  private Combo mPropagateDeleteCombo;
  private Button mSelectInverseMemberButton;

  public RelationshipMemberProperties(Composite parent, ClassEditor classEditor) {
    super(parent, classEditor);

    // setup up the panel here
    addLabel("IsInline");
    mIsInlineCombo = addCombo(YES_NO);
    addSpacer();

    addLabel("IsToMany");
    mIsToManyCombo = addCombo(YES_NO);
    addSpacer();
    addLabel("CopyPolicy");
    mCopyPolicyCombo = addCombo(COPY_POLICY);
    addSpacer();
    addLabel("VersionPolicy");
    mVersionPolicyCombo = addCombo(VERSION_POLICY);
    addSpacer();

    addLabel("PropagateLocks");
    mPropagateLocksCombo = addCombo(YES_NO);
    addSpacer();
    addLabel("PropagateDelete");
    mPropagateDeleteCombo = addCombo(YES_NO);
    addSpacer();
    addLabel("InverseMember");
    mInverseMemberLabel = addValueLabel();
    mSelectInverseMemberButton = addButton("Select");

    addLabel("IsBidirectional");
    mIsBidirectionalLabel = addValueLabel();
    addSpacer();
    addLabel("InverseIsToMany");
    mInverseIsToManyLabel = addValueLabel();
    addSpacer();

    prepareScrolling();
    
    // Add listeners
    mIsInlineCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        onSetIsInline();
      }
    });
    mIsToManyCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        onSetIsToMany();
      }
    });
    mCopyPolicyCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        onSetCopyPolicy();
      }
    });
    mVersionPolicyCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        onSetVersionPolicy();
      }
    });
    mPropagateLocksCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        onSetPropagateLocks();
      }
    });
    mPropagateDeleteCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        onSetPropagateDelete();
      }
    });
    mSelectInverseMemberButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent se) {
        onSelectInverseMember();
      }
    });
    addSpacer();
    addSpacer();
    addSpacer();
    showCodeGenProperties();
  }

	/**
	 * Hands the current member and the workbench to the inverse-member wizard and opens it in a
	 * dialog on the editor's shell; the dialog's return code is not used here.
	 */
	protected void onSelectInverseMember() {
		SelectInverseMemberWizard wizard = new SelectInverseMemberWizard();
		wizard.init(getClassEditor().getSite().getWorkbenchWindow()
				.getWorkbench(), getMember());
		WizardDialog dialog = new WizardDialog(getClassEditor().getSite()
				.getShell(), wizard);
		dialog.open();
	}

	/**
	 * Stores the selected item's own text, so choosing "drop" while the attribute holds "copy"
	 * writes "drop"; choosing the value already stored does nothing.
	 */
	protected void onSetCopyPolicy() {
  	String value = mCopyPolicyCombo.getItem(mCopyPolicyCombo.getSelectionIndex());
    try {
      if (!getMember().getAttribute(COPY_POLICY_ATTR).equals(value)) {
        // evolveIfNecessary runs only after a real difference is found and always before the
        // command, so reselecting the current value never triggers it.
        evolveIfNecessary();
        CommandProcessor.execute(new SetAttributeValueCommand(getMember(), COPY_POLICY_ATTR, value, true, false, false));
      }
    } catch (CoreException e) {
    	onSetFailed(e);
	}
	}

	/**
	 * Index 0 ("no") becomes "false" and index 1 ("yes") becomes "true"; the comparison is on
	 * these exact strings.
	 */
	protected void onSetIsInline() {
  	String value = (mIsInlineCombo.getSelectionIndex() == 0) ? "false" : "true";
    try {
      if (!getMember().getAttribute(IS_INLINE_ATTR).equals(value)) {
        evolveIfNecessary();
        CommandProcessor.execute(new SetAttributeValueCommand(getMember(), IS_INLINE_ATTR, value, true, false, false));
      }
    } catch (CoreException e) {
    	onSetFailed(e);
	}
	}

  /**
   * Same yes/no mapping as onSetIsInline, applied to the to-many attribute.
   */
  protected void onSetIsToMany() {
    String value = (mIsToManyCombo.getSelectionIndex() == 0) ? "false" : "true";
    try {
      if (!getMember().getAttribute(IS_TO_MANY_ATTR).equals(value)) {
        evolveIfNecessary();
        CommandProcessor.execute(new SetAttributeValueCommand(getMember(), IS_TO_MANY_ATTR, value, true, false, false));
      }
    } catch (CoreException e) {
    	onSetFailed(e);
    }
  }

  /**
   * Writes "true" or "false" for delete propagation, skipping the command when the stored value
   * already matches.
   */
  protected void onSetPropagateDelete() {
    String value = (mPropagateDeleteCombo.getSelectionIndex() == 0) ? "false" : "true";
    try {
      if (!getMember().getAttribute(PROPAGATE_DELETE_ATTR).equals(value)) {
        evolveIfNecessary();
        CommandProcessor.execute(new SetAttributeValueCommand(getMember(), PROPAGATE_DELETE_ATTR, value, true, false,
            false));
      }
    } catch (CoreException e) {
    	onSetFailed(e);
    }
  }

  /**
   * Writes "true" or "false" for lock propagation, skipping the command when the stored value
   * already matches.
   */
  protected void onSetPropagateLocks() {
    String value = (mPropagateLocksCombo.getSelectionIndex() == 0) ? "false" : "true";
    try {
      if (!getMember().getAttribute(PROPAGATE_LOCKS_ATTR).equals(value)) {
        evolveIfNecessary();
        CommandProcessor.execute(new SetAttributeValueCommand(getMember(), PROPAGATE_LOCKS_ATTR, value, true, false, false));
      }
    } catch (CoreException e) {
    	onSetFailed(e);
    }
  }

  /**
   * Stores the selected item's text, for example "none" at index 0, only when it differs from the
   * stored value.
   */
  protected void onSetVersionPolicy() {
  	String value = mVersionPolicyCombo.getItem(mVersionPolicyCombo.getSelectionIndex());
    try {
      if (!getMember().getAttribute(VERSION_POLICY_ATTR).equals(value)) {
        evolveIfNecessary();
        CommandProcessor.execute(new SetAttributeValueCommand(getMember(), VERSION_POLICY_ATTR, value, true, false, false));
      }
    } catch (CoreException e) {
    	onSetFailed(e);
	}
  }

  /**
   * Shows the error on the editor's shell, then refresh puts the member's stored attributes back
   * into the widgets, so a combo does not keep a choice that was not saved.
   */
  private void onSetFailed(CoreException e) {
    e.printStackTrace();
    ExceptionHandler.handle(e, getClassEditor().getSite().getShell(), "Error", "The change could not be saved.");
    refresh();
  }

  /**
   * super.refresh runs first; every attribute is then read before any widget is touched, so a
   * CoreException on any read returns early and leaves this class's widgets as they were.
   */
  protected void refresh() {
    super.refresh();
    String referenced;
    String inverseMember;
    boolean isNew;
    boolean isProposed;
  	boolean isToMany;
  	boolean isInline;
  	boolean inverseIsToMany;
  	boolean propagateLocks;
  	boolean propagateDelete;
    String isBidirectional;
    String copyPolicy;
    String versionPolicy;

    try {
      referenced = getMember().getAttribute("referencedShapeName");
      inverseMember = getMember().getAttribute(INVERSE_MEMBER_NAME_ATTR);
      isNew = getMember().getAttribute("isNew").equals("true");
      isProposed = getMember().getAttribute("isProposed").equals("true");
    	isToMany = getMember().getAttribute(IS_TO_MANY_ATTR).equals("true"); 
    	isInline = getMember().getAttribute(IS_INLINE_ATTR).equals("true");
    	inverseIsToMany = getMember().getAttribute(INVERSE_IS_TOMANY_ATTR).equals("true");
    	propagateLocks = getMember().getAttribute(PROPAGATE_LOCKS_ATTR).equals("true");
    	propagateDelete = getMember().getAttribute(PROPAGATE_DELETE_ATTR).equals("true");
      isBidirectional = getMember().getAttribute(IS_BIDIRECTIONAL_ATTR);
      copyPolicy = getMember().getAttribute(COPY_POLICY_ATTR);
      versionPolicy = getMember().getAttribute(VERSION_POLICY_ATTR);
    } catch (CoreException e) {
    	e.printStackTrace();
    	return;
    }
    
    // An empty inverse name yields "<UNKNOWN>" for both labels if the member is bidirectional,
    // otherwise "Not Set" and "NA"; a set name shows the name and yes/no for inverseIsToMany.
    if (inverseMember.equals("")) {
    	if (isBidirectional.equals("true")) {
    		mInverseMemberLabel.setText("<UNKNOWN>");
    		mInverseIsToManyLabel.setText("<UNKNOWN>");	    		
    	} else {
    		mInverseMemberLabel.setText("Not Set");
    		mInverseIsToManyLabel.setText("NA");
    	}
    } else {
    	mInverseMemberLabel.setText(inverseMember);
    	mInverseIsToManyLabel.setText(inverseIsToMany ? "yes" : "no");
    }
    
    mIsToManyCombo.select(isToMany ? 1 : 0);
    mIsInlineCombo.select(isInline ? 1 : 0);
    // indexOf looks up the stored policy text in the same array the combo was filled from, so the
    // index matches the combo item.
    mCopyPolicyCombo.select(indexOf(copyPolicy, COPY_POLICY));
    mVersionPolicyCombo.select(indexOf(versionPolicy, VERSION_POLICY));
    mPropagateLocksCombo.select(propagateLocks ? 1 : 0);
    mPropagateDeleteCombo.select(propagateDelete ? 1 : 0);
    // Shows the raw attribute text, for example "true", unlike the yes/no text used for
    // InverseIsToMany.
    mIsBidirectionalLabel.setText(isBidirectional);
    // mIsShortCombo is enabled only while the member is inline.
    mIsShortCombo.setEnabled(isInline);
    // The to-many choice can be changed only while the member is both new and proposed.
    mIsToManyCombo.setEnabled(isNew && isProposed);
    // Selecting an inverse also needs a non-empty referencedShapeName in addition to new and
    // proposed.
    mSelectInverseMemberButton.setEnabled(isNew && isProposed && !referenced.equals(""));
  }
}
