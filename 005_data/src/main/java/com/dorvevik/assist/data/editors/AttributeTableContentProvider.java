/*
 * Supplies the attribute table's rows and hides some children of each node shown. It hides DOM
 * nodes named NamedObjects or NameScopes, and DOM nodes whose name attribute is in a fixed set.
 * Every child not hidden here still goes through the inherited filter.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.ui.ModelContentProvider;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

/**
 * Filter out some internal attributes.
 * 
 */
public class AttributeTableContentProvider extends ModelContentProvider {
    /**
     * Names that are checked against each DOM child's name attribute, where a match hides the row.
     * The set is filled by an instance initializer on an anonymous HashSet subclass.
     */
    private final static HashSet<String> smInternalAttributeSet = new HashSet<String>() {
        {
            add("prevVers");
            add("nextVers");
            add("geneObj");
            add("defaultToGeneObj");
            add("derivatives");
            add("derivedFrom");
            add("mapElems");
            add("owner");
            add("owns");
            add("_assocVArray");
            add("checkoutInfo");
            add("nameScope");
            add("nameObj");
        }
    };
    
    protected boolean haveFilter() {
        return true;
    }
    
    @Override
    protected boolean passesFilter(IModelComponent child) {        
        if (child instanceof IDomComponent)
        {
            String nodeName = ((IDomComponent)child).getNodeName();
            if(nodeName.equals("NamedObjects"))
                return false;
            if(nodeName.equals("NameScopes"))
                return false;
            
            String name;
            // If the name cannot be read, the error is printed and the child is not hidden here;
            // it falls through to the inherited check instead.
            try {
                name = ((IDomComponent)child).getAttribute("name");
                if (smInternalAttributeSet.contains(name))
                    return false;
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
        
        return super.passesFilter(child);
    }    
    
}
