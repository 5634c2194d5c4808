/*
 * Says whether multiple selection is allowed and handles a double-clicked query element.
 */
package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.core.model.dom.IDomComponent;

public interface IQuerySectionHandler
{
    boolean allowMultipleSelect();
    
    void onDoubleClick(IDomComponent queryElement);
}
