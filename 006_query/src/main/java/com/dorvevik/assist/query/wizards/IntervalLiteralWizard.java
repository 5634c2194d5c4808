/*
 * Inserts one interval literal into the given predicate. Its page collects the day, hour, minute
 * and second fields, and performFinish stores them as a literal of the type looked up as
 * "Interval".
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class IntervalLiteralWizard extends Wizard 
{
    private IntervalLiteralWizardPage	mIntervalLiteralWizardPage;
    private Predicate		mPredicate;

    public IntervalLiteralWizard( Predicate predicate ) 
    {
    	super();
    	mPredicate = predicate;
        setNeedsProgressMonitor( false	 );
        setWindowTitle( MessageUtil.getString( "IntervalLiteralWizard.title" ) );
    }

    @Override
    public void addPages() 
    {
        super.addPages();
        mIntervalLiteralWizardPage = new IntervalLiteralWizardPage();
        addPage( mIntervalLiteralWizardPage );
    }

    public boolean performFinish() 
    {
    	try {
        	// The page is only complete when all four fields hold valid numbers, so the value here
        	// has the form "d:h:m:s", e.g. "1:2:30:0".
        	mPredicate.insertElement( new Literal( ooQDataType.getLiteral("Interval"), mIntervalLiteralWizardPage.getValue() ) );
		} catch( CoreException e ) {
			e.printStackTrace();
			return false;
		}
        return true;
    }
}
