/*
 * Builds and edits a PqlQuery DOM element that stands for one query in the current project. The
 * static create method makes the element in a given document, wraps it, stamps its scope oid and
 * registers it with the project returned by ConnectionManager, so callers get a component that is
 * already attached. The setters then write the class and predicate attributes. The component's
 * children act as the query results, which clearResults empties and haveResults tests.
 */
package com.dorvevik.assist.query.modelExtensions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.connection.ConnectionManager;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.runtime.CoreException;

public class PqlQueryModelComponent extends DomComponent
{
    /**
     * Kept exactly as passed, even when create wrote the default oid instead of this scope's oid.
     */
    private IDomComponent mQueryScope;

    protected PqlQueryModelComponent(ooDomElement domElement, FdProject fdProject,IDomComponent scope) throws CoreException
    {
        super(domElement, fdProject);
        mQueryScope = scope;
    }

    public void setQueryClass(String clazz)
    {
        if(getDomElement() != null)
        {
            // API errors are swallowed, so the caller gets no sign that the attribute was not
            // written.
            try { getDomElement().setAttribute("class", clazz); }
            catch(ooAssistApiException e) {}
        }
    }

    public void setQueryPredicate(String predicate)
    {
        if(getDomElement() != null)
        {
            try { getDomElement().setAttribute("predicate", predicate); }
            catch(ooAssistApiException e) {}
        }
    }

    public IModelComponent getQueryScope()
    {
        return mQueryScope;
    }

    public void clearResults()
    {
        clearWindowedChildList();
    }

    public static PqlQueryModelComponent create(ooDomDocument document, FdProject fdProject, IDomComponent scope) throws CoreException
    {
        String scopeOid;
        
        // A null scope, or one whose toString is "Data", falls back to the fixed oid "0-0-0-0";
        // any other scope supplies its own oid attribute.
        if((scope != null) && !scope.toString().equals("Data"))
            scopeOid = scope.getAttribute("oid");
        else
            scopeOid = "0-0-0-0";
        
        ooDomElement queryElement = null;
        
        try { queryElement = document.createElement("PqlQuery"); }
        catch(ooAssistApiException apiException)
        {
            throw CorePlugin.createCoreException(apiException);
        }

        PqlQueryModelComponent pqlModelComponent =
            new PqlQueryModelComponent(queryElement, fdProject,scope);

        try
        {
            pqlModelComponent.getDomElement().setAttribute("scope", scopeOid);
        }
        catch(ooAssistApiException apiException)
        {
            throw CorePlugin.createCoreException(apiException);
        }
                
        ConnectionManager.getCurrentProject().addAddHockChild(pqlModelComponent);

        return pqlModelComponent;
    }

    public boolean haveResults() throws CoreException
    {
        return !haveNullChildList() && hasChildren();
    }


}
