package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.ExceptionHandler;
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
 * The <code>DateMemberProperties</code> class provides a control for editing the 
 * properties of a Date MemberVariable.  This will include the following:
 * <ul>
 * <li> Date Representation
 * </ul>
 * 
 * @see com.dorvevik.assist.schema.editors.MemberProperties
 */
public class DateMemberProperties extends MemberProperties implements ModifyListener
{
    // Attribute values
    private static final String TYPE_ATTR = "type";
    
    // Strings to display on the combo boxes
    private static final String [] DATE_REPRESENTATION = {"Standard", "ODMG", "SQL", "Nullable SQL"};
    
    // Value that type attribute is set to (these can never be changed)
    private static final String D_standard = "standardDate";
    private static final String D_odmg     = "odmgDate";
    private static final String D_sql      = "sqlDate";
    private static final String D_nullSql  = "nullableSqlDate";
    
   /**
    * Item order must stay aligned with DATE_REPRESENTATION and the D_* values. setDateType and
    * refresh translate between them by position.
    */
   private Combo mDateRepresentationCombo;

    /**
     * Constructor for a <code>DateMemberProperties</code>
     * @param parent the parent <code>Composite</code>
     * @param classEditor the containing <code>ClassEditor</code>
     */
    public DateMemberProperties(Composite parent, ClassEditor classEditor)
    {
        super(parent, classEditor);
        
        addLabel("DateRepresentation");
        mDateRepresentationCombo = addCombo(DATE_REPRESENTATION);
        mDateRepresentationCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                setDateType();
            }
        });

        // Add some spaces
        addSpacer();
        addSpacer();
        
        addSpacer();
        addSpacer();
        
        showCodeGenProperties();
        
        prepareScrolling();

    }

    protected void setDateType()
    {
        // Map the selected representation to the type attribute value
        String dateTimeRepresentation = mDateRepresentationCombo.getItem(mDateRepresentationCombo.getSelectionIndex());
        
        String value;
        if (dateTimeRepresentation.equals(DATE_REPRESENTATION[0])){
            value = D_standard;
        } else if (dateTimeRepresentation.equals(DATE_REPRESENTATION[1])){
            value = D_odmg;
        } else if (dateTimeRepresentation.equals(DATE_REPRESENTATION[2])){
            value = D_sql;
        } else { //DATE_REPRESENTATION[3])
            value = D_nullSql;
        }

        try {
			CommandProcessor.execute(new SetAttributeValueCommand(getMember(), TYPE_ATTR, value, true, false, false));
		} catch (CoreException e) {
			e.printStackTrace();
			// Show the type the model still holds and tell the user the change did not apply
			refresh();
			ExceptionHandler.handle(e, mDateRepresentationCombo.getShell(), "Date Representation",
					"The date representation could not be changed.");
		}
        // Clears the class editor's status line even when the command throws.
        getClassEditor().clearStatus();

    }

    public void modifyText(ModifyEvent e)
    {
    }
    
    /* (non-Javadoc)
     * @see com.dorvevik.assist.schema.editors.MemberProperties#refresh()
     */
    @Override
    protected void refresh()
    {
        super.refresh();
        boolean isNew;
		boolean isProposed;
		String type;
        try {
        	// If any attribute cannot be read, the combo keeps its previous enablement and
        	// selection.
        	isNew = getMember().getAttribute("isNew").equals("true");
			isProposed = getMember().getAttribute("isProposed").equals("true");
			type = getMember().getAttribute(TYPE_ATTR);
		} catch (CoreException e) {
			e.printStackTrace();
			return;
		}
        
        // The representation can only be changed on a new, proposed member
        mDateRepresentationCombo.setEnabled(isNew && isProposed);
    
        if (type.equals(D_standard)){
            mDateRepresentationCombo.select(0);
        } else if (type.equals(D_odmg)){
            mDateRepresentationCombo.select(1);
        } else if (type.equals(D_sql)){
            mDateRepresentationCombo.select(2);
        } else {
            mDateRepresentationCombo.select(3);
        }
    }

    
}
