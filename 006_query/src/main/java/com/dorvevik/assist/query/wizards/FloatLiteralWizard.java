/*
 * Adds one floating-point literal to the given predicate. Its single page collects and checks the
 * text. performFinish wraps the page's trimmed value in a Literal of the type looked up as "Float"
 * and inserts it.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class FloatLiteralWizard extends Wizard 
{
    private FloatLiteralWizardPage	mFloatLiteralWizardPage;
    private Predicate		mPredicate;

    public FloatLiteralWizard( Predicate predicate ) 
    {
    	super();
    	mPredicate = predicate;
        setNeedsProgressMonitor( false	 );
        setWindowTitle( MessageUtil.getString( "FloatLiteralWizard.title" ) );
    }

    @Override
    public void addPages() 
    {
        super.addPages();
        mFloatLiteralWizardPage = new FloatLiteralWizardPage();
        addPage( mFloatLiteralWizardPage );
    }

    public boolean performFinish() 
    {
    	try {
        	// Finish is only enabled once the page has parsed the value as a float, so the text
        	// handed over here is non-empty.
        	mPredicate.insertElement( new Literal( ooQDataType.getLiteral("Float"), mFloatLiteralWizardPage.getValue() ) );
		} catch( CoreException e ) {
			e.printStackTrace();
			return false;
		}
        // Finish returns true only when the insert succeeded, so the wizard stays open otherwise.
        return true;
    }
}
