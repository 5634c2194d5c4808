/*
 * Keeps the hosts node in step with changes to db images and aps after its first build by
 * HostsChildProvider, handling each event as it arrives. Each added item adds one port entry per
 * host reference, and each deleted item removes one. Both use the same name@port parsing and
 * case-insensitive name match as the provider, and a host is dropped once it has no entries left.
 * Event types other than ADD and DELETE are ignored.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.IEvent;
import com.dorvevik.assist.core.model.IEventListener;
import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import org.eclipse.core.runtime.CoreException;

/**
 * Model component listing the hosts referenced by the db images and aps of the catalog.
 */
public class HostsModelComponent extends ModelComponent implements IEventListener
	{
	private static HostsChildProvider smChildrenProvider = new HostsChildProvider();

	public HostsModelComponent(FdProject in_fdProject) 
		{
		super("Hosts", in_fdProject);
		}
		
	public void handleEvent(IEvent in_event) 
		{
		// Incorporate changes
		try
			{
			switch (in_event.getType())
			{			
			// ADD events are identified by the added component, and DELETE events by their source.
			case IEvent.ADD:
				if (in_event.getAdded().toString().equals("DbImage"))
					{
					IDomComponent dbImage = (IDomComponent) in_event.getAdded();
				    String host = dbImage.getAttribute("host");
				    
				    addHost(host, HostModelComponent.AMS_CLIENT, dbImage.getFdProject());
					}
				else if (in_event.getAdded().toString().equals("Ap"))
					{
					IDomComponent ap = (IDomComponent) in_event.getAdded();
					
					// Each ap contributes four references, so an ap with hosts h1, h1, h1@7 and h1
					// gives h1 the AMS ports Default, Default and 7 and the lock server port
					// Default.
					addHost(ap.getAttribute("bootFileHost"), HostModelComponent.AMS_CLIENT, ap.getFdProject());
					addHost(ap.getAttribute("sysDbHost"), HostModelComponent.AMS_CLIENT, ap.getFdProject());
					addHost(ap.getAttribute("jnlDirHost"), HostModelComponent.AMS_CLIENT, ap.getFdProject());
					
					addHost(ap.getAttribute("lockServerHost"), HostModelComponent.LS_CLIENT, ap.getFdProject());
					}
				break;
				
			case IEvent.DELETE:
				if (in_event.getSource().toString().equals("DbImage"))
					{
					IDomComponent dbImage = (IDomComponent) in_event.getSource();
				    String host = dbImage.getAttribute("host");
				    
				    removeHost(host, HostModelComponent.AMS_CLIENT);
					}
				else if (in_event.getSource().toString().equals("Ap"))
					{
					IDomComponent ap = (IDomComponent) in_event.getSource();
					
					// These mirror the adds exactly, so deleting that ap removes all four entries
					// and then h1 itself, unless another item still refers to it.
					removeHost(ap.getAttribute("bootFileHost"), HostModelComponent.AMS_CLIENT);
					removeHost(ap.getAttribute("sysDbHost"), HostModelComponent.AMS_CLIENT);
					removeHost(ap.getAttribute("jnlDirHost"), HostModelComponent.AMS_CLIENT);
					
					removeHost(ap.getAttribute("lockServerHost"), HostModelComponent.LS_CLIENT);
					}
				break;
				
			default:
				break;
			}
			}
		catch (CoreException e)
			{
			// A CoreException is printed and swallowed, so an event whose attributes fail partway
			// leaves the earlier add or remove steps applied.
			e.printStackTrace();
			}
		}

	@Override
	public boolean hasChildren() 
		{
		return true;
		}

	@Override
	public boolean isSameNode(IModelComponent in_other) 
		{
		return in_other == this;
		}
	 
	@Override
	public void refresh(boolean in_deep) 
		{
		}
	
	@Override
	public IModelComponentChildProvider getDefaultChildProvider() 
		{
		return smChildrenProvider;
		}
	
	private void addHost(String in_host, int in_clientType, FdProject in_fdProject) throws CoreException
		{
		// Determine a host name and port number
		
		String hostName = in_host;
		String portNum = HostModelComponent.DEFAULT_PORT;
		
		String[] hostComponents = in_host.split("@");
		
		if (hostComponents.length == 2)
			{
			hostName = hostComponents[0];
			portNum = hostComponents[1];
			}
 
		// See if the host has already been added to the list.
		
		boolean found = false;
		
		IModelComponent[] hosts = getChildren(true);
		
		for (int i = 0; i < hosts.length; i++)
			{
			HostModelComponent host = (HostModelComponent) hosts[i];
			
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
			// New hosts are added to the windowed list with no insert point.
			addChildToWindowedList(host, null, true);
			}
		}
	
	private void removeHost(String in_host, int in_clientType) throws CoreException
		{
		// Determine a host name and port number
		
		String hostName = in_host;
		String portNum = HostModelComponent.DEFAULT_PORT;
		
		// The string is parsed as in addHost, so the port removed must match the one stored:
		// "h1@7" removes a 7 entry, and plain "h1" removes a Default entry.
		String[] hostComponents = in_host.split("@");
		
		if (hostComponents.length == 2)
			{
			hostName = hostComponents[0];
			portNum = hostComponents[1];
			}
 
		// See if this host is in the list.
		
		IModelComponent[] hosts = getChildren(true);
		
		for (int i = 0; i < hosts.length; i++)
			{
			HostModelComponent host = (HostModelComponent) hosts[i];
			
			if (host.getName().compareToIgnoreCase(hostName) == 0)
				{
				// Only one entry is removed even if the host is referenced several times, and a
				// host not in the list is ignored.
				host.removeClient(portNum, in_clientType);		
				
				// Once both port lists are empty, no item refers to the host any longer and it
				// leaves the list.
				if (!host.haveClients())
					{
					removeChildFromList(host, true);
					}
				
				break;
				}
			}
		}
	}
