package com.dorvevik.assist.schema.editors;

import com.dorvevik.assist.core.Verify;
import com.dorvevik.assist.core.model.CommandProcessor;
import com.dorvevik.assist.core.model.dom.SetAttributeValueCommand;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * @see com.dorvevik.assist.schema.editors.MemberProperties
 *
 */
public class StringMemberProperties extends MemberProperties implements ModifyListener
{
	private static final String FIXED_LENGTH_ATTR = "fixedLength";
	private static final String TYPE_ATTR = "type";

	private Label mFixedLengthLabel;
	private Text mFixedLengthEdit;
	private boolean mFixedLengthVerified;

	/**
	 * The order is relied on: refresh selects by index, so index 1 must stay UTF-8, 2 UTF-16 and 3
	 * UTF-32.
	 */
	private static final String[] CHARACTER_REPRESENTATION = new String[] { "8 Bit Character", "Unicode UTF-8",
		"Unicode UTF-16", "Unicode UTF-32" };

	/**
	 * Index 0 must stay Variable-Length, since setStringType, modifyText and refresh treat index 0
	 * as the style with no fixed length.
	 */
	private static final String[] STORAGE_STYLE = new String[] { "Variable-Length", "Fixed-Length", "Optimized" };

	private Combo mCharacterRepresentationCombo;
	private Combo mStorageStyleCombo;

