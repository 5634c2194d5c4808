/*
 * Inherits every behaviour of StringPresentation, adding no members.
 */
package com.dorvevik.assist.data.presentation;

public class StringElementPresentation extends StringPresentation {

}
