/*
 * Builds the hosts node's children from host strings, taken from the "host" attribute of each db
 * image and from four host attributes of each ap. Strings are merged by case-insensitive name into
 * HostModelComponents. The parent's parent is the catalog, whose dbs and aps children are found by
 * CatalogChildProvider's indices. The parent, a HostsModelComponent, is registered on both so that
 * later changes arrive as events.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.WindowedModelComponentChildList;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

/**
 * Create the children of the hosts node.
 */
public class HostsChildProvider implements IModelComponentChildProvider 
	{
	@Override
	public boolean addChildrenToList(WindowedModelComponentChildList in_childList, IModelComponentChildProvider in_defaultProvider, IModelComponent in_parent, int in_numToAdd, boolean in_bAfter, IModelComponent in_knownChild) throws CoreException 
		{
		in_parent.ensureConnected(false);
			
		IModelComponent fdComponent = in_parent.getParent();
		
		IModelComponent dbs = fdComponent.getChildren(true)[CatalogChildProvider.DBS_INDEX];
		dbs.addEventListener((HostsModelComponent) in_parent);

		IModelComponent[] dbArray = dbs.getChildren(true);
		
		IModelComponent aps = fdComponent.getChildren(true)[CatalogChildProvider.APS_INDEX];
		aps.addEventListener((HostsModelComponent) in_parent);

		IModelComponent[] apArray = aps.getChildren(true);

		for (int i = 0; i < dbArray.length; i++)
			{
			IModelComponent db = dbArray[i];
			IModelComponent[] dbImageArray = db.getChildren(true);
			
			for (int j = 0; j < dbImageArray.length; j++)
				{
				IDomComponent dbImage = (IDomComponent) dbImageArray[j];
				
				String host = "";
				try
				    {
				    host = dbImage.getAttribute("host");
				    }
				catch (CoreException e)
				    {
				    // A db image whose host attribute cannot be read is counted under host "?",
				    // but attribute failures on aps are not caught and end the build.
				    host = "?";
				    }
				
				this.addHost(in_childList, host, HostModelComponent.AMS_CLIENT, in_parent.getFdProject());
				}
			}
		
		for (int i = 0; i < apArray.length; i++)
			{
			IDomComponent ap = (IDomComponent) apArray[i];
			
			// The boot file, system db and journal directory hosts count as AMS clients, and only
			// lockServerHost counts as a lock server client.
			this.addHost(in_childList, ap.getAttribute("bootFileHost"), HostModelComponent.AMS_CLIENT, in_parent.getFdProject());
			this.addHost(in_childList, ap.getAttribute("sysDbHost"), HostModelComponent.AMS_CLIENT, in_parent.getFdProject());
			this.addHost(in_childList, ap.getAttribute("jnlDirHost"), HostModelComponent.AMS_CLIENT, in_parent.getFdProject());
			
			this.addHost(in_childList, ap.getAttribute("lockServerHost"), HostModelComponent.LS_CLIENT, in_parent.getFdProject());
			}
		
		return true;
		}
	
	private void addHost(WindowedModelComponentChildList in_childList, String in_host, int in_clientType, FdProject in_fdProject) throws CoreException
		{
		// Determine a host name and port number
		
		String hostName = in_host;
		String portNum = HostModelComponent.DEFAULT_PORT;
		
		// A string of the form name@port splits in two, so "srv1@5000" gives host srv1 and port
		// 5000; with no @, or with more than one, the whole string is the name and the port is
		// Default.
		String[] hostComponents = in_host.split("@");
		
		if (hostComponents.length == 2)
			{
			hostName = hostComponents[0];
			portNum = hostComponents[1];
			}
 
		// See if the host has already been added to the list.
		
		boolean found = false;
		
		for (Iterator itr = in_childList.iterator(); itr.hasNext(); )
			{
			// Every item in the list is assumed to be a host created here.
			HostModelComponent host = (HostModelComponent) itr.next();
			
			// The match ignores case, so two AMS references "srv1@5000" and "SRV1" merge into one
			// host srv1 with ports 5000 and Default.
			if (host.getName().compareToIgnoreCase(hostName) == 0)
				{
				host.addClient(portNum, in_clientType);		
				found = true;
				break;
				}
			}
		
		// This must be a new host 
		
		if (!found)
			{
			HostModelComponent host = new HostModelComponent(hostName, portNum, in_clientType, in_fdProject);
			in_childList.add(host, false);
			}
		}
	}
