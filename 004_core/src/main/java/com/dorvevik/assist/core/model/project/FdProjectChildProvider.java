/*
 * Supplies an FdProject's children by connecting it to its FD and fetching a document from
 * ooAssistApi. The first child of the document element is wrapped as the project's only child, and
 * API failures are rethrown as CoreException.
 */
package com.dorvevik.assist.core.model.project;

import com.dorvevik.assist.api.ooAssistApi;
import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomDocument;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.api.ooDomNode;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.WindowedModelComponentChildList;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;

import org.eclipse.core.runtime.CoreException;

class FdProjectChildProvider implements IModelComponentChildProvider
{
	public boolean addChildrenToList( WindowedModelComponentChildList childList, IModelComponentChildProvider defaultProvider, IModelComponent parent, int maxToAdd, boolean previous, IModelComponent referenceChild ) throws CoreException
	{
		FdProject fdProject = (FdProject) parent;
		// Ensure we're connected
		try
		{
			// Passing false means a project whose earlier connection failed throws here instead of
			// retrying.
			fdProject.ensureConnected( false );
			
			ooDomDocument doc = ooAssistApi.createDocument();
			ooDomNode objyNode = doc.getDocumentElement();
			// Only the first child of the document element is used, and the cast needs it to be an
			// element.
			ooDomElement fdElement = (ooDomElement) objyNode.getFirstChild();
			childList.add( DomComponentFactory.create( fdElement, fdProject ), false );
			return true;
		}
		catch( ooAssistApiException e )
		{
			throw CorePlugin.createCoreException( e );
		}
	}
}
