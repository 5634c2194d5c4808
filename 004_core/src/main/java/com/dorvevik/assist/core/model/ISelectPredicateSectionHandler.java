/*
 * Supplies table height and initial predicate, and receives selection and double-click
 * notifications.
 */
package com.dorvevik.assist.core.model;

public interface ISelectPredicateSectionHandler {
	int getTableHeight();

	void onDoubleClick();

	void onSelection();

	String getInitialSelectedPredicate();
}
