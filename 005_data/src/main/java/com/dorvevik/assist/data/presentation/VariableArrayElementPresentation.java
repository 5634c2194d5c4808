/*
 * Array elements get exactly the variable-array presentation behaviour, with no changes.
 */
package com.dorvevik.assist.data.presentation;

public class VariableArrayElementPresentation extends VariableArrayPresentation {
}
