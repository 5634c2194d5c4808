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
 * Provides editing of date and time related members.
 */
public class DateTimeMemberProperties extends MemberProperties implements ModifyListener
{
	// constants
	private static final String TYPE_ATTR = "type";
	/**
	 * The order of these labels fixes the combo indices: refresh selects positions 0 to 5 by
	 * stored type, and setDateTimeType matches labels by position, so both methods must change
	 * with the array.
	 */
	private static final String[] DATE_TIME_REPRESENTATION = {"Standard", "ODMG", "SQL", "Nullable SQL", "Java Date", "Java Timestamp"};
	private static final String DT_standard = "standardDateTime";
	private static final String DT_odmg = "odmgTimestamp";
	private static final String DT_sql = "sqlTimestamp";
	private static final String DT_nullSql = "nullableSqlTimestamp";
	private static final String DT_javaDate = "javaDate";
	private static final String DT_javaTimestamp = "javaTimestamp";
	
	// widgets
	private Combo mDateTimeRepresentationCombo;
	
	/**
	 * Builds the property UI group for the date/time representation.
	 * A companion method, refresh, is used to initialize the UI.
	 * @param	Composite		parent
	 * @param	ClassEditor		classEditor
	 */
	public DateTimeMemberProperties(final Composite parent, final ClassEditor classEditor)
	{
		// initialize superclass
		super(parent, classEditor);

		// date/time representation
		addLabel("DateTimeRepresentation");
		mDateTimeRepresentationCombo = addCombo(DATE_TIME_REPRESENTATION);
		mDateTimeRepresentationCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {setDateTimeType();}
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
	 * Master method for setting all of the date and time type associations on
	 *   the currently selected member. Called when the enum item is selected in the member properties.
	 */
	protected void setDateTimeType()
	{
		// This runs only from the read-only combo's selection event, so an item is selected here.
		String dateTimeRepresentation = mDateTimeRepresentationCombo.getItem(mDateTimeRepresentationCombo.getSelectionIndex());
		
		String newType;
		if (dateTimeRepresentation.equals(DATE_TIME_REPRESENTATION[0]))
		{
			newType = DT_standard;
		}
		else if (dateTimeRepresentation.equals(DATE_TIME_REPRESENTATION[1]))
		{
			newType = DT_odmg;
		}
		else if (dateTimeRepresentation.equals(DATE_TIME_REPRESENTATION[2]))
		{
			newType = DT_sql;
		}
		else if (dateTimeRepresentation.equals(DATE_TIME_REPRESENTATION[3]))
		{
			newType = DT_nullSql;
		}
		else if (dateTimeRepresentation.equals(DATE_TIME_REPRESENTATION[4]))
		{
			newType = DT_javaDate;
		}
		else
		{
			// Any label not matched above maps to the last entry, Java Timestamp.
			newType = DT_javaTimestamp;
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
		
		// The representation can be changed only on a member that is both new and proposed.
		mDateTimeRepresentationCombo.setEnabled(canModify && isProposed);
		
		if (type.equals(DT_standard))
		{
			mDateTimeRepresentationCombo.select(0);
		}
		else if (type.equals(DT_odmg))
		{
			mDateTimeRepresentationCombo.select(1);
		}
		else if (type.equals(DT_sql))
		{
			mDateTimeRepresentationCombo.select(2);
		}
		else if (type.equals(DT_nullSql))
		{
			mDateTimeRepresentationCombo.select(3);
		}
		else if (type.equals(DT_javaDate))
		{
			mDateTimeRepresentationCombo.select(4);
		}
		else
		{
			// Any stored type not listed above is shown as Java Timestamp, the last entry.
			mDateTimeRepresentationCombo.select(5);
		}
	}
}
