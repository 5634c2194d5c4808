/*
 * Listener passed to dump; both methods do nothing here, so subclasses override only the ones they
 * need.
 */
package com.dorvevik.assist.api;

public class ooExportProgressListener
{
    public void onError() {}
    public void onNewTag() {}
}
