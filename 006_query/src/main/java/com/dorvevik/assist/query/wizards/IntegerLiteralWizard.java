/*
 * Inserts one integer literal into the given predicate, using the type looked up by the name
 * passed to the constructor. The value comes from a page that accepts only text that
 * Long.parseLong can read.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class IntegerLiteralWizard extends Wizard 
{
    private IntegerLiteralWizardPage	mIntegerLiteralWizardPage;
    private Predicate		mPredicate;
    private String			mName;

    public IntegerLiteralWizard( Predicate predicate, String name ) 
    {
    	super();
    	mPredicate = predicate;
    	mName = name;
        setNeedsProgressMonitor( false	 );
        setWindowTitle( MessageUtil.getString( "IntegerLiteralWizard.title" ) );
    }

    @Override
    public void addPages() 
    {
        super.addPages();
        mIntegerLiteralWizardPage = new IntegerLiteralWizardPage();
        addPage( mIntegerLiteralWizardPage );
    }

    public boolean performFinish() 
    {
    	try {
    		String value = mIntegerLiteralWizardPage.getValue();
    		Literal lit = new Literal( ooQDataType.getLiteral(mName), value );
    		// Negative values switch the literal to oocQInt's code and description: "-5" takes
    		// that type, while "5" or "0" keeps the type looked up by name.
    		if (value != null && Long.parseLong(value) < 0) {
    			lit.setType(ooQDataType.oocQInt.getCode());
    			lit.setDescription(ooQDataType.oocQInt.getDescription());
    		}
        	mPredicate.insertElement( lit );
		} catch( CoreException e ) {
			e.printStackTrace();
			return false;
		}
        return true;
    }
}
