/*
 * Shows the reference member rows, then three spacers and the code generation properties below
 * them.
 */
package com.dorvevik.assist.schema.editors;

import org.eclipse.swt.widgets.Composite;

public class RefMemberProperties extends RefMemberBaseProperties 
{
    /*********************************************************************************************************/
    /*
     * Constructor
     */
    
    public RefMemberProperties(Composite parent, ClassEditor classEditor)
    {
        super(parent, classEditor);
        addSpacer();
        addSpacer();
        addSpacer();
        showCodeGenProperties();
    }   
}
