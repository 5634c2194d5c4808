package com.dorvevik.assist.api;

/**
 * Release, build and interface version numbers of the ooAssist API.
 */
interface Version {
	static final int BUILD_VERSION = 11;
	static final int RELEASE_MAJOR = 11;
	static final int RELEASE_MINOR = 1;
	/**
	 * INTERFACE_VERSION is appended to the Windows library name, e.g. ooAssistApi111.
	 */
	static final int INTERFACE_VERSION = 111;
}
