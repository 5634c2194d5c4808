package com.dorvevik.assist.api;

/**
 * Represents a database session.
 */

public class ooSession
{
	/**
	 * Transaction modes, passed as the first argument of begin.
	 */
	public static final int READ             = 1;
	public static final int UPDATE           = 2;
	public static final int EXCLUSIVE_UPDATE = 3;

	/**
	 * Concurrency modes, passed as the second argument of begin.
	 */
	public static final int NO_MROW  = 0;
	public static final int MROW     = 8;

	/**
	 * Creates a new session.
	 * @param name identifier of the session to be created.
	 */
	public static ooSession createSession(String name) throws ooAssistApiException
	{
		// The returned object owns the native session, which is released only by destroy.
		return new ooSession(JniCreateSession(name));
	}

	/**
	 * Deletes the session and releases its native resources.
	 */
	public void destroy() throws ooAssistApiException
	{
		// If the native delete throws, mCPointer keeps its value. Once it succeeds the handle is
		// 0, and any later call passes 0 to native code.
		JniDeleteSession(mCPointer);
		mCPointer = 0;
	}

	/**
	 * Begins a new transaction.
	 *
	 * @param modeRead_ookETxnMode read mode
	 * @param modeMROW_ookEMRowMode MROW concurrency mode
	 * @throws ooAssistApiException if an error occurs
	 *
	 */
	public void begin(int modeRead_ookETxnMode, int modeMROW_ookEMRowMode) throws ooAssistApiException
	{
		JniBegin(mCPointer, modeRead_ookETxnMode, modeMROW_ookEMRowMode);
	}

	/**
	 * Commits the current transaction.
	 */
	public void commit() throws ooAssistApiException
	{
		JniCommit(mCPointer);
	}

	/**
	 * Aborts the current transaction.
	 */
	public void abort() throws ooAssistApiException
	{
		JniAbort(mCPointer);
	}

	/**
	 * Attaches this session.
	 *
	 * throws ooAssistApiException if an error occurs
	 */
	public void attach() throws ooAssistApiException
	{
		JniAttach(mCPointer);
	}

	/**
	 * Detaches this session.
	 */
	public void detach() throws ooAssistApiException
	{
		JniDetach(mCPointer);
	}

	/**
	 * Recovers the session.
	 */
	public void recover() throws ooAssistApiException
	{
		JniRecover(mCPointer);
	}


	/**
	 * Asks native code whether this session currently has a transaction open.
	 */
	public boolean haveActiveTransaction() throws ooAssistApiException
	{
		return JniHaveActiveTransaction(mCPointer);
	}

	/**
	 * Set whether the session ignores databases that are offline.
	 *
	 * @param ignoreOffline `true` when a session should ignore offline databases and `false` when it should not
	 * @throws ooAssistApiException if an error occurs.
	 */
	public void setIgnoreOffline(boolean ignoreOffline) throws ooAssistApiException
	{
		// The native side takes the flag as an int: 1 for true, 0 for false.
		JniSetIgnoreOffline(mCPointer, ignoreOffline ? 1 : 0);
	}

	//<editor-fold desc="Private methods">
	//============================================================================
	private long mCPointer = 0;

	/**
	 * Only createSession constructs instances, always wrapping a handle from JniCreateSession.
	 */
	private ooSession(long cPointer)
	{
		mCPointer = cPointer;
	}

	// Native methods
	private static native long JniCreateSession(String name) throws ooAssistApiException;
	private static native void JniDeleteSession(long cPointer) throws ooAssistApiException;
	private static native void JniBegin(long cPointer, int modeRead_ookETxnMode, int modeMROW_ookEMRowMode) throws ooAssistApiException;
	private static native void JniCommit(long cPointer) throws ooAssistApiException;
	private static native void JniAbort(long cPointer) throws ooAssistApiException;
	private static native void JniAttach(long cPointer) throws ooAssistApiException;
	private static native void JniDetach(long cPointer) throws ooAssistApiException;
	private static native void JniRecover(long cPointer) throws ooAssistApiException;
	private static native boolean JniHaveActiveTransaction(long cPointer) throws ooAssistApiException;
	private static native void JniSetIgnoreOffline(long cPointer, int ignoreOffline) throws ooAssistApiException;

	//</editor-fold>
}
