/*
 * Listener type passed to load; it declares no methods.
 */
package com.dorvevik.assist.api;

public class ooImportProgressListener
{
}
