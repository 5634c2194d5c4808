/*
 * Contract for presenting one DOM member. It covers name and type text for labels, the value as
 * text, a numeric value-kind code, writing a value back from text, and whether hex display
 * applies.
 */
package com.dorvevik.assist.data.presentation;

import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface that presentations of database information objects must have.
 */
public interface IAttributePresentation {
	/**
	 * Value-kind codes returned by getValueType, running from NO_TYPE (0) to DATETIME_TYPE (9).
	 * The presentations here return NO_TYPE when no kind applies or the type cannot be read.
	 */
	public static final int NO_TYPE = 0;

	public static final int INT_TYPE = 1;

	public static final int FLOAT_TYPE = 2;

	public static final int BOOL_TYPE = 3;

	public static final int STRING_TYPE = 4;

	public static final int REF_TYPE = 5;

	public static final int DATE_TYPE = 6;

	public static final int TIME_TYPE = 7;

	public static final int INTERVAL_TYPE = 8;

	public static final int DATETIME_TYPE = 9;

	public int getMaxStringLen(IDomComponent memberInfo);

	public String getName(IDomComponent memberInfo) throws CoreException;

	public String getType(IDomComponent memberInfo) throws CoreException;

	/**
	 * When nativeTypeOnly is false, an implementation may decorate the value, for example with a
	 * quoted character or a quoted string.
	 */
	public String getValue(IDomComponent memberInfo, boolean nativeTypeOnly);

	public int getValueType(IDomComponent memberInfo);

	public void setValue(IDomComponent memberInfo, String value) throws CoreException;

	public boolean supportsHex(IDomComponent memberInfo);

}
