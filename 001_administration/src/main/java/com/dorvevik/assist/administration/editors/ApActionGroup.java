/*
 * Declares an empty action group that adds nothing to its base class.
 */
package com.dorvevik.assist.administration.editors;

import org.eclipse.ui.actions.ActionGroup;

public class ApActionGroup extends ActionGroup {

}
