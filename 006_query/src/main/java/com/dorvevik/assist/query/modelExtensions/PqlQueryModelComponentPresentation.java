/*
 * Labels every query component "Query" whatever its content, shown with a fixed image, and reports
 * no support for a previous step.
 */
package com.dorvevik.assist.query.modelExtensions;

import com.dorvevik.assist.core.model.FixedImageModelComponentPresentation;
import com.dorvevik.assist.core.model.IModelComponent;

public class PqlQueryModelComponentPresentation extends FixedImageModelComponentPresentation
{

    @Override
    public String getLabelText(IModelComponent modelComponent)
    {
        return "Query";
    }
    
    @Override
    public boolean supportsPrevious()
    {
        return false;
    }

}
