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
 * 
 * @see com.dorvevik.assist.schema.editors.MemberProperties
 * 
 */
public class TimeMemberProperties extends MemberProperties implements ModifyListener
{
	private static final String TYPE_ATTR = "type";

	/**
	 * The order is relied on: refresh selects these by index 0 to 4, matching the type constants
	 * below.
	 */
	private static final String[] TIME_REPRESENTATION = new String[] { "Standard", "ODMG", "SQL", "Nullable SQL",
	"Java Time" };

	/**
	 * These are the type attribute values written by setTimeType and compared in refresh.
	 */
	private static final String T_standard = "standardTime";
	private static final String T_odmg = "odmgTime";
	private static final String T_sql = "sqlTime";
	private static final String T_nullSql = "nullableSqlTime";
	private static final String T_java = "javaTime";
	
	
    private Combo mTimeRepresentationCombo;

    public TimeMemberProperties(Composite theParent, ClassEditor theClassEditor)
	{
		super(theParent, theClassEditor);

		// add drop down for time representation
		addLabel("TimeRepresentation");
		mTimeRepresentationCombo = addCombo(TIME_REPRESENTATION);
		mTimeRepresentationCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				setTimeType();
			}
		});
		addSpacer();
		addSpacer();
		addSpacer();
		addSpacer();
		
		showCodeGenProperties();
		
	      // make sure the set of widgets don't occupy more space than necessary
	      prepareScrolling();
	}

	/**
	 * The first four entries map one-to-one. Any other selection stores javaTime. The type is
	 * stored unconditionally, then the status is cleared.
	 */
	protected void setTimeType()
	{
		// This needs a selection, because getItem on index -1 throws.
		String s = mTimeRepresentationCombo.getItem(mTimeRepresentationCombo.getSelectionIndex());
		// Map the selection to the corresponding attribute
		String t;
	    if (s.equals(TIME_REPRESENTATION[0]))
	    	t=T_standard;
	    else if (s.equals(TIME_REPRESENTATION[1]))
	       	t=T_odmg;
	    else if (s.equals(TIME_REPRESENTATION[2]))
	       	t=T_sql;
	    else  if (s.equals(TIME_REPRESENTATION[3]))
	       	t=T_nullSql;
	    else 
	       	t=T_java;

		try
		{
			CommandProcessor.execute(new SetAttributeValueCommand(getMember(), TYPE_ATTR, t, true, false, false));
		}
		catch (CoreException e)
		{
			e.printStackTrace();// TODO better handling
			// show the type the model still holds
			refresh();
			return;
		}
		getClassEditor().clearStatus();
	}

	/*
	 * Called if something changes 
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent e)
	{
	}

	/*
	 * Called when the member object changes
	 * 
	 * @see com.dorvevik.assist.schema.editors.MemberProperties#refresh()
	 */
	@Override
	protected void refresh()
	{
		super.refresh();
		boolean isNew, isProposed;
		String type;
		
		try
		{
			isNew = getMember().getAttribute("isNew").equals("true");
			isProposed = getMember().getAttribute("isProposed").equals("true");
			// The type is read here and compared by exact match below.
			type = getMember().getAttribute(TYPE_ATTR);
		}
		catch (CoreException e)
		{
			e.printStackTrace();// TODO better handling
			return;
		}
		
		// Time representation is only enabled for new (added) members 
		mTimeRepresentationCombo.setEnabled(isNew&&isProposed);

		// Set what is displayed in the time representation dropdown combo
		if (type.equals(T_standard))
    	{
    		mTimeRepresentationCombo.select(0);
    	}
		else if (type.equals(T_odmg))
    	{
    		mTimeRepresentationCombo.select(1);
    	}
    	else if (type.equals(T_sql))
    	{
    		mTimeRepresentationCombo.select(2);
    	}
    	else if (type.equals(T_nullSql))
    	{
    		mTimeRepresentationCombo.select(3);
    	}
    	else
    	{
    		mTimeRepresentationCombo.select(4);
    	}
	}
}