	public StringMemberProperties(Composite theParent, ClassEditor theClassEditor)
	{
		super(theParent, theClassEditor);
		
		//
		// add drop down for character representation
		addLabel("CharacterRepresentation");
		mCharacterRepresentationCombo = addCombo(CHARACTER_REPRESENTATION);
		mCharacterRepresentationCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				setStringType();
			}
		});
		
		addSpacer();
		
		//
		// add drop down for storage style
		addLabel("StorageStyle");
		mStorageStyleCombo = addCombo(STORAGE_STYLE);
		mStorageStyleCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				setStringType();
			}
		});
		
		addSpacer();
		
		//
		// Add edit text for length
		mFixedLengthLabel = addLabel("FixedLength");
		mFixedLengthEdit = addValueText();
		// modifyText reads mStorageStyleCombo, which has to be created before this listener can
		// fire.
		mFixedLengthEdit.addModifyListener(this);
		mFixedLengthEdit.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent event)
			{
			}

			@Override
			public void focusLost(FocusEvent event)
			{
				setFixedLength();
			}
		});
		
		// Add extra spacer to allow for more members to be added
		addSpacer();

		showCodeGenProperties();
		
		// make sure the set of widgets don't occupy more space than necessary
		prepareScrolling();
	}

	/**
	 * Maps the two dropdown selections to a type name and stores it on the member. Both combos
	 * need a selection, because getItem on index -1 throws.
	 */
	protected void setStringType()
	{
		
		// What is selected from the character representation dropdown?
		String representation = mCharacterRepresentationCombo.getItem(mCharacterRepresentationCombo.getSelectionIndex());
		
		// What is selected from the storage style dropdown?
		String style = mStorageStyleCombo.getItem(mStorageStyleCombo.getSelectionIndex());
		
		// The fixed length edit is only enabled if the storage style is not variable length
		mFixedLengthEdit.setEnabled(!style.equals(STORAGE_STYLE[0]));
		
		// Determine if the specifed set of attributes (representation and style) are supported
		boolean isValidAttribute=true;
		
	   	// Now use the character representation dropdown selection to choose the primitive type name and then use the storage style
    	// to decide which variation of that primitive should be referenced and store the result in t
    	String t="";
	    // Fixed-Length gives fixedArrayOfChar for both 8 Bit Character and UTF-8.
	    if (representation.equals(CHARACTER_REPRESENTATION[0]))
	    {
	    	if (style.equals(STORAGE_STYLE[0]))
	    	{
	    		t="vString";
	    	}
	    	else if (style.equals(STORAGE_STYLE[1]))
	    	{
	    		t="fixedArrayOfChar";
	    	}
	    	else
	    	{
	    		t="vStringOptimized";
	    	}
	    }
	    else if (representation.equals(CHARACTER_REPRESENTATION[1]))
	    {
	    	if (style.equals(STORAGE_STYLE[0]))
	    	{
	    		t="utf8String";
	    	}
	    	else if (style.equals(STORAGE_STYLE[1]))
	    	{
	    		t="fixedArrayOfChar";
	    	}
	    	else
	    	{
	    		t="utf8StringOptimized";
	    	}
	    }
	    else if (representation.equals(CHARACTER_REPRESENTATION[2]))
	    {
	    	if (style.equals(STORAGE_STYLE[0]))
	    	{
	    		t="utf16String";
	    	}
	    	else if (style.equals(STORAGE_STYLE[1]))
	    	{
	    		t="fixedArrayOfChar16";
	    	}
	    	else 
	    	{
	    		// utf16String optimized does not exist
	    		t="utf16StringOptimized";
	    		// The name in t is not stored when the flag is false; only the error status is
	    		// shown.
	    		isValidAttribute=false;
	    	}	    	
	    }
	    else
	    {
	    	if (style.equals(STORAGE_STYLE[0]))
	    	{
	    		t="utf32String";
	    	}
	    	else if (style.equals(STORAGE_STYLE[1]))
	    	{
	    		t="fixedArrayOfChar32";
	    	}
	    	else 
	    	{
	    		// utf32String optimized does not exist
	    		t="utf32StringOptimized";  
	    		isValidAttribute=false;
	    	}  	    	
	    }
	    if (isValidAttribute)
	    {
			try
			{
				CommandProcessor.execute(new SetAttributeValueCommand(getMember(), TYPE_ATTR, t, true, false, false));
				// Removes any earlier unsupported-type error once a supported combination is chosen.
				// This only runs when the command succeeded.
				getClassEditor().clearStatus();
			}
			catch (CoreException ex)
			{
				ex.printStackTrace();// TODO better handling
				getClassEditor().showStatus(new Status(IStatus.ERROR, "com.dorvevik.assist.core", 0, ex.getMessage(), ex));
			}
	      }
	    else
	    {
		      Status status =
		            new Status(IStatus.ERROR, "com.dorvevik.assist.core", 0,
		                     MessageUtil.getString("ClassEditor.Member.UnsupportedStringType"), null);
		      getClassEditor().showStatus(status);	
	    }
	}

	/*
	 * Called if the length edit text changes 
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent e)
	{
		// Only non-variable styles are checked, with bounds 2 and 65535. For Variable-Length,
		// mFixedLengthVerified keeps its previous value.
		if (mStorageStyleCombo.getSelectionIndex()!=0)
		{
			String value = mFixedLengthEdit.getText();
			Status status = Verify.verifyIntString(value, 2, 65535);
			// setFixedLength reads this flag on focus loss to decide between storing the text and
			// reverting it.
			mFixedLengthVerified = status.isOK();
			getClassEditor().showStatus(status);
		}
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
		String length;
		boolean isNew, isProposed;
		String type;
		
		try
		{
			length = getMember().getAttribute(FIXED_LENGTH_ATTR);
			isNew = getMember().getAttribute("isNew").equals("true");
			isProposed = getMember().getAttribute("isProposed").equals("true");
			type = getMember().getAttribute(TYPE_ATTR);
		}
		catch (CoreException e)
		{
			e.printStackTrace();// TODO better handling
			return;
		}
		
		// Storage style is only enabled for new (added) string members 
		mFixedLengthEdit.setEnabled(isNew&&isProposed);
		mCharacterRepresentationCombo.setEnabled(isNew&&isProposed);
		mStorageStyleCombo.setEnabled(isNew&&isProposed);

		// Set what is displayed in the character and storage style dropdown combos
		if (type.indexOf("fixed")!=-1)
    	{
    		// Styles are selected before the length text is set below, so the modifyText triggered
    		// by setText sees the current style.
    		mStorageStyleCombo.select(1);
    	}
		else if (type.indexOf("Optimized")!=-1)
    	{
    		mStorageStyleCombo.select(2);
    	}
    	else
    	{
    		mStorageStyleCombo.select(0);
    	}
    	// The representation is inferred from digits in the type name: utf8String gives 1,
    	// fixedArrayOfChar16 gives 2, utf32String gives 3. Names with none of these, such as
    	// vString or fixedArrayOfChar, give 0.
    	if (type.indexOf("8")!=-1)
    	{
    		mCharacterRepresentationCombo.select(1);
    	}
     	else if (type.indexOf("16")!=-1)
    	{
    		mCharacterRepresentationCombo.select(2);
    	}
    	else if (type.indexOf("32")!=-1)
    	{
    		mCharacterRepresentationCombo.select(3);
    	}
    	else
    	{
    		mCharacterRepresentationCombo.select(0);
    	}
    	
		// A stored length of "0" is replaced by 32, both in the edit and on the member.
		if (length.equals("0"))
		{
			// create default length 32
			mFixedLengthEdit.setText("32");
			try
			{
				CommandProcessor.execute(new SetAttributeValueCommand(getMember(), FIXED_LENGTH_ATTR, mFixedLengthEdit.getText(), false, false, false));
			}
			catch (CoreException e)
			{
				e.printStackTrace();// TODO better handling
			}
		}
		else
		{
			mFixedLengthEdit.setText(length);
		} 
		
		// Fixed length for string is only visible for other than variable-length strings 
		boolean isVisible=(mStorageStyleCombo.getSelectionIndex() != 0);
		
		// This must come after the style is selected above, because visibility follows that
		// selection.
		mFixedLengthEdit.setVisible(isVisible);
		mFixedLengthLabel.setVisible(isVisible);
	}

	/**
	 * Called on focus loss. A verified length is stored on the member; otherwise refresh restores
	 * the stored length. The status is cleared after refresh, because refresh's setText re-runs
	 * modifyText, which shows a status.
	 */
	protected void setFixedLength()
	{

		if (mFixedLengthVerified)
		{
			try
			{
				CommandProcessor.execute(new SetAttributeValueCommand(getMember(), FIXED_LENGTH_ATTR, mFixedLengthEdit.getText(),
					true, false, false));
			}
			catch (CoreException e)
			{
				// TODO handle exception
				e.printStackTrace();
				// restore the stored length and report the failure
				refresh();
				getClassEditor().showStatus(new Status(IStatus.ERROR, "com.dorvevik.assist.core", 0, e.getMessage(), e));
			}
		}
		else
		{
			// off focus and bad data
			refresh();
			
			getClassEditor().clearStatus();
		}
	}
}
