/*
 * Supplies the text for attribute table rows. Column 0 shows a name, column 1 a description, and
 * any other column an empty string; no images are given. getText serves places that need a single
 * string and handles Attribute rows only.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.IPredicateElement;
import com.dorvevik.assist.query.predicate.attributes.Attribute;
import com.dorvevik.assist.query.predicate.attributes.CollectionAttribute;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/** 
 * The label provider for attribute tables.
 */
class AttributesTableLabelProvider extends LabelProvider implements ITableLabelProvider 
{
    public Image getColumnImage(Object obj, int index) 
    {
		return null;
    }
    
    public String getColumnText(Object obj, int index) 
    {
        // Every row object must be an IPredicateElement, or the cast throws ClassCastException.
        IPredicateElement element = (IPredicateElement)obj;
        String name = null;
        try
        {
            if (element instanceof Attribute)
            {
                name = ((Attribute)element).getDisplayedName();
            }
            else
            {
                name = element.getName();
            }
        }
        catch (CoreException e1)
        {
            // A name that cannot be read shows as an empty cell rather than failing the whole row.
            name = "";
        }
    
        switch (index) 
        {
        case 0:
            return name;
        case 1:
            // CollectionAttribute rows show their displayed description; all other rows show the
            // plain description.
            if (element instanceof CollectionAttribute)
            {
                return ((CollectionAttribute)element).getDisplayedDescription();
            }
            else
            {
                return element.getDescription();
            }
            
        default:
            return "";
        }
    }
    
    public String getText(Object element)
    {
        String name = null;
        try
        {
            if (element instanceof Attribute)
            {
                name = ((Attribute)element).getDisplayedName();
            }
        }
        catch (CoreException e1)
        {
            name = "";
        }
    
        // Null for anything that is not an Attribute, and "" when reading the name throws.
        return name;
    }
}
