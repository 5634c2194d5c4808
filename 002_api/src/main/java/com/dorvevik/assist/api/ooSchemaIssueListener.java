package com.dorvevik.assist.api;

/**
 * Handles notifications of schema issues. Register some implementation of
 * ooSchemaIssueListener in order to receive notifications.
 */
public abstract class ooSchemaIssueListener
{
	private static ooSchemaIssueListener smListener;

	/**
	 * Set listener for schema issues. The previous listener is implicitly removed.
	 * @param pListener listener
	 */
	public static void setListener(ooSchemaIssueListener pListener)
	{
		smListener = pListener;
	}

	/**
	 * Called for each reported schema issue.
	 *
	 * @param pMessage message
	 */
	public abstract void onSchemaIssue(String pMessage);


	//<editor-fold desc="Private methods">
	//============================================================================

	/**
	 * Native callback forwarding a schema issue to the registered listener.
	 *
	 * @param message message
	 */
	static private void jniOnSchemaIssue(String message)
	{
		// Issues reported while no listener is set are discarded.
		if (smListener != null) smListener.onSchemaIssue(message);
	}

	public static native void reportIssues();

	// Load compiled lib
	static
	{
		// Loads the library before linking JNIRegisterClass. This runs once, on first use of this
		// class.
		ooAssistApi.init();
		JNIRegisterClass(); // Register callbacks
	}

	// Register classes callback
	private static native void JNIRegisterClass();
	//</editor-fold>
}
