package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides GUI for modifying the jarray type when the member kind is a jarray.
 */
public class JArrayMemberProperties extends MemberProperties
{
	// constants
	private static final String[] JARRAY_TYPES = {
		"char", "boolean", "int8", "int16", "int32", "int64", "float32", "float64", "ref"};
	/**
	 * These have the same names and values as the inherited constants, and unqualified uses in
	 * this class resolve to these.
	 */
	private static final String TRUE = "true";
	private static final String IS_NEW_ATTR = "isNew";
	private static final String TYPE_ATTR = "type";

	// widgets
	private Combo mJArrayTypeCombo;

	/**
	 * Builds the property UI group for Type.
	 * A companion method, refresh, is used to initialize the UI.
	 * @param	Composite		parent
	 * @param	ClassEditor		classEditor
	 */
	public JArrayMemberProperties(final Composite parent, final ClassEditor classEditor)
	{
		// initialize superclass
		super(parent, classEditor);
	
		addLabel("JArrayType");
		// The item strings are written to the type attribute unchanged, so they must equal the
		// stored type names.
		mJArrayTypeCombo = addCombo(JARRAY_TYPES);
		mJArrayTypeCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {setJArrayType();}
		});
		// Label, combo and four spacers fill two rows of the three-column grid before the code
		// generation section.
		addSpacer();
		addSpacer();
		addSpacer();
		addSpacer();
		
		showCodeGenProperties();

		// complete scrolling setup
		prepareScrolling();
	}
	
	/**
	 * Gets the member attributes to enable or disable the UI, if the member
	 *   can or cannot be updated.
	 */
	@Override
	protected void refresh()
	{
		super.refresh();
		String typeValue;
		boolean canModify;
		boolean isProposed;
		
		try
		{
			typeValue = getMember().getAttribute(TYPE_ATTR);
			canModify = getMember().getAttribute(IS_NEW_ATTR).equals(TRUE);
			isProposed = getMember().getAttribute(IS_PROPOSED_ATTR).equals(TRUE);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			return;
		}
		// indexOf returns 0 for an unknown type, so such a member shows as "char".
		mJArrayTypeCombo.select(indexOf(typeValue, JARRAY_TYPES));
		mJArrayTypeCombo.setEnabled(canModify && isProposed);
	}

	/*
	 * Sets all of the JArray type associations on the currently selected member.
	 * Called when the JArray is selected in the member properties.
	 */
	protected void setJArrayType()
	{
		String newType = mJArrayTypeCombo.getItem(mJArrayTypeCombo.getSelectionIndex());
		try
		{
			// A command is issued only when the type really changes, so reselecting the current
			// item does nothing.
			if (!getMember().getAttribute(TYPE_ATTR).equals(newType))
			{
				CommandProcessor.execute(
					new SetAttributeValueCommand(getMember(), TYPE_ATTR, newType, true, false, false));
			}
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			refresh();
		}
	}
}
