package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.model.dom.NameSpaceUtil;
import com.dorvevik.assist.schema.wizards.SelectEmbeddedClassWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Provides GUI for selecting the embedded class when the selected member is an
 *   embedded reference.
 */
public class EmbeddedMemberProperties extends MemberProperties
{
	// widgets
	private Label mEmbeddedClassLabel;
	private Button mSelectEmbeddedClassButton;

	/**
	 * Builds the property UI group for embeddedShapeNamespace and embeddedShapeName when member is
	 *   an embedded class reference.
	 * A companion method, refresh, is used to initialize the UI.
	 * @param	Composite		parent
	 * @param	ClassEditor		classEditor
	 */
	public EmbeddedMemberProperties(final Composite parent, final ClassEditor classEditor)
	{
		// initialize superclass
		super(parent, classEditor);

		// add controls
		addLabel("EmbeddedClass");
		// The value label and the button take the second and third columns after the caption, so
		// this row is complete without spacers.
		mEmbeddedClassLabel = addValueLabel();
		mSelectEmbeddedClassButton = addButton("Select");
		mSelectEmbeddedClassButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				onSelectEmbeddedClass();
			}
		});

		showCodeGenProperties();
		
		// complete scrolling setup
		prepareScrolling();
	}

	/**
	 * Opens the wizard for choosing the embedded class of the current member.
	 */
	protected void onSelectEmbeddedClass()
	{
		SelectEmbeddedClassWizard wizard = new SelectEmbeddedClassWizard();
		// The wizard works on the member current at the moment the button is pressed.
		wizard.init(
			getClassEditor().getSite().getWorkbenchWindow().getWorkbench(),
			getMember());
		WizardDialog dlg = new WizardDialog(getClassEditor().getSite().getShell(), wizard);
		// The return code is not checked; the label changes only when refresh runs again.
		dlg.open();
	}

	/**
	 * Updates state of widgets based on current member.  This method is called
	 *   by the framework when the current member changes or to refresh the
	 *   member data after an update.
	 */
	@Override
	protected void refresh()
	{
		super.refresh();
		
		String embeddedClassName;
		boolean canModify;
		boolean isProposed;

		try
		{
			// An empty qualified name is shown as Not Set.
			embeddedClassName = NameSpaceUtil.getQualifiedName(
				getMember().getAttribute("embeddedShapeNamespace"),
				getMember().getAttribute("embeddedShapeName"));
			canModify = getMember().getAttribute(IS_NEW_ATTR).equals(TRUE);
			isProposed = getMember().getAttribute(IS_PROPOSED_ATTR).equals(TRUE);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			// If any attribute read fails, the label and button keep their previous state.
			return;
		}
		
		if (embeddedClassName.equals(""))
		{
			mEmbeddedClassLabel.setText("Not Set");
		}
		else
		{
			mEmbeddedClassLabel.setText(embeddedClassName);
		}
		// A class can be selected only for a member that is both new and proposed.
		mSelectEmbeddedClassButton.setEnabled(canModify && isProposed);
	}
}
