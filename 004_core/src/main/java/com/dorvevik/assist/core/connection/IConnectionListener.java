package com.dorvevik.assist.core.connection;

import com.dorvevik.assist.core.model.project.FdProject;

/**
 * Interface for receiving notification of connections to an FD
 */
public interface IConnectionListener 
{
	/**
	 * Notify that we have connected to a project
	 * 
	 * @param fdProject
	 */
	public void onConnectedToProject(FdProject fdProject);

	/**
	 * Notify that we are connecting to a project
	 * 
	 * @param fdProject
	 */
	public void onConnectingToProject(FdProject fdProject);
}
