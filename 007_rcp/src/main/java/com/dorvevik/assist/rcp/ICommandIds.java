/*
 * Holds command id strings used as both action ids and action definition ids. The schema commit
 * and abort actions read their ids from here. The open, disconnect, delete and query actions
 * repeat the same strings as literals, so editing a value here does not change those.
 */
package com.dorvevik.assist.rcp;

/**
 * Command ids.
 */
public interface ICommandIds {
	
	public static final String CMD_FD_OPEN = "com.dorvevik.assist.rcp.fdopen";
	public static final String CMD_FD_DISCONNECT = "com.dorvevik.assist.rcp.fddisconnect";
	public static final String CMD_DELETE = "com.dorvevik.assist.rcp.delete";
	public static final String CMD_QUERY = "com.dorvevik.assist.rcp.query";
	
	public static final String CMD_INSTALL_VERIFY = "com.dorvevik.assist.rcp.verifyinstall";
	
	public static final String CMD_LOG_OPEN = "com.dorvevik.assist.rcp.logopen";
	
	public static final String CMD_SCHEMA_COMMIT = "com.dorvevik.assist.rcp.commitSchemaActionItem";
	public static final String CMD_SCHEMA_ABORT = "com.dorvevik.assist.rcp.abortSchemaActionItem";

	public static final String CMD_WELCOME = "com.dorvevik.assist.rcp.showintro";
	
}
