/*
 * Declares an empty public class that holds no state and defines no behavior.
 */
package com.dorvevik.assist.api;

public class ooTransactionListener
{
}
