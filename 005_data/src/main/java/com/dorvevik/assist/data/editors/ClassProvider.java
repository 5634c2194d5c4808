/*
 * Finds the Class node whose name matches a DOM node's class attribute. The first call walks up
 * controlling parents to an Fd node and caches it, stepping through a query component to its query
 * scope on the way. Each call then scans a fixed three-level nest of children under that node's
 * first child. The cached node is reused for every later call, whatever node is passed.
 */
package com.dorvevik.assist.data.editors;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.modelExtensions.PqlQueryModelComponent;

import org.eclipse.core.runtime.CoreException;

public class ClassProvider {
    private IDomComponent mTopNode;

    /**
     * If no Fd ancestor exists, the loop ends with dom null, so mTopNode stays null and the next
     * call searches again.
     */
    private void setTopNode(IDomComponent dom) {
        while (dom != null) {
            if (dom.getNodeName().equals("Fd")) break;
            dom = (IDomComponent)dom.getControllingParent();
            if (dom instanceof PqlQueryModelComponent) dom = (IDomComponent)((PqlQueryModelComponent)dom).getQueryScope();
        }

        mTopNode = dom;
    }

    public IDomComponent getClass(IDomComponent dom) {
        IDomComponent clasNode = null;
        if (mTopNode == null) setTopNode(dom);
        if (mTopNode == null) return null;

        String clas = "";
        IModelComponent[] list2 = null;
        try {
            clas = dom.getAttribute("class");
            IModelComponent[] list = mTopNode.getChildren(true);
            // Only the first child of the top node is searched.
            list2 = list[0].getChildren(true);
            for (int i = 0; i < list2.length; i++) {
                IModelComponent[] list3 = list2[i].getChildren(true);
                for (int j = 0; j < list3.length; j++) {
                    IModelComponent[] list4 = list3[j].getChildren(true);
                    for (int k = 0; k < list4.length; k++) {
                        clasNode = (IDomComponent)list4[k];
                        String className = clasNode.getAttribute("name");
                        // The first match in depth order is returned; a CoreException ends the
                        // search, and the method then returns null.
                        if (clasNode.getNodeName().equals("Class") 
                                && className.equals(clas)) return clasNode;                       
                    }
                }
            }
        } catch (CoreException e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
