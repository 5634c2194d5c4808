/*
 * A one-page wizard where the user types an ordered-collection literal. On Finish it wraps the
 * page's value in a Literal of the configured type and inserts it into the edited predicate.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.api.ooQDataType;
import com.dorvevik.assist.query.predicate.Predicate;
import com.dorvevik.assist.query.predicate.literals.Literal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class OrderedCollectionLiteralWizard extends Wizard {
	private OrderedCollectionLiteralWizardPage mOrderedCollectionLiteralWizardPage;
	/**
	 * the predicate that is being edited
	 */
	private Predicate mPredicate;
	private String mTitle;
	private String mType;

	public OrderedCollectionLiteralWizard(Predicate predicate) {
		// By default the type string is "OrderedCollection", so the page is named
		// "OrderedCollectionLiteral".
		this(predicate, MessageUtil.getString("OrderedCollectionLiteralWizard.title"), "OrderedCollection");
	}

	public OrderedCollectionLiteralWizard(Predicate predicate, String title, String type) {
		super();
		mPredicate = predicate;
		mTitle = title;
		mType = type;
		setNeedsProgressMonitor(false);
		setWindowTitle(mTitle);
	}

	/*
	 * @see Wizard#addPages
	 */
	public void addPages() {
		super.addPages();
		// The page name is the type string with "Literal" appended.
		mOrderedCollectionLiteralWizardPage = new OrderedCollectionLiteralWizardPage(mType + "Literal");
		addPage(mOrderedCollectionLiteralWizardPage);
	}

	/*
	 * @see Wizard#performFinish
	 */
	public boolean performFinish() {
		// A CoreException is printed and Finish returns false, so the wizard stays open.
		try {
			// The type string selects the literal kind through ooQDataType.getLiteral. The
			// inserted value is the page's trimmed text.
			mPredicate.insertElement(new Literal(ooQDataType.getLiteral(mType), mOrderedCollectionLiteralWizardPage.getValue()));
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
