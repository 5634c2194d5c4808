/*
 * Supplies a table height, class-kind allow flags, a base class and an initial selection, and
 * receives selection and double-click notifications.
 */
package com.dorvevik.assist.core.model;

//===
// Listener for selection in SelectPartsOfSchemaDlgSection.
//===
public interface ISelectClassSectionHandler {
	int getTableHeight();

	boolean allowContainerClasses();

	/**
	 * The only allow check that takes a class name.
	 */
	boolean allowInternal(String className);

	boolean allowNonContainerClasses();

	boolean allowNonPersistentCapable();

	boolean allowOoObj();

	boolean allowPersistentCapable();

	boolean allowProposed();

	String baseClass();

	void onDoubleClick();

	void onSelection();

	boolean provideInternalsOption();

	String getInitialSelectedClass();
}
