package com.dorvevik.assist.api;

/**
 * This class provides the global operations that can be performed on a schema
 * model.
 */
public class ooSchemaModel
{
	/**
	 * Switches the schema model to edit mode.
	 */
	public static native void setToEditMode() throws ooAssistApiException;

	/**
	 * Switches the schema model to load mode.
	 */
	public static native void setToLoadMode() throws ooAssistApiException;

	/**
	 * Are there edits that haven't been activated?
	 */
	public static native boolean haveUnactivatedEdits();

	/**
	 * Activate schema proposals.
	 */
	public static native void activateProposals() throws ooAssistApiException;

	/**
	 * Links members to their previous members.
	 *
	 * @param memberNumber member number
	 */
	public static native void linkMembersToPreviousMembers(int memberNumber) throws ooAssistApiException;

	/**
	 * Delete current edit proposals.
	 */
	public static native void clearProposals() throws ooAssistApiException;

	/**
	 * Loads schema changes made externally.
	 */
	public static native void loadExternalSchemaChanges() throws ooAssistApiException;
}
