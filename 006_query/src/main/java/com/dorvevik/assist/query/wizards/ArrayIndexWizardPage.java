/*
 * Shows one labelled integer field per attribute, or a single unlabelled field when the attribute
 * list is null or empty. In the per-attribute case each edit is validated. createControl adds the
 * Text widgets to mValueText in the same order as mSetOfAttributes, and getValueList relies on
 * that order to pair them again. handleEvent sets the message, the error message and page
 * completion, while the wizard reads getValue and getValueList at finish.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.attributes.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ArrayIndexWizardPage extends WizardPage implements Listener 
{
	private long mMaxValue;
	private List<Text> mValueText = new ArrayList<Text>();
	private Text mValue;
	private List<Attribute> mSetOfAttributes;
	private String mDescription;

	public ArrayIndexWizardPage(final long maxValue, final String title, final String description, final List<Attribute> setOfAttributes) 
	{
		super("ArrayIndex");
		
		mMaxValue = maxValue;
		
		// -1 is replaced by 0xffff; any other value, including 0, is kept, and handleEvent
		// enforces a limit only when it is above 0.
		if (mMaxValue == -1)
			mMaxValue = 0xffff;
		
		mSetOfAttributes = setOfAttributes;
		
		mDescription = description;
		
		setTitle(title);
		setDescription(description);
		setPageComplete(true);
	}
	
	public void createControl(final Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, false));
		
		if (mSetOfAttributes != null && mSetOfAttributes.size() > 0)
		{
			for (Attribute attr : mSetOfAttributes)
			{
				Label label = new Label(composite, SWT.LEFT);
				
				try 
				{
					// If the attribute text cannot be read, the label stays empty but its field is
					// still added, so the field list stays aligned with the attributes.
					label.setText("Index of " + attr.getDescription() + " attribute " + attr.getDisplayedName() + ":");
				} 
				catch (CoreException e) {}

		        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		        label.setLayoutData(gd);
		        
				Text text = new Text(composite, SWT.BORDER);
				gd = new GridData(GridData.FILL_HORIZONTAL);
				text.setLayoutData(gd);
				text.addListener(SWT.Modify, this);
				
				mValueText.add(text);
			}
		}
		else
		{
			mValue = new Text(composite, SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			mValue.setLayoutData(gd);
			mValue.addListener(SWT.Modify, this);
		}
	}
	
	public Map<String, String> getValueList()
	{
	    Map<String, String> ret = new HashMap<String, String>();
	    if (mSetOfAttributes != null && mSetOfAttributes.size() > 0)
	    {
	        int i = 0;
	        for (Attribute attr : mSetOfAttributes)
	        {
	            // The i-th field belongs to the i-th attribute, as built in createControl. Values
	            // are trimmed and empty entries are kept as "". Attributes sharing a displayed
	            // name share one key, so the later value wins, and an attribute whose name throws
	            // is left out.
	            String value = mValueText.get(i++).getText().trim();
	            try
                {
                    ret.put(attr.getDisplayedName(), value);
                }
                catch (CoreException e)
                {
                    // getDisplayedName exception
                }
	        }
	        return ret;
	    }
	    // Null in single-field mode, where getValue holds the result instead.
	    return null;
	}
	
	public String getValue()
	{
	    if (mValue != null)
	    {
	        return mValue.getText().trim();
	    }
	    return null;
	}
	
	public void handleEvent(final Event event) 
	{
	    // Only the per-attribute fields are checked. In single-field mode the list is empty, so
	    // the loop is skipped and the page is marked complete. Fields are checked in order and the
	    // first problem decides the outcome.
	    for (int i = 0; i < mValueText.size(); i++)
	    {
    		String valueStr = mValueText.get(i).getText().trim();
    		
    		// An empty field ends the check at once with the page complete, so fields after it are
    		// not validated; with "", "abc" the page stays complete.
    		if (valueStr.equals(""))
    		{
    			setErrorMessage(null);
    			setMessage(mDescription);
    			setPageComplete(true);
    			
    			return;
    		}

    		long value = 0;
    		
    		try 
    		{
    			value = Long.parseLong(valueStr);
    		}
    		catch (RuntimeException exc) 
    		{
    			setMessage(null);
    			setErrorMessage(MessageUtil.getString("ArrayIndexPage.valueInvalid"));
    			setPageComplete(false);
    			
    			return;
    		}
    		
    		// With a limit of 10, "11" and "-1" both fail and the message gets "10" as its
    		// argument, while "10" passes.
    		if (mMaxValue > 0 && (value < 0 || value > mMaxValue)) 
    		{
    			setMessage(null);

    			List<String> args = new ArrayList<String>();

    			args.add(Long.toString(mMaxValue));
    		
    			setErrorMessage(MessageUtil.format("ArrayIndexPage.valueOutOfRange", args.toArray()));
    			setPageComplete(false);
    			
    			return;
    		}
	    }
		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	public void setVisible(boolean visible) 
	{
		super.setVisible(visible);
		if (visible)
		{
    		// Focus is set on each field in turn, so the last field ends up holding it.
    		for (int i = 0; i < mValueText.size(); i++)
            {
			    mValueText.get(i).setFocus();
            }
		}
	}
}
