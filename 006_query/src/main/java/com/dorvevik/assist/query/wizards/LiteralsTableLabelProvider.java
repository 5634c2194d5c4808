/*
 * Supplies the text of a table whose rows are IPredicateElement objects: column 0 shows the name
 * and column 1 the description, with no images. Any other column shows empty text, as does a name
 * lookup failing with CoreException or a description lookup failing with any exception.
 */
package com.dorvevik.assist.query.wizards;

import com.dorvevik.assist.query.predicate.IPredicateElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class LiteralsTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	public Image getColumnImage( Object obj, int index ) {
		return null;
	}
	
	public String getColumnText( Object obj, int index ) {
	    IPredicateElement element = (IPredicateElement) obj;
	    String			name = null;
	    
	    try {
	    	name = element.getName();
	    } catch( CoreException e ) {
	    	name = "";
	    }
	    switch( index ) {
	    	case 0:
	    		return name;
	    	case 1:
	    		try {
	    			return element.getDescription();
	    		} catch( Exception e ) {
	    		   	return "";
	    		}
	    	default:
	    		return "";
	    }
	}
}
