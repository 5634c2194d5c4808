/*
 * Inherits every behaviour of JArrayPresentation, adding no members.
 */
package com.dorvevik.assist.data.presentation;

public class JArrayElementPresentation extends JArrayPresentation {
}
