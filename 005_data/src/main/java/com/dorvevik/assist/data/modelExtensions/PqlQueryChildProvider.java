package com.dorvevik.assist.data.modelExtensions;

import com.dorvevik.assist.api.ooAssistApiException;
import com.dorvevik.assist.api.ooDomElement;
import com.dorvevik.assist.core.CorePlugin;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.DomComponentChildProvider;
import com.dorvevik.assist.core.model.dom.DomComponentFactory;
import com.dorvevik.assist.core.model.dom.DomComponentWrapper;
import com.dorvevik.assist.core.model.dom.IDomComponent;

import org.eclipse.core.runtime.CoreException;

/**
 * Generally, the parent node gets produced again and iterated through to find the necessary
 * child to create. Since the component being handed around is the actual hit, that node can
 * be searched for and found by its OID attribute.
 * 
 * Other than that, a default provider can be used to get the actual children.
 */
public class PqlQueryChildProvider extends DomComponentChildProvider
{

	/**
	 * Looks up the node for the oid through getNodeForOid rather than building one from
	 * childElement, and lists it in a wrapper so that the node keeps its own parent. A node made
	 * for the hit, which has none, takes the query as parent.
	 */
	protected IDomComponent createDomComponent(IDomComponent parent, ooDomElement childElement) throws CoreException
	{
		String oid = "";
		try
		{
			oid = childElement.getAttribute("oid");
		}
		catch (ooAssistApiException e)
		{
			throw CorePlugin.createCoreException(e);		
		}
		IDomComponent node = DomComponentFactory.getNodeForOid(oid);
		if (node.getParent() == null)
			((ModelComponent) node).setParent(parent);
		IDomComponent newChild = new DomComponentWrapper(node);
		return newChild;
	}

	/**
	 * Scans the parent's children in order and returns the first whose oid matches the reference
	 * child, or null if none matches.
	 */
	protected ooDomElement getChildElement(ooDomElement parentElement, IModelComponent referenceChild) throws ooAssistApiException
	{
		ooDomElement handedOut = ((IDomComponent) referenceChild).getDomElement();
		String handedOutOid = handedOut.getAttribute("oid");

		// Every child is cast to ooDomElement, so all children of parentElement must be elements.
		ooDomElement corresponding = (ooDomElement) parentElement.getFirstChild();
		while (corresponding != null)
		{
			String correspondingOid = corresponding.getAttribute("oid");

			if (correspondingOid.equals(handedOutOid))
			{
				return corresponding;
			}
			else
			{
				corresponding = (ooDomElement) corresponding.getNextSibling();
			}
		}

		return null;

	}

}
