package com.dorvevik.assist.api;

/**
 * Handles notifications of schema changes. Register some implementation of
 * ooSchemaEditListener in order to receive notifications.
 */
public abstract class ooSchemaEditListener
{
	/**
	 * Only one listener is held at a time, and setting null stops all forwarding.
	 */
	private static ooSchemaEditListener smListener;

	/**
	 * Set listener for schema edits. The previous listener is implicitly removed.
	 * @param pListener listener
	 */
	public static void setListener(ooSchemaEditListener pListener)
	{
		smListener = pListener;
	}

	/**
	 * Called when a shape has been added to a class.
	 *
	 * @param pTypeNumber
	 *            type number
	 */
	public abstract void onShapeAddedToClass(int pTypeNumber);

	/**
	 * Called when a shape number changes.
	 *
	 * @param pOldShapeNumber
	 *            old shape number
	 * @param pNewShapeNumber
	 *            new shape number
	 */
	public abstract void onShapeNumberChange(int pOldShapeNumber, int pNewShapeNumber);

	/**
	 * Called when a shape should be refreshed.
	 *
	 * @param pShapeNumber shape number
	 */
	public abstract void onRefreshShape(int pShapeNumber);


	//<editor-fold desc="Private methods">
	//============================================================================

	/**
	 * Native callback forwarding a shape addition to the registered listener.
	 *
	 * @param typeNumber type number
	 */
	static private void jniOnShapeAdded(int typeNumber)
	{
		// Events that arrive while no listener is set are dropped, not queued. No Java code calls
		// these methods; native code invokes them, so keep their names and signatures.
		if (smListener != null) smListener.onShapeAddedToClass(typeNumber);
	}

	/**
	 * Native callback forwarding a shape number change to the registered listener.
	 *
	 * @param oldShapeNumber previous shape number
	 * @param newShapeNumber new shape number
	 */
	static private void jniShapeNumberChange(int oldShapeNumber, int newShapeNumber)
	{
		if (smListener != null) smListener.onShapeNumberChange(oldShapeNumber, newShapeNumber);
	}

	/**
	 * Native callback forwarding a shape refresh to the registered listener.
	 *
	 * @param shapeNumber shape number
	 */
	static private void jniRefreshShape(int shapeNumber)
	{
		if (smListener != null) smListener.onRefreshShape(shapeNumber);
	}

	// Load compiled lib
	static
	{
		// The library must be loaded before the native JNIRegisterClass can be linked. Both run
		// once, when this class is first initialized, for example by setListener.
		ooAssistApi.init();
		JNIRegisterClass(); // Register callbacks
	}

	// Register schema callback
	private static native void JNIRegisterClass();
	//</editor-fold>
}
