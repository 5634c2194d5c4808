package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides editing of interval related members.
 */
public class IntervalMemberProperties extends MemberProperties implements ModifyListener
{
	// constants
	private static final String TYPE_ATTR = "type";
	/**
	 * The index order matters: refresh selects 0 for standardInterval and 1 for every other type.
	 */
	private static final String[] INTERVAL_REPRESENTATION = {"Standard", "ODMG"};
	private static final String I_standard = "standardInterval";
	private static final String I_odmg = "odmgInterval";

	// widgets
	private Combo mIntervalRepresentationCombo;
	
	/**
	 * Builds the property UI group for the interval representation.
	 * A companion method, refresh, is used to initialize the UI.
	 * @param	Composite		parent
	 * @param	ClassEditor		classEditor
	 */
	public IntervalMemberProperties(final Composite parent, final ClassEditor classEditor)
	{
		// initialize superclass
		super(parent, classEditor);

		// interval representation
		addLabel("IntervalRepresentation");
		mIntervalRepresentationCombo = addCombo(INTERVAL_REPRESENTATION);
		mIntervalRepresentationCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {setIntervalType();}
		});
		// With three grid columns, the label, the combo and four spacers fill exactly two rows, so
		// the code generation section starts at the beginning of a row.
		addSpacer();
		addSpacer();
		addSpacer();
		addSpacer();

		showCodeGenProperties();
		
		// complete scrolling setup
		prepareScrolling();
	}

	/*
	 * Master method for setting all of the interval type associations on
	 *   the currently selected member. Called when the enum item is selected in the member properties.
	 */
	protected void setIntervalType()
	{
		String intervalRepresentation = mIntervalRepresentationCombo.getItem(mIntervalRepresentationCombo.getSelectionIndex());
		
		String newType;
		if (intervalRepresentation.equals(INTERVAL_REPRESENTATION[0]))
		{
			newType = I_standard;
		}
		else
		{
			// Every label other than Standard maps to odmgInterval.
			newType = I_odmg;
		}
		
		try
		{
			CommandProcessor.execute(new SetAttributeValueCommand(getMember(), TYPE_ATTR, newType, true, false, false));
		}
		catch (CoreException e)
		{
			// On failure the trace is printed, the status is left as it is, and the combo is
			// reset to the stored type.
			e.printStackTrace();
			refresh();
			return;
		}
		getClassEditor().clearStatus();
	}
	
	/**
	 * Changes arrive through the selection listener, so this listener method does nothing.
	 */
	@Override
	public void modifyText(ModifyEvent event) {}

	@Override
	protected void refresh()
	{
		super.refresh();
		
		boolean canModify;
		boolean isProposed;
		String type;

		try
		{
			canModify = getMember().getAttribute(IS_NEW_ATTR).equals(TRUE);
			isProposed = getMember().getAttribute(IS_PROPOSED_ATTR).equals(TRUE);
			type = getMember().getAttribute(TYPE_ATTR);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			return;
		}
		
		// Editable only for a member that is both new and proposed.
		mIntervalRepresentationCombo.setEnabled(canModify && isProposed);
		
		if (type.equals(I_standard))
		{
			mIntervalRepresentationCombo.select(0);
		}
		else
		{
			// Any stored type other than standardInterval is shown as ODMG.
			mIntervalRepresentationCombo.select(1);
		}
	}
}
