/*
 * Records one host name with two lists of port strings, one for AMS clients and one for lock
 * server clients, and each reference to the host adds one entry. Duplicates are kept, so a list
 * counts references: adding Default twice as AMS and removing it once leaves one entry, and
 * haveClients is still true. The hosts node drops a host once haveClients turns false.
 */
package com.dorvevik.assist.administration.modelExtensions;

import com.dorvevik.assist.core.model.IModelComponent;
import com.dorvevik.assist.core.model.IModelComponentChildProvider;
import com.dorvevik.assist.core.model.ModelComponent;
import com.dorvevik.assist.core.model.project.FdProject;

import java.util.ArrayList;

/**
 * Model component for a host, recording the ports used by its AMS and lock server clients.
 */
public class HostModelComponent extends ModelComponent
	{
	public static final String DEFAULT_PORT = "Default";
	public static final int AMS_CLIENT = 0;
	public static final int LS_CLIENT = 1;
	
	private ArrayList mAmsServerPorts = new ArrayList();
	private ArrayList mLockServerPorts = new ArrayList();
	private String mName;
	
	public HostModelComponent(String in_name, String in_port, int in_clientType, FdProject in_fdProject) 
		{
		super("Host", in_fdProject);
		
		mName = in_name;
		
		addClient(in_port, in_clientType);
		}
		
	public void addClient(String in_port, int in_clientType)
		{
		// Any client type other than AMS_CLIENT goes to the lock server list.
		if (in_clientType == AMS_CLIENT)
			{
			mAmsServerPorts.add(in_port);
			}
		else
			{
			mLockServerPorts.add(in_port);				
			}
		}
	
	public ArrayList getAmsServerPorts()
		{
		return mAmsServerPorts;
		}
	
	public ArrayList getLockServerPorts()
		{
		return mLockServerPorts;
		}
		
	public String getName()
		{
		return mName;
		}
		
	public boolean haveClients()
		{
		return !(mLockServerPorts.isEmpty() && mAmsServerPorts.isEmpty());
		}
		
	@Override
	public boolean isSameNode(IModelComponent in_other) 
		{
		// The toString match is checked before the cast, and names are then compared with
		// case-sensitive equals.
		if (in_other.toString().equals(this.toString()))
			{
			HostModelComponent otherHost = (HostModelComponent) in_other;
			
			return otherHost.mName.equals(mName); 
			}
			
		return false;
		}
	
	@Override
	public void refresh(boolean in_deep)
		{
		}
	
	public void removeClient(String in_port, int in_clientType)
		{
		ArrayList ports;
		
		if (in_clientType == AMS_CLIENT)
			{
			ports = mAmsServerPorts;
			}
		else
			{
			ports = mLockServerPorts;
			}
			
		// Only the first equal entry is removed, and an absent port leaves the list unchanged.
		for (int i = 0; i < ports.size(); i++)
			{
			if (ports.get(i).equals(in_port))
				{
				ports.remove(i);
				break;
				}
			}
		}	
	
	@Override
	public IModelComponentChildProvider getDefaultChildProvider()
		{
		return null;
		}
	}
